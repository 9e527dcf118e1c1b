package torrerio.views;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import torrerio.data.DataTable;
import torrerio.data.Slice;
import torrerio.ui.ColorIcon;
import torrerio.ui.Workspace;

/**
 * A utility dialog for slice selection in the table view.
 * Displays all the slices in the current workspace, with a color
 * square next to the name. The user can select which slice to display.
 */
public class TableViewSliceSelectionDialog extends JDialog implements ActionListener {
    protected TableView _tableView;
    protected JPanel _list;
    protected JButton _closeButton;
    protected static final String CLOSE = "OK";

    /**
     * Modal dialog listing the base slice and then every subset. The constructor returns only
     * after the dialog is disposed.
     */
    public TableViewSliceSelectionDialog(TableView tableView) {
        super(tableView.getJFrame(), "Choose slices", true);

        _tableView = tableView;
        Workspace workspace = _tableView.workspace();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        // create the main panel
        JPanel attributesPanel = new JPanel();
        attributesPanel.setLayout(new FlowLayout());
        contentPane.add(attributesPanel, BorderLayout.CENTER);

        // create the slices list box: one set of components (check box,
        // color square icon and label) per slice
        // plus scrollbar around it
        _list = new JPanel();
        _list.setLayout(new BoxLayout(_list, BoxLayout.Y_AXIS));
        JScrollPane listScrollPane = new JScrollPane(_list);
        listScrollPane.setPreferredSize(new Dimension(200, 200));
        attributesPanel.add(listScrollPane);
        // populate the list box with all the slices from workspace
        addSliceToList(workspace.base());
        for (int i = 0; i < workspace.numSubsets(); i++) {
            addSliceToList(workspace.subset(i));
        }

        // create the panel with the CLOSE button
        _closeButton = new JButton(CLOSE);
        _closeButton.addActionListener(this);
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(_closeButton);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);

        pack();
        setLocationRelativeTo(tableView.getJFrame());
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _closeButton) {
            // set the selected slices in the table view and update it
            Vector slices = new Vector();
            // Every child of _list must be a Box created by addSliceToList, or the cast below
            // fails.
            int n = _list.getComponentCount();
            for (int i = 0; i < n; i++) {
                Box box = (Box) _list.getComponent(i);
                // Index 1 is the checkbox because the label is added at index 0 in addSliceToList.
                // Changing that add order breaks this lookup.
                JCheckBox checkBox = (JCheckBox) box.getComponent(1);
                if (checkBox.isSelected()) {
                    // The slice is looked up again from the workspace by row position rather than
                    // kept from when the list was built.
                    Slice slice = ((i == 0) ? _tableView.workspace().base() : _tableView.workspace().subset(i - 1));
                    slices.addElement(slice);
                }
            }
            _tableView.setSlices(slices);
            _tableView.updateTableStructure();
            _tableView.updateTableData();
            dispose();
            return;
        }
    }

    /**
     * Adds the components (color square icon and checkbox)
     * for the given slice to the slice list.
     */
    protected void addSliceToList(Slice slice) {
        DataTable model = _tableView.model();
        JCheckBox checkBox = new JCheckBox(slice.name());
        JLabel label = new JLabel();
        label.setIcon(ColorIcon.createColorIcon(_tableView.workspace().color(slice), checkBox));
        label.setBorder(new EmptyBorder(0, 4, 0, 4));
        Box box = Box.createHorizontalBox();
        box.add(label);
        box.add(checkBox);
        box.add(Box.createHorizontalGlue());
        // The box is added to _list before the checkbox's initial state is set. The order does not
        // matter for the checkbox itself.
        _list.add(box);
        // check the slices already selected in tableView
        for (int i = 0; i < model.getColumnCount(); i++) {
            // A slice that is equal but is a different instance does not count as already
            // selected.
            if (slice == model.getColumn(i).slice()) {  // slices are compared by identity
                checkBox.setSelected(true);
                break;
            }
        }
    }
}
