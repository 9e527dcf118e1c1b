package torrerio.data;

import torrerio.ui.MenuFactory;
import torrerio.ui.Workspace;

/**
 * Adapts a given type of underlying data to the desired visualization,
 * e.g. torrerio.entities.JClass to classes.
 *
 */
public interface DataAdapter {

  /**
   * Get all data of this type (e.g., if it is the class adapter, then all data
   * items of torrerio.entities.JClass should be returned).
   */
  DataSet all();

  /**
   * Add the items to a data table popup menu that are appropriate for
   * this data type.
   *
   * @param factory
   *   used to create new menu items
   * @param workspace for some GUI popups, like naming dialogs
   * @param menu
   *  the (sub)menu for this type of data within the overall popup menu
   */
  void buildMenu(MenuFactory factory, Workspace workspace, Object menu);

  /**
   * Get the column describing a proper attribute.
   *
   * @return a column of this class
   * @param i
   *  attribute number, starting with zero (0) for the first
   */
  DataColumn getColumn(int i);

  /**
   * What class of data does a column have, i.e. what class does an object have
   * when it represents the column's data?  Many of the classes are
   * primitives enclosed in Java objects, e.g. Long, Boolean, Integer, String.
   *
   * @param i
   *  attribute number
   */
  Class getColumnClass(int i);

  /**
   * Get the number of proper attributes as observed from a GUI.
   */
  int getColumnCount();

  /**
   * The column's values might hold multiple elements.  Thus we speak of
   * the class being (torrerio.data.DataSet) and its element class being
   * (torrerio.entities.JMessage).
   *
   * @return a Java class or null if the column has no such
   *         element class
   *
   * @param i
   *         the column index
   */
  Class getColumnElementClass(int i);

  /**
   * Map an attribute number to a descriptive name, e.g. "class name".
   *
   * @param i
   *   attribute number from 0 to the number of proper attributes minus 1
   *
   */
  String getColumnName(int i);

  /**
   * Find a reasonable set of columns to use by default in a table
   */
  int[] getDefaultAttributes();

  /**
   * Which attribute is used when the row of a table refers
   * to the datum itself (usually attribute 0)?
   */
  int getThisAttribute();

  /**
   * Grab the value of <i>datum</i>'s i_th proper attribute value.
   *
   * @param datum
   *    A selected datum from a table
   * @param i
   *    the column index in the proper attribute space
   * @return the value of the i_th column (0 based) for this
   * row's datum
   */
  Object getValueAt(Data datum, int i);

  /**
   * Grab the value of <i>datum</i>'s i_th proper attribute value in the
   * context of a slice.  Some of these columns will be dependent on the
   * slice, e.g. "number of calls in this slice".
   *
   * @param datum
   *    A selected datum from a table
   * @param i
   *    the column index in the proper attribute space
   * @param slice
   *    the slice the value is computed for
   */
  Object getValueAt(Data datum, int i, Slice slice) throws QueryEvaluationException;

  /**
   * Get attributes that users can see in a data table
   * @return proper attributes.
   */
  int[] getViewableAttributes();

  /**
   * Is caching of the values of this column recommended?
   */
  boolean isColumnCachingRecommended(int properAttribute);

  /**
   * Are the values of this column numeric (a Number)?
   */
  boolean isColumnNumeric(int column);

  /**
   * Are the values of this column a single scalar value
   * (e.g. String, Integer)?
   */
  boolean isColumnScalar(int column);

  /**
   * Is this column value dependent on the context of each slice it might be value
   * for, e.g. "number of calls in the slice", as opposed to
   * "number of calls".
   */
  boolean isColumnSliceDependent(int column);

  /**
   * Get the the capitalized (singular) name of the type, e.g. Class.
   */
  String typeName();

  /**
   * Get the the capitalized plural name of the type, e.g. Classes.
   */
  String pluralName();

  /**
   * Declared here so every adapter documents its display name. AbstractDataAdapter returns
   * pluralName(), so a class adapter prints as "Classes".
   */
  String toString();

}
