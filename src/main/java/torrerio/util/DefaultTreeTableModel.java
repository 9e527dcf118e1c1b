package torrerio.util;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public abstract class DefaultTreeTableModel
	extends DefaultTreeModel
	implements TreeTableModel
{
	static Class objectClass;

	/**
	 * Constructor for DefaultTreeTableModel.
	 * @param root
	 */
	public DefaultTreeTableModel(TreeNode root)
	{
		super(root);
	}
	/**
	 * @see torrerio.util.TreeTableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int column)
	{
        // Every column reports Object. The Class is looked up once and kept in a static field.
        Class c = objectClass;

        if (c == null) {
            try {
                c = Class.forName("java.lang.Object");
            } catch (ClassNotFoundException e) {
                // Turns the checked exception into an Error so the method needs no throws clause.
                throw new NoClassDefFoundError(e.getMessage());
            }
            objectClass = c;
        }

		return c;
	}
	/**
	 * Returns true only for a column whose class is TreeTableModel.
	 * 
	 * @param node the TreeNode whose cell is being examined
	 * @param column the column of the cell being queried
	 * 
	 * @return whether the column class is TreeTableModel
	 *
	 * @see torrerio.util.TreeTableModel#isCellEditable(java.lang.Object, int)
	 */
	public boolean isCellEditable(Object node, int column)
	{
		// With the default getColumnClass this is false for every column; only an override
		// returning TreeTableModel.class changes that.
		return (getColumnClass(column) == TreeTableModel.class);
	}
	/**
	 * Does nothing.  This is the default implementation for all cells.
	 *
	 * @see torrerio.util.TreeTableModel#setValueAt(java.lang.Object, java.lang.Object, int)
	 */
	public void setValueAt(Object aValue, Object node, int column)
	{}
}
