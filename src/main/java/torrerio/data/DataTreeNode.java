package torrerio.data;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node in the tree of DataTree data.
 * @see DataTree
 **/
public class DataTreeNode extends DefaultMutableTreeNode {
  /**
   * The reified model to which the node belongs.
   */
  protected DataTree  _model;
  /**
   * A table fronting for the subtree of objects hanging from this node.
   */
  protected DataTable _children;
  /**
   * The <code>Data</code> object represented by the node.
   */
  protected Data      _data;

  public DataTreeNode(DataTree model, Data data) {
    _model = model;
    _data = data;
    _children = null;
  }

  /**
   * If not already, bring the node to life.  This involves creating its child
   * objects and their nodes, if any.
   */
  public void ensureExpanded() {
    // Children are built at most once per node. Model changes take effect through a new root, not
    // by refreshing this node.
    if (_children == null) {
      // Create children using the set transformation
      DataSet childrenDataSet = _model.transformation().
        transform(new DataSet(_data), _model.workspace().base());

      // Create the table and its nodes
      _children = new DataTable(_data.adapter());
      // Columns and sort order come from the model, so every level sorts by the model's current
      // column.
      _children.setColumns(_model.getColumnDescriptions());
      Vector sortingColumns = new Vector(1);
      sortingColumns.addElement(new Integer(_model.sortingColumn()));
      _children.setSortingColumns(sortingColumns);
      _children.setAscending(_model.ascending());
      _children.setDataSet(childrenDataSet);
      int numChildren = _children.getRowCount();
      for (int i = 0; i < numChildren; i++) {
        DataTreeNode childNode = new DataTreeNode(_model, _children.getObject(i));
        // Inserting through the model fires tree events. Index i keeps the sorted table's row
        // order.
        _model.insertNodeInto(childNode, this, i);
      }
    }
  }

  public int getChildCount() {
    // Asking for the count forces expansion, so it runs the transformation on first use.
    ensureExpanded();
    return _children.getRowCount();
  }
  /**
   * Answers the object the node retains
   */
  public Data getData() {
    return _data;
  }

  public String toString() {
    return _data.toString();
  }
}
