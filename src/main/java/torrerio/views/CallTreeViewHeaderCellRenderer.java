/*
 * Draws the header cells of the call tree table. The tree column shows an icon and tooltip chosen
 * by the view's current direction, callees or callers. Every other column shows header text and a
 * tooltip, both supplied by the CallTreeView. The two icons are loaded once per renderer from
 * classpath resources found through the Torrerio main class. That class, like the tree-table model
 * class, is looked up lazily and kept in a static field.
 */
package torrerio.views;

import java.awt.BorderLayout;
import java.awt.Component;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import torrerio.tasks.CallTreeTransformation;

public class CallTreeViewHeaderCellRenderer extends DefaultTableCellRenderer {
    protected CallTreeView _callTreeView;

    protected ImageIcon _calleesIcon;
    protected ImageIcon _callersIcon;

    /**
     * Cached Class objects filled on first use and shared by all instances.
     */
    static Class torrerioClass;
    static Class treeTableModelClass;

    public CallTreeViewHeaderCellRenderer(CallTreeView callTreeView) {
        super();
        _callTreeView = callTreeView;
        if (torrerioClass == null) {
            try {
                torrerioClass = Class.forName("torrerio.main.Torrerio");
            } catch (ClassNotFoundException e) {
                // A missing class is rethrown as an Error, so building the renderer fails rather
                // than showing a header without icons.
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        URL calleesURL = torrerioClass.getResource("/calls.gif");
        _calleesIcon = new ImageIcon(calleesURL);
        if (torrerioClass == null) {
            try {
                torrerioClass = Class.forName("torrerio.main.Torrerio");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        URL callersURL = torrerioClass.getResource("/calledby.gif");
        _callersIcon = new ImageIcon(callersURL);
        // A raised bevel with 2 pixels of padding at the bottom makes the cell look like a
        // standard header button.
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder(BevelBorder.RAISED),
            BorderFactory.createEmptyBorder(0, 0, 2, 0)));
        setHorizontalAlignment(SwingConstants.CENTER);
        setVerticalAlignment(SwingConstants.CENTER);
    }


    /* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(
	 * javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Header cells arrive with row -1. For any other row the component is returned unchanged.
        if (row == -1) {
            TableModel model = table.getModel();
            int modelIndex = table.getColumnModel().getColumn(column).getModelIndex();
            Class columnClass = model.getColumnClass(modelIndex);
            if (treeTableModelClass == null) {
                try {
                    treeTableModelClass = Class.forName("torrerio.util.TreeTableModel");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
            }
            // Compared by identity, so only a column whose model class is exactly TreeTableModel
            // gets the icon. A subclass falls through to the text branch.
            if (columnClass == treeTableModelClass) {
                setText("");
                // direction 0 shows callees
                if (_callTreeView.getDirection() == CallTreeTransformation.CALLEES) {
                    setIcon(_calleesIcon);
                    setToolTipText("callees");
                }
                else {
                    setIcon(_callersIcon);
                    setToolTipText("callers");
                }
            }
            else {
                // The same lookup is called twice: false gives the visible header text, true the
                // longer tooltip text.
                String headerText = _callTreeView.getHeaderText(modelIndex, false);
                String toolTipText = _callTreeView.getHeaderText(modelIndex, true);
                setText(headerText);
                setToolTipText(toolTipText);
                setIcon(null);
            }
        }
		return this;
	}

}
