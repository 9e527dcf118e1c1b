/*
 * Collects a host, a port, an optional trace file name and an "only save to file" flag in a modal
 * dialog. Pressing OK, or Enter in any text field, reads the fields. The dialog closes only when
 * the port parses as an integer and the host is non-empty. Cancel resets the results to null and
 * -1 and closes. Because the dialog is modal, showing it blocks until one of these paths disposes
 * it, after which the getters report what was stored.
 */
package torrerio.ui;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConnectionDialog extends JDialog 
implements ActionListener
{
  /**
   * Null until a submit attempt reads the host field. Cancel sets it back to null.
   */
  protected String _host = null;
  /**
   * Zero until a port parses successfully, and -1 after Cancel.
   */
  protected int _port;
  protected String _filename = null;
  
  protected final Frame _parent;
  protected final JTextField _hostField, _portField, _filenameField;
  protected final JButton _browse, _ok, _cancel;
  protected final JCheckBox _onlyToFileCB;

  protected static final String HOST = "Host";
  protected static final String PORT = "Port";
  protected static final String FILENAME = "Save to file";
  protected static final String BROWSE = "Browse...";
  protected static final String OK = "OK";
  protected static final String CANCEL = "Cancel";
  
  static final String HOST_TOOLTIP = "Enter the hostname on which the VM is running.";
  static final String PORT_TOOLTIP = "The VM prints a port number to stderr. Enter that here.";
  static final String FILENAME_TOOLTIP = "While reading, do you want to save the trace to a file?";
  static final String ONLYTOFILECB_LABEL = "Only save to file, don't process events";
  static final String ONLYTOFILECB_TOOLTIP = "Allows you to save huge traces for later processing.";

  public ConnectionDialog(Frame parent, String name)
  {
    super(parent, name, true);
    _parent = parent;
    
    // The close box disposes without touching the result fields, so they keep whatever the last
    // submit attempt stored.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    
    JPanel hostPanel = new JPanel();
    final JLabel hostLabel = new JLabel(HOST);
    hostPanel.add(hostLabel);
    hostPanel.add(_hostField = new JTextField("localhost", 12));
    final JLabel portLabel = new JLabel(PORT);
    hostPanel.add(portLabel);
    hostPanel.add(_portField = new JTextField(4));
    
    {
       JPanel filenamePanel = new JPanel();
       final JLabel filenameLabel = new JLabel(FILENAME);
       filenamePanel.add(filenameLabel);
       filenamePanel.add(_filenameField = new JTextField(20));
       filenamePanel.add(_browse = new JButton(BROWSE));
       _browse.addActionListener(this);

       hostLabel.setToolTipText(HOST_TOOLTIP);
       _hostField.setToolTipText(HOST_TOOLTIP);
       portLabel.setToolTipText(PORT_TOOLTIP);
       _portField.setToolTipText(PORT_TOOLTIP);
       _filenameField.setToolTipText(FILENAME_TOOLTIP);
       filenameLabel.setToolTipText(FILENAME_TOOLTIP);
       _browse.setToolTipText(FILENAME_TOOLTIP);
       
       // Enter in any of the three text fields fires an action that is handled exactly like OK.
       _portField.addActionListener(this);
       _hostField.addActionListener(this);
       _filenameField.addActionListener(this);
       
       _onlyToFileCB = new JCheckBox(ONLYTOFILECB_LABEL);
       _onlyToFileCB.setToolTipText(ONLYTOFILECB_TOOLTIP);
       
       JPanel buttonsPanel = new JPanel();
       buttonsPanel.add(_ok = new JButton(OK));
       _ok.addActionListener(this);
       buttonsPanel.add(_cancel = new JButton(CANCEL));
       _cancel.addActionListener(this);
       
       Box box = Box.createVerticalBox();
       box.add(hostPanel);
       box.add(filenamePanel);
       box.add(_onlyToFileCB);
       box.add(buttonsPanel);
       
       getContentPane().add(box);
    }
    pack();
  }
  
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == _browse)
    {
       // The save dialog blocks until dismissed. getDirectory returns null if it was cancelled,
       // which leaves the field unchanged.
       FileDialog dialog = new FileDialog( _parent, "Save trace as...", FileDialog.SAVE );
       dialog.show();
       String dir = dialog.getDirectory();
       if (dir != null)
       {
	  String file = dialog.getFile();
	  if (file != null)
	  {
	     // Directory and file are joined with a slash whether or not the directory already ends in
	     // one.
	     String fullname = dir + "/" + file;
	     _filenameField.setText( fullname );
	  }
       }
    }
    else if (e.getSource() == _ok || e.getSource() == _hostField
        || e.getSource() == _portField || e.getSource() == _filenameField)
    {
        _host = _hostField.getText();
        try
        {
            // new Integer rejects "", "abc" and " 80" with NumberFormatException, which returns
            // and keeps the dialog open. The host has already been stored at that point. A value
            // like "-5" parses.
            _port = (new Integer(_portField.getText())).intValue();
        }
        catch (NumberFormatException nfe)
        {
            // empty or non-numeric port: keep the dialog open
            return;
        }
        
        // An empty field yields an empty string, not null.
        _filename = _filenameField.getText();

        // A successful parse already means the port text is non-empty, so here only an empty host
        // keeps the dialog open, with the values already stored.
        if (_host.length() > 0 &&
            _portField.getText().length() > 0)
            dispose();
    }
    else if (e.getSource() == _cancel)
    {
        _host = null;
        _port = -1;
        _filename = null;
        dispose();
    }
  }
  
  public String getFilename()
    { return _filename; }

  public String getHost()
    { return _host; }
  
  public int getPort()
    { return _port; }

  /**
   * Read live from the checkbox, so Cancel does not reset it.
   */
  public boolean getNoProcess()
  { return _onlyToFileCB.isSelected(); }


  public boolean isFocusTraversable()
    { return true; }
  
}
