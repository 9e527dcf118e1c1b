package torrerio.views;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import torrerio.data.DataAdapter;
import torrerio.data.DataColumn;
import torrerio.data.DataTable;

/**
 * A utility dialog for table view attribute selection.
 * Displays all the viewable attributes of the dataset
 * associated with the table view. The user can select which attributes to display.
 * 
 * Note: this dialog doesn't check for duplicate attribute selection!
 */
public class TableViewAttributeSelectionDialog extends JDialog implements ActionListener {
    protected TableView _tableView;
    protected Vector _attributes;
    protected JPanel _list;
    protected JButton _closeButton;
    protected static final String CLOSE = "OK";

    /**
     * Builds and shows a modal dialog with one checkbox per viewable attribute. Because the dialog
     * is modal, the constructor does not return until the dialog is disposed.
     */
    public TableViewAttributeSelectionDialog(TableView tableView) {
        super(tableView.getJFrame(), "Choose attributes", true);

        _tableView = tableView;
        DataTable model = tableView.model();
        DataAdapter adapter = model.getDataSet().adapter();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        // create the main panel
        JPanel attributesPanel = new JPanel();
        attributesPanel.setLayout(new FlowLayout());
        contentPane.add(attributesPanel, BorderLayout.CENTER);

        // create the attributes list box: one checkbox per attribute plus the scrollbar
        _attributes = new Vector();
        int[] viewableAttributes = adapter.getViewableAttributes();
        for (int i = 0; i < viewableAttributes.length; i++) {
            // The order of _attributes must match the order of the checkboxes in _list, because
            // actionPerformed pairs checkbox i with attribute i.
            _attributes.addElement(new Integer(viewableAttributes[i]));
        }
        _list = new JPanel();
        _list.setLayout(new BoxLayout(_list, BoxLayout.Y_AXIS));
        JScrollPane listScrollPane = new JScrollPane(_list);
        listScrollPane.setPreferredSize(new Dimension(200, 300));
        attributesPanel.add(listScrollPane);
        // populate the list box
        for (int i = 0; i < _attributes.size(); i++) {
            int attribute = ((Integer) _attributes.elementAt(i)).intValue();
            DataColumn column = adapter.getColumn(attribute);
            JCheckBox checkBox = new JCheckBox(column.name());
            // check the attributes already selected in tableView
            for (int j = 0; j < model.getColumnCount(); j++) {
                if (model.getColumn(j).attribute() == attribute) {
                    checkBox.setSelected(true);
                    break;
                }
            }
            _list.add(checkBox);
        }

        // create the panel with the "OK" button
        _closeButton = new JButton(CLOSE);
        _closeButton.addActionListener(this);
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(_closeButton);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);

        pack();
        setLocationRelativeTo(tableView.getJFrame());
        // This must be the last step. A modal setVisible blocks until dispose, so any setup after
        // it would run only after the dialog closes.
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        // Only OK applies the selection. Closing the window through its frame disposes the dialog
        // and changes nothing.
        if (e.getSource() == _closeButton) {
            // set the selected fields in the table view and update it
            Vector selectedAttributes = new Vector();
            for (int i = 0; i < _attributes.size(); i++) {
                // This cast relies on _list holding only checkboxes, in the order they were added.
                JCheckBox checkBox = (JCheckBox) _list.getComponent(i);
                if (checkBox.isSelected()) {
                    int attribute = ((Integer) _attributes.elementAt(i)).intValue();
                    selectedAttributes.addElement(new Integer(attribute));
                }
            }
            // Attributes must be set before the table structure and data are rebuilt from them.
            _tableView.setAttributes(selectedAttributes);
            _tableView.updateTableStructure();
            _tableView.updateTableData();
            dispose();
            return;
        }
    }
}
