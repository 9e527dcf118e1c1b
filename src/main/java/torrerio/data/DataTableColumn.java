/*
 * Wraps a column description with per-column working state: a row-indexed value cache, a sum and a
 * statistics object. Name, class and percentage flags are read from and written to the
 * description, so setters here also change any other holder of the same description object.
 * Whether values are cached is asked of the adapter once, at construction. reset() clears the
 * cache, statistics and sum so callers can refill them.
 */
package torrerio.data;

import java.util.Vector;

import torrerio.entities.Access;
import torrerio.entities.Burst;
import torrerio.statistics.Statistic;

/**
 * The internal description of a column in the table of one dimension of data.
 * Includes references to the calculated properties and cached column data.
 * @see DataTableColumnDescription
 **/

public class DataTableColumn {
  protected DataTableColumnDescription  _description;

  protected boolean         _cacheValues;
  protected Vector          _cachedValues;
  protected double          _sum;
  protected Statistic       _statistics;

  public DataTableColumn(DataAdapter adapter, int attribute, Slice slice,
                         boolean percentOfBase, boolean percentOfTotal) {
    // The convenience constructor always creates a description with percent-of-root turned off.
    this(new DataTableColumnDescription(adapter, attribute, slice,
                                        percentOfBase, percentOfTotal,
                                        false));
  }

  public DataTableColumn(DataTableColumnDescription description) {
    _description = description;
    // The caching decision is fixed here, so a later setAttribute on the description does not
    // re-ask the adapter.
    _cacheValues = adapter().isColumnCachingRecommended(attribute());
    _statistics = null;
  }

  public DataAdapter adapter() {
    return _description.adapter();
  }

  public int attribute() {
    return _description.attribute();
  }

  public boolean cacheValues() {
    return _cacheValues;
  }

  /**
   * Answers a long name for the column which includes the slice whose data it
   * displays.
   */
  
  public String fullName() {
    Slice slice = _description.slice();
    // Uses the adapter's name, not a name set through setColumnName; e.g. attribute name "Count"
    // with a slice gives "Count: " plus the slice's string form, and with no slice just "Count".
    return _description.adapter().getColumnName(_description.attribute()) +
      (slice == null ? "" : ": " + slice);
  }

  public Object getCachedValue(int row) {
    // Returns null when there is no cache or the row lies past its end, so a null result cannot
    // tell an uncached row from a cached null.
    return _cachedValues == null || row >= _cachedValues.size() ? null : 
      _cachedValues.elementAt(row);
  }

  public Class getColumnClass() {
    return _description.getColumnClass();
  }

  public String getColumnName() {
    return _description.getColumnName();
  }

  public int getPreferredWidth() {
    Class columnClass = getColumnClass();
    // Matches the exact class, so subclasses of these types fall through to the default width of
    // 28.
    if (columnClass == String.class)
      return 30;
    else if (columnClass == Integer.class)
      return 15;
    else if (columnClass == Long.class)
      return 15;
    else if (columnClass == Boolean.class)
      return 10;
    else if (columnClass == Burst.class)
      return 10;
    else if (columnClass == Double.class)
      return 15;
    else if (columnClass == Float.class)
      return 15;
    else if (columnClass == Statistic.class)
      return 20;
    else if (columnClass == Access.class)
      return 15;
    else
      return 28;
  }

  public boolean percentOfBase() {
    return _description.percentOfBase();
  }

  public boolean percentOfTotal() {
    return _description.percentOfTotal();
  }

  public void reset() {
    _cachedValues = null;
    _statistics = null;
    _sum = 0;
  }

  public void setCachedValue(Object value, int row) {    
    // The cache grows on demand: setting row 5 on an empty cache allocates capacity 6, and
    // setSize(6) pads rows 0 to 4 with null.
    if (_cachedValues == null)
      _cachedValues = new Vector(row + 1);
    if (_cachedValues.size() <= row)
      _cachedValues.setSize(row + 1);
    _cachedValues.setElementAt(value, row);
  }

  public void setColumnName(String name) {
    _description.setColumnName(name);
  }

  public void setPercentOfBase(boolean percentOfBase) {
    _description.setPercentOfBase(percentOfBase);
  }

  public void setPercentOfTotal(boolean percentOfTotal) {
    _description.setPercentOfTotal(percentOfTotal);
  }

  public void setStatistics(Statistic statistics) {
    _statistics = statistics;
  }

  public void setSum(double sum) {
    _sum = sum;
  }

  public Slice slice() {
    return _description.slice();
  }

  public Statistic statistics() {
    return _statistics;
  }

  public double sum() {
    return _sum;
  }
}
