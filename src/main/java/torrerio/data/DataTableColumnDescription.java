/*
 * Identifies a column by adapter, attribute index and optional slice, and carries display flags
 * plus an optional name override. Class and name are worked out from the adapter on each call
 * unless percent-of-base or an explicit name overrides them, so they follow any later
 * setAttribute.
 */
package torrerio.data;

/**
 * Part of the representation for data tabulated in a dimension.
 * Includes the DataAdapter describing the column, the slice it represents,
 * and some hidden column properties.
 * @see DataTableColumn for the internal description of a column.
 **/

public class DataTableColumnDescription {
  protected DataAdapter  _adapter;
  protected int          _attribute;
  protected Slice        _slice;
  
  protected boolean      _percentOfBase;
  protected boolean      _percentOfTotal;
  /**
   * When set, DataTree uses the root node instead of the parent as the base of a percent-of-total
   * fraction.
   */
  protected boolean      _percentOfRoot;
  protected String       _name;

  public DataTableColumnDescription(DataAdapter adapter, int attribute,
                                    Slice slice, boolean percentOfBase,
                                    boolean percentOfTotal, 
                                    boolean percentOfRoot) {
    _adapter = adapter;
    _attribute = attribute;
    _slice = slice;
    _percentOfBase = percentOfBase;
    _percentOfTotal = percentOfTotal;
    _percentOfRoot = percentOfRoot;
  }

  public DataAdapter adapter() {
    return _adapter;
  }

  public int attribute() {
    return _attribute;
  }

  public Class getColumnClass() {
    // A percent-of-base column reports Double whatever class the adapter gives the attribute.
    if (_percentOfBase)
      return Double.class;
    return _adapter.getColumnClass(_attribute);
  }

  public String getColumnName() {
    // A null name falls back to the adapter's name, so setColumnName(null) restores the default.
    if (_name != null)
      return _name;
    else
      return _adapter.getColumnName(_attribute);
  }

  public boolean percentOfBase() {
    return _percentOfBase;
  }

  public boolean percentOfRoot() {
    return _percentOfRoot;
  }

  public boolean percentOfTotal() {
    return _percentOfTotal;
  }

  /**
   * Changes which adapter column is read; name and class follow because both are derived on each
   * call.
   */
  public void setAttribute(int attribute) {
    _attribute = attribute;
  }

  public void setColumnName(String name) {
    _name = name;
  }

  public void setPercentOfBase(boolean percentOfBase) {
    _percentOfBase = percentOfBase;
  }
  
  public void setPercentOfRoot(boolean percentOfRoot) {
    _percentOfRoot = percentOfRoot;
  }

  public void setPercentOfTotal(boolean percentOfTotal) {
    _percentOfTotal = percentOfTotal;
  }

  public Slice slice() {
    return _slice;
  }
}
