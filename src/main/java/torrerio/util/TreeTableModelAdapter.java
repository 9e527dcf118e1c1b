package torrerio.util;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * The table model of a JTreeTable: its rows are the visible rows of the tree, and its columns
 * those of the TreeTableModel.
 */
public class TreeTableModelAdapter
	extends AbstractTableModel
{
	JTree _tree;
	TreeTableModel _treeTableModel;

	public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree)
	{
		_tree = tree;
		_treeTableModel = treeTableModel;

		// Expanding or collapsing a node changes the visible rows, so the table is refreshed.
		tree.addTreeExpansionListener(new TreeExpansionListener()
		{
			public void treeExpanded(TreeExpansionEvent event)
			{
				fireTableDataChanged();
			}
			public void treeCollapsed(TreeExpansionEvent event)
			{
				fireTableDataChanged();
			}
		});

		// A change of the tree model is refreshed later, once the tree itself has updated its rows.
		treeTableModel.addTreeModelListener(new TreeModelListener()
		{
			public void treeNodesChanged(TreeModelEvent e)
			{
				delayedFireTableDataChanged();
			}
			public void treeNodesInserted(TreeModelEvent e)
			{
				delayedFireTableDataChanged();
			}
			public void treeNodesRemoved(TreeModelEvent e)
			{
				delayedFireTableDataChanged();
			}
			public void treeStructureChanged(TreeModelEvent e)
			{
				delayedFireTableDataChanged();
			}
		});
	}
	protected void delayedFireTableDataChanged()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				fireTableDataChanged();
			}
		});
	}
	public Class getColumnClass(int column)
	{
		return _treeTableModel.getColumnClass(column);
	}
	public int getColumnCount()
	{
		return _treeTableModel.getColumnCount();
	}
	public String getColumnName(int column)
	{
		return _treeTableModel.getColumnName(column);
	}
	public int getRowCount()
	{
		return _tree.getRowCount();
	}
	public Object getValueAt(int row, int column)
	{
		return _treeTableModel.getValueAt(nodeForRow(row), column);
	}
	public boolean isCellEditable(int row, int column)
	{
		return _treeTableModel.isCellEditable(nodeForRow(row), column);
	}
	/**
	 * Returns the tree node shown in the given row.
	 */
	protected Object nodeForRow(int row)
	{
		TreePath treePath = _tree.getPathForRow(row);
		return treePath.getLastPathComponent();
	}
	public void setValueAt(Object value, int row, int column)
	{
		_treeTableModel.setValueAt(value, nodeForRow(row), column);
	}
}
