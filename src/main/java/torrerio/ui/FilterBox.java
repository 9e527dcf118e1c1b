/*
 * Builds a dialog with two recording filters: one drops events of classes whose names start with
 * the listed prefixes, and one drops events deeper than a stack depth. Pressing OK applies them
 * through the static setFilter methods of InvocationTree and TreeModel. The last accepted checkbox
 * states and texts live in static fields, so every new FilterBox starts from them and Cancel rolls
 * the widgets back to them. The checkboxes drive the enabled state of their text inputs, both when
 * toggled and each time the window is activated.
 */
package torrerio.ui;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import torrerio.models.InvocationTree;
import torrerio.models.TreeModel;

public class FilterBox extends Dialog
                       implements ItemListener, ActionListener, WindowListener {
    
    private Checkbox cb_filter;
    private Checkbox cb_depth;
    private TextArea _classPrefixArea;
    private TextField _depthField;
    /**
     * These hold the last accepted values and are shared by all instances. OK writes them only
     * when every setting parsed, and Cancel reads them back into the widgets. The prefix text
     * reaches InvocationTree.setFilter as one unsplit string.
     */
    private static String _oldClassPrefixes = "java/ sun/";
    private static String _oldDepth = "10";
    private static boolean _oldstate_filter = false;
    private static boolean _oldstate_depth = false;

    public FilterBox(Frame parent) {
        super(parent, "Filter Out Events");
        setSize(100, 100);
        setLocation(200, 200);
        setResizable(false);
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        setVisible(false);
        addWindowListener(this);

        // creating CheckBox 1
        cb_filter = new Checkbox("Do not save events of classes starting with:", _oldstate_filter);
        cb_filter.addItemListener(this);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0; c.gridy = 0;
        add(cb_filter);                     // add the CheckBox
        gbl.setConstraints(cb_filter, c);
        
        // creating TextArea
        _classPrefixArea = new TextArea(_oldClassPrefixes, 4, 30, TextArea.SCROLLBARS_NONE); // 4 rows, 30columns, hide TextArea scroll bar
        // The area is created disabled whatever the saved checkbox state is. windowActivated then
        // enables it when the filter box is checked, so it only accepts input while its filter is
        // on.
        _classPrefixArea.setEnabled(false);
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0; c.gridy = 1;
        add(_classPrefixArea);              // add the TextArea for CheckBox 1
        gbl.setConstraints(_classPrefixArea, c);
        
        // creating empty text
        Label _emptytxt = new Label("  ");
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0; c.gridy = 2;
        add(_emptytxt);                     // add empty text "  "
        gbl.setConstraints(_emptytxt, c);
        
        // creating CheckBox 2
        cb_depth = new Checkbox("Do not save events when stack is deeper than:", _oldstate_depth);
        cb_depth.addItemListener(this);
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0; c.gridy = 3;
        add(cb_depth);                      // add CheckBox 2
        gbl.setConstraints(cb_depth, c);
        
        // creating TextField
        _depthField = new TextField(_oldDepth, 30);
        _depthField.setEnabled(false);
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0; c.gridy = 4;
        add(_depthField);                   // add TextField for CheckBox 2
        gbl.setConstraints(_depthField, c);
        
        // creating empty text
        _emptytxt = new Label("  ");
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0; c.gridy = 5;
        add(_emptytxt);                     // add empty text "  "
        gbl.setConstraints(_emptytxt, c);

        // creating OK and Cancel buttons
        Panel pOK = new Panel(new GridLayout(1, 0, 20, 20));
        Button b;
        pOK.add(b = new Button("OK"));      //add Buttons
        b.addActionListener(this);
        pOK.add(b = new Button("Cancel"));
        b.addActionListener(this);
        c.anchor=GridBagConstraints.CENTER;
        c = new GridBagConstraints();
        c.gridx = 0; c.gridy = 6;
        add(pOK);                           //add OK and Cancel buttons
        gbl.setConstraints(pOK, c);
        
        // creating empty text
        _emptytxt = new Label("  ");
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0; c.gridy = 7;
        add(_emptytxt);                     // add empty text "  "
        gbl.setConstraints(_emptytxt, c);
        
        // pack sizes the dialog to the preferred size of its eight grid rows, replacing the 100 by
        // 100 size set at the start.
        pack();
    }

//
// -- Listener implementation  ---------------------------------
//
    public void actionPerformed(ActionEvent e) {
        // Only the two buttons register this listener, so the label text alone decides between
        // applying (OK) and discarding (Cancel).
        if(e.getSource() instanceof Button) {
            String label=((Button)e.getSource()).getLabel();
            // successful is set true only on OK. A depth that does not parse as an int clears it,
            // which keeps the dialog from being hidden at the end of this block and leaves the
            // saved static values untouched.
            boolean successful = false;
            if(label.equals("OK")) {
                successful = true;
                if(cb_filter.getState())
                    InvocationTree.setFilter(_classPrefixArea.getText());
                else {
                    InvocationTree.setFilter(null);
                    hide();
                }
                // When checked, the typed depth is applied. When unchecked, TreeModel gets a fixed
                // limit of 10000 instead of being cleared.
                if(cb_depth.getState()) {
                    try {
                        // The entered depth is lowered by one before reaching TreeModel, so typing
                        // 10 calls TreeModel.setFilter(9). Surrounding spaces or any non-number
                        // make parseInt throw, which is caught below.
                        int depth = Integer.parseInt(_depthField.getText());
                        TreeModel.setFilter(depth - 1);
                    } catch (Exception exc) {
                        System.err.println("Filtering Options - NumberFormatException");
                        successful = false;
                    }
                }
                else
                    TreeModel.setFilter(10000);
                if(successful) {
                    _oldClassPrefixes = _classPrefixArea.getText();
                    _oldDepth = _depthField.getText();
                    _oldstate_filter = cb_filter.getState();
                    _oldstate_depth = cb_depth.getState();
                    hide();
                }
            } else if(label.equals("Cancel")) {
                // Cancel applies nothing to the models; it only restores the widgets from the
                // static copies, so reopening shows the last accepted settings.
                _classPrefixArea.setText(_oldClassPrefixes);
                _depthField.setText(_oldDepth);
                cb_filter.setState(_oldstate_filter);
                cb_depth.setState(_oldstate_depth);
                hide();
            }
        }
    }

    // enable the text fields of the checked boxes
    public void itemStateChanged(ItemEvent e) {
        if(e.getSource() instanceof Checkbox) {
            // Any checkbox change recomputes both inputs from both checkboxes, not only from the
            // one that was toggled.
            _classPrefixArea.setEnabled(cb_filter.getState());
            _depthField.setEnabled(cb_depth.getState());
            if(cb_filter.getState()) _classPrefixArea.requestFocus();
            if(cb_depth.getState()) _depthField.requestFocus();
        }
    }
    
    // sync the text fields with the checkboxes when the box appears
    public void windowActivated(WindowEvent e) {
        // Checkbox.setState in the Cancel branch fires no ItemEvent, so activation is where the
        // inputs are resynced with the restored checkbox states.
        _classPrefixArea.setEnabled(cb_filter.getState());
        _depthField.setEnabled(cb_depth.getState());
        if(cb_filter.getState()) _classPrefixArea.requestFocus();
        if(cb_depth.getState()) _depthField.requestFocus();
    }

    // hide the box when its window is closed
    public void windowClosing(WindowEvent e) { 
        // Closing the window only hides it: nothing is applied or restored, so unaccepted edits
        // remain in the widgets the next time it is shown.
        hide(); 
    }

    // these methods are empty
    public void windowClosed(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}   
}
