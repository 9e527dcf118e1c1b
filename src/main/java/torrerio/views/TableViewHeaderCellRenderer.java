/*
 * Draws each column header of the table view as a raised panel with the attribute name on top and,
 * for columns bound to a slice, that slice's color square and name underneath. One panel instance
 * serves every header: getTableCellRendererComponent refills both labels and the tooltip from the
 * DataTable model for the requested column and returns the same panel. Because the panel is
 * shared, every label has to be reset on each call, or text and icons from the previously drawn
 * header carry over.
 */
package torrerio.views;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableCellRenderer;

import torrerio.data.DataTable;
import torrerio.data.DataTableColumn;
import torrerio.data.Slice;
import torrerio.ui.ColorIcon;

/**
 * A custom cell renderer for headers that displays the attribute name
 * and, for columns bound to a slice, the slice color and name.
 */
public class TableViewHeaderCellRenderer extends JPanel implements TableCellRenderer {

    protected TableView _tableView;
    protected JLabel _attribute;
    protected JLabel _slice;

    public TableViewHeaderCellRenderer(TableView tableView) {
        super();
        _tableView = tableView;

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        _attribute = new JLabel();
        _slice = new JLabel();
        add(_attribute, BorderLayout.NORTH);
        add(_slice, BorderLayout.SOUTH);
        _attribute.setHorizontalAlignment(SwingConstants.CENTER);
        _attribute.setVerticalAlignment(SwingConstants.CENTER);
        _slice.setHorizontalAlignment(SwingConstants.CENTER);
        _slice.setVerticalAlignment(SwingConstants.CENTER);
        _slice.setVerticalTextPosition(SwingConstants.CENTER);
        _slice.setHorizontalTextPosition(SwingConstants.RIGHT);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column) {

        // JTableHeader asks for header cells with row -1. For any other row the panel is returned
        // unchanged, still showing the last header drawn.
        if (row == -1) {
            DataTable model = (DataTable) table.getModel();
            // Once columns are dragged, the view column index no longer matches the model index,
            // so every model lookup goes through getModelIndex.
            int modelIndex = table.getColumnModel().getColumn(column).getModelIndex();

            String attributeName = model.getColumnName(modelIndex);
            String fullName = attributeName;
            DataTableColumn dataTableColumn = model.getColumn(modelIndex);
            Slice slice = dataTableColumn.slice();
            if (slice != null) {
                // The color comes from the workspace's mapping for this slice, turned into a small
                // square icon sized against this panel.
                ColorIcon icon = ColorIcon.createColorIcon(_tableView.workspace().color(slice), this);
                _slice.setIcon(icon);

                String sliceName = slice.name();
                _slice.setText(sliceName);

                // Slice-bound columns get their full name as tooltip; other columns fall back to
                // the plain attribute name set above.
                fullName = dataTableColumn.fullName();
            } else {
                // The icon is cleared for the same reason as the text below: otherwise a sliceless
                // column would still show the previous header's slice color.
                _slice.setIcon(null);
                _slice.setText(""); // must set in order to remove old text
            }

            _attribute.setText(attributeName);
            setToolTipText(fullName);
        }
        return this;
    }

}
