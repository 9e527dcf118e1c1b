/*
 * Swing tree-table model whose root wraps the first object of the data set cast to the adapter
 * type in the workspace base slice. Child nodes are created later by DataTreeNode from the
 * transformation, and they read this model's sort settings and column descriptions when they
 * expand. Changing the data set, transformation or sort order builds a new root, dropping all
 * expanded nodes. getValueAt reads one attribute per cell and can turn it into a fraction of the
 * parent's or root's value.
 */
package torrerio.data;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import torrerio.tasks.Cast;
import torrerio.tasks.Transformation;
import torrerio.ui.Workspace;
import torrerio.util.DefaultTreeTableModel;
import torrerio.util.TreeTableModel;

/**
 * Tabulates data in a hierarchical TreeTable.  Follows the model/view
 * architecture inherent in Swing.
 *
 * @see torrerio.util.TreeTableModel
 **/

public class DataTree extends DefaultTreeTableModel {
  protected final Workspace              _workspace;
  protected Transformation               _transformation;
  protected final DataAdapter            _type;

  protected DataSet                      _dataSet;

  protected int                          _sortingColumn;
  protected boolean                      _ascending;

  /**
   * This vector is returned by reference and handed to each expanded node's child table, so
   * setColumnName and setColumnAttribute affect those tables too.
   */
  protected Vector                  /* DataTableColumnDescription */
                                         _columnDescriptions;

  public DataTree(Workspace workspace, DataAdapter type, int sortingColumn, 
                  boolean ascending) {
    super(new DefaultMutableTreeNode());
    _workspace = workspace;
    _type = type;
    _sortingColumn = sortingColumn;
    _ascending = ascending;
    _columnDescriptions = new Vector();
  }

  
  public boolean ascending() { return _ascending; }

  
  public Class getColumnClass(int column) {
    DataTableColumnDescription descr = getColumnDescription(column);
    // The column showing the adapter's own object reports TreeTableModel.class, which marks it as
    // the tree column; percent-of-total columns report Double because getValueAt replaces their
    // value with a fraction.
    if (descr.attribute() == _type.getThisAttribute())
      return TreeTableModel.class;
    else if (descr.percentOfTotal())
      return Double.class;
    else
      return descr.getColumnClass();
  }


  public int getColumnCount() {
    return _columnDescriptions.size();
  }


  public DataTableColumnDescription getColumnDescription(int column) {
    return (DataTableColumnDescription) _columnDescriptions.elementAt(column);
  }


  public Vector getColumnDescriptions() {
    return _columnDescriptions;
  }


  public String getColumnName(int column) {
    return getColumnDescription(column).getColumnName();
  }


  public Object getValueAt(Object node, int column) {
    DataTableColumnDescription columnDescription = getColumnDescription(column);
    int attribute = columnDescription.attribute();
    Object result = null;

    // On a QueryEvaluationException the error is printed and result keeps what it held: null if
    // the first read failed, the raw value if reading the base failed.
    try {
      DataTreeNode thisNode = (DataTreeNode) node;
      // Slice-dependent attributes are always read in the workspace base slice, for both the node
      // and its base.
      boolean isSliceDependent = 
        columnDescription.adapter().isColumnSliceDependent(attribute);
      result = isSliceDependent ? 
        _type.getValueAt(thisNode.getData(), attribute, _workspace.base()) :
        _type.getValueAt(thisNode.getData(), attribute);

      if (columnDescription.percentOfTotal()) {
        // Root is the base when percent-of-root is set, otherwise the parent. For a value of 25
        // under a parent with 100 the cell shows 0.25; the root node has no parent, and is its own
        // base in root mode, so both cases give 1.0.
        DataTreeNode baseNode = columnDescription.percentOfRoot() ?
          (DataTreeNode) getRoot() :  (DataTreeNode) thisNode.getParent();
        double fraction;
        if (baseNode == null || baseNode == thisNode)
          fraction = 1.0;
        else {
          Object baseValue = isSliceDependent ? 
            _type.getValueAt(baseNode.getData(), attribute,
                             _workspace.base()) :
            _type.getValueAt(baseNode.getData(), attribute);
          fraction = ((Number) result).doubleValue() / 
            ((Number) baseValue).doubleValue();
        }
        result = new Double(fraction);
      }
    } catch (QueryEvaluationException e) {System.err.println(e);}

    return result;
  }


  public boolean isColumnNumeric(int index) {
    return _type.isColumnNumeric(getColumnDescription(index).attribute());
  }


  public void setColumnAttribute(int column, int attribute) {
    getColumnDescription(column).setAttribute(attribute);
  }


  public void setColumnDescriptions(Vector columnDescriptions) {
    _columnDescriptions = columnDescriptions;
  }


  public void setColumnName(int column, String name) {
    getColumnDescription(column).setColumnName(name);
  }


  public void setDataSet(DataSet dataSet) {
    _dataSet = dataSet;
    updateContent();
  }


  public void setTransformation(Transformation transformation) {
    _transformation = transformation;
    updateContent();
  }


  /**
   * The whole tree is rebuilt; nodes read the new column and direction when they next expand.
   */
  public void sortByColumn(int column, boolean ascending) {
    _sortingColumn = column;
    _ascending = ascending;
    updateContent();
  }


  public int sortingColumn() {
    return _sortingColumn;
  }


  public Transformation transformation() {
    return _transformation;
  }


  protected void updateContent() {
    // Only the first object of the cast result becomes the root; its children are created when the
    // node is expanded.
    Data root = Cast.cast(_dataSet, _workspace.base(), _type).getObject(0);
    DataTreeNode rootNode = new DataTreeNode(this, root);
    setRoot(rootNode);
  }


  /**
   * Fires a reload of the current root without rebuilding content, unlike updateContent.
   */
  protected void updateDisplay() {
    reload();
  }


  public Workspace workspace() {
    return _workspace;
  }
}
