package torrerio.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;

import torrerio.util.TreeTableModel;
import torrerio.util.TreeTableModelAdapter;

/**
 * A JTable that uses a JTree as a renderer (and editor) for the cells
 * in a particular column.
 */

public class JTreeTable extends JTable {

    protected TreeTableCellRenderer tree;

    /**
     * One JTree paints every cell of the tree column. Each cell shows just one row of it.
     */
    public static class TreeTableCellRenderer extends JTree 
        implements TableCellRenderer {

        protected int visibleRow;
        final JTreeTable treeTable;

        public TreeTableCellRenderer(JTreeTable table, TreeModel model) {
            super(model);
            treeTable = table;
        }

        /**
         * This is overridden to set the height to match that of the JTable.
         */
        public void setBounds(int x, int y, int w, int h) {
            // The tree always gets the full table height at y 0, so all rows are laid out and
            // paint() can shift to any one of them.
            super.setBounds(x, 0, w, treeTable.getHeight());
        }

        /**
         * Subclassed to translate the graphics such that the row being
         * rendered will be drawn at 0,0.
         */
        public void paint(Graphics g) {
            // Shift up so the requested row lands at the cell origin. Example: row 3 with 16-pixel
            // rows shifts by 48.
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        /**
         *
         * Subclassed to update selection background.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected,boolean hasFocus,
                                                       int row, int column){
            if (isSelected) {
                setBackground(table.getSelectionBackground());
            } else {
                setBackground(table.getBackground());
            }

            // Read by paint(). The renderer is shared, so this holds only the last row asked for.
            visibleRow = row;
            return this;
        }

    }

    public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

        public Component getTableCellEditorComponent
            (JTable table, Object value, boolean isSelected, int r, int c) {
            // The tree itself is the editor, so mouse events in the tree column reach it for
            // expanding and collapsing.
            return tree;
        }

        public boolean shouldSelectCell(EventObject e) {
            //mouse selection is handled by the tree
            return false;
        }

        /**
         * There is no value to commit, so stopping is reported as a cancel.
         */
        public boolean stopCellEditing() {
            fireEditingCanceled();
            return true;
        }

        public void cancelCellEditing() {
            fireEditingCanceled();
        }

        public Object getCellEditorValue() { return null; }
    }

    /**
     * Create a new JTreeTable for the given treeTableModel.
     */
    public JTreeTable(TreeTableModel treeTableModel) {
        super();
        tree = new TreeTableCellRenderer(this, treeTableModel);

        super.setModel(new TreeTableModelAdapter(treeTableModel, tree));

        // This line makes the tree and the table share the selection model.
        tree.setSelectionModel(new DefaultTreeSelectionModel() {
            {
                // Runs in the model's initializer: the table takes over the tree model's own list
                // selection model, so both share one row selection.
                setSelectionModel(listSelectionModel);
            }
        });

        // The row heights must match, or paint() shifts to the wrong row.
        tree.setRowHeight(getRowHeight());

        // Install the tree renderer/editor.
        setDefaultRenderer(TreeTableModel.class, tree);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
    }

    public int getEditingRow() {
        // Reports no editing row for the tree column, so the table keeps painting that cell with
        // the renderer.
        return (getColumnClass(editingColumn) == TreeTableModel.class ?
                -1 : editingRow);  
    }  

    public String getToolTipText(MouseEvent event) {
        int column = columnAtPoint(event.getPoint());
        // Columns may be reordered, so the view index is converted before the column class is
        // checked.
        int modelColumn = convertColumnIndexToModel(column);
        Class columnClass = getModel().getColumnClass(modelColumn); 
        boolean treeColumn = columnClass == TreeTableModel.class;
        return treeColumn ? tree.getToolTipText(event) :
            super.getToolTipText(event);
    }

    public JTree getTree() {
        return tree;
    }

    public void setLeftChildIndent(int indent) {
        // Throws ClassCastException unless the tree's UI is a BasicTreeUI.
        BasicTreeUI ui = (BasicTreeUI) tree.getUI();
        ui.setLeftChildIndent(indent);
    }

    public void setRightChildIndent(int indent) { 
        BasicTreeUI ui = (BasicTreeUI) tree.getUI();
        ui.setRightChildIndent(indent);
    }
}
