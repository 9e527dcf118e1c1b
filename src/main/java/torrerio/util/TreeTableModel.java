package torrerio.util;

import javax.swing.tree.TreeModel;

/**
 * Represents a general tree table model.
 */
public interface TreeTableModel extends TreeModel {

  /**
   * @return the Class instance of the type of the specified column in the
   * table model.
   */
  public Class getColumnClass( int column );

  /**
   * @return the number of columns.
   */
  public int getColumnCount();

  /**
   * @return the name of the specified column.
   */
  public String getColumnName( int column );

  /**
   * @return the value of the specified node and column.
   */
  public Object getValueAt( Object node, int column );

  /**
   * @return true if the specified node and column is editable or false otherwise.
   */
  public boolean isCellEditable( Object node, int column );

  /**
   * Sets the value of a node and column.
   */
  public void setValueAt( Object value, Object node, int column );
}
