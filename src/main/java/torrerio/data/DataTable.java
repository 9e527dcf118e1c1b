/*
 * Table model whose rows reach the DataSet through a permutation: _rows maps a table row to a data
 * set index and _tableRows maps it back. Mutators only clear the _valid and _sorted flags.
 * validate() runs lazily from getDataIndex, indexOf and statistics, resets the column caches, sums
 * the percent-of-total columns and rebuilds the permutation. Each cell comes from value(), which
 * checks the column cache, fetches the raw value through the DataAdapter and scales it for
 * percentages. Only setDataSet, refresh and sortByColumns fire table events; the other mutators
 * leave that to the caller.
 */
package torrerio.data;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import torrerio.statistics.SetStatistics;
import torrerio.statistics.Statistic;
import torrerio.util.CSVPrintWriter;

/**
 * Tabulates the elements of a DataSet, one row per element, in columns of
 * attributes of one DataAdapter, optionally per slice and as percentages.
 * Rows are kept sorted by the sorting columns.
 * @see DataTableColumn
 **/

public class DataTable extends AbstractTableModel {
  /**
   * Final: every column the table creates is built against this adapter.
   */
  protected final DataAdapter  _type;
  protected DataSet            _dataSet;
  protected Vector             /* DataTableColumn */ _columns;

  /**
   * Indices into _columns; validate skips any that are out of range when it sorts.
   */
  protected Vector             /* Integer */ _sortingColumns;
  protected boolean            _ascending;

  /** Table row to index in the data set, and back. */
  protected int[]              _rows;
  protected int[]              _tableRows;
  /**
   * _valid is false after a change to data or columns, _sorted after any
   * change; validate() then brings values and row order up to date.
   */
  protected boolean            _valid;
  protected boolean            _sorted;

  public DataTable(DataAdapter type) {
    _type = type;
    _columns = new Vector();
    _sortingColumns = new Vector();
    _ascending = true;
  }

  /**
   * Only marks the order stale; the rows are sorted again on the next read, and no event is fired.
   */
  public void addSortingColumn(int column) {
    _sortingColumns.addElement(new Integer(column));
    _sorted = false;
  }

  public void clearSortingColumns() {
    _sortingColumns.removeAllElements();
    _sorted = false;
  }

  /**
   * Writes the column names and then one line per row, in table order, as
   * comma separated values. A file that can't be written is reported to the
   * user.
   */
  public void exportCSVFile(String filename) {
    validate();
    try {
      CSVPrintWriter out = new CSVPrintWriter(new BufferedWriter(new FileWriter(filename)));
      int numColumns = getColumnCount();
      for (int c = 0; c < numColumns; c++) {
        if (c > 0)
          out.printSeparator();
        // The header uses each column's full name, not the shorter name shown in the table.
        out.printField(getColumn(c).fullName());
      }
      out.println();
      int numRows = getRowCount();
      for (int r = 0; r < numRows; r++) {
        for (int c = 0; c < numColumns; c++) {
          if (c > 0)
            out.printSeparator();
          Object value = getValueAt(r, c);
          // A null value leaves an empty field between the separators, so every line keeps one
          // field per column.
          if (value != null)
            out.printField(value.toString());
        }
        out.println();
      }
      out.close();
    } catch (IOException e) {
      // With a null parent the dialog isn't tied to any window.
      JOptionPane.showMessageDialog(null, "I can't write the file: " + filename,
                                    "Error exporting table", JOptionPane.ERROR_MESSAGE);
    }
  }

  public Class getColumnClass(int column) {
    return getColumn(column).getColumnClass();
  }

  public DataTableColumn getColumn(int column) {
    return (DataTableColumn) _columns.elementAt(column);
  }

  public int getColumnCount() {
    return _columns.size();
  }

  public String getColumnName(int column) {
    return getColumn(column).getColumnName();
  }

  /**
   * Answers the index in getDataSet() of the element shown in the row.
   */
  public int getDataIndex(int row) {
    // The permutation is brought up to date first, because a change since the last sort may leave
    // _rows missing or of the wrong length.
    validate();
    return _rows[row];
  }

  public DataSet getDataSet() {
    return _dataSet;
  }

  public Data getObject(int row) {
    return _dataSet.getObject(getDataIndex(row));
  }

  public int getRowCount() {
    // With no data set the table has zero rows, and validate then builds empty arrays.
    return _dataSet == null ? 0 : _dataSet.getRowCount();
  }

  public Object getValueAt(int row, int column) {
    return value(getDataIndex(row), getColumn(column));
  }

  /**
   * Answers the table row of the element, or -1 if it is not in the table.
   */
  public int indexOf(Object o) {
    validate();
    // The data set index is mapped back through _tableRows. For example, with rows [2, 0, 1], data
    // index 0 is shown in table row 1.
    int index = _dataSet == null ? -1 : _dataSet.indexOf(o);
    return index < 0 ? -1 : _tableRows[index];
  }

  public void insertColumn(int index, int attribute, Slice slice,
                           boolean percentOfBase, boolean percentOfTotal) {
    // The new column starts with an empty cache; clearing both flags recomputes sums and order on
    // the next read. No event is fired here.
    _columns.insertElementAt(new DataTableColumn(_type, attribute, slice, percentOfBase, percentOfTotal), index);
    _valid = _sorted = false;
  }

  public boolean isColumnNumeric(int column) {
    return _type.isColumnNumeric(getColumn(column).attribute());
  }

  public boolean isColumnSliceDependent(int column) {
    return _type.isColumnSliceDependent(getColumn(column).attribute());
  }

  public void modifyColumn(int index, int attribute, Slice slice,
                           boolean percentOfBase, boolean percentOfTotal) {
    _columns.setElementAt(new DataTableColumn(_type, attribute, slice, percentOfBase, percentOfTotal), index);
    _valid = _sorted = false;
  }

  /**
   * Recomputes every value, e.g. after the slices changed, keeping the rows.
   */
  public void refresh() {
    // The event makes the view read the cells again, and that read runs validate, which recomputes
    // the values.
    _valid = _sorted = false;
    fireTableDataChanged();
  }

  public void removeAllColumns() {
    _columns.removeAllElements();
    _valid = _sorted = false;
  }

  public void setAscending(boolean ascending) {
    _ascending = ascending;
    _sorted = false;
  }

  public void setColumns(Vector columnDescriptions) {
    _columns.removeAllElements();
    for (int i = 0; i < columnDescriptions.size(); i++)
      _columns.addElement(new DataTableColumn((DataTableColumnDescription) columnDescriptions.elementAt(i)));
    _valid = _sorted = false;
  }

  public void setDataSet(DataSet dataSet) {
    _dataSet = dataSet;
    _valid = _sorted = false;
    fireTableDataChanged();
  }

  public void setSortingColumns(Vector sortingColumns) {
    // The caller's vector is kept by reference, so later changes to it change the sort keys.
    _sortingColumns = sortingColumns;
    _sorted = false;
  }

  /**
   * Sorts by the column from now on, also after new data is set.
   */
  public void sortByColumn(int column, boolean ascending) {
    // The column is stored in _sortingColumns, which validate reads on every later sort.
    sortByColumns(new int[] { column }, ascending);
  }

  /**
   * Sorts by the first column, rows with equal values by the second, and so on.
   */
  public void sortByColumns(int[] columns, boolean ascending) {
    _sortingColumns = new Vector(columns.length);
    for (int i = 0; i < columns.length; i++)
      _sortingColumns.addElement(new Integer(columns[i]));
    _ascending = ascending;
    _sorted = false;
    // Sorting before the event means the permutation is ready when the view reads its rows.
    validate();
    fireTableDataChanged();
  }

  /**
   * Answers the statistics of the column's numeric values as shown.
   */
  public Statistic statistics(int column) {
    validate();
    DataTableColumn c = getColumn(column);
    if (c.statistics() == null) {
      SetStatistics statistics = new SetStatistics();
      int n = getRowCount();
      // i is a data set index, not a table row; order doesn't matter for statistics. Null and
      // non-numeric values are left out.
      for (int i = 0; i < n; i++) {
        Object value = value(i, c);
        if (value instanceof Number)
          statistics.add(((Number) value).doubleValue());
      }
      c.setStatistics(statistics);
    }
    return c.statistics();
  }

  /**
   * Compares two values for sorting: numbers by value, others by their text,
   * null before anything else.
   */
  protected static int compare(Object a, Object b) {
    // Identical references, including two nulls, compare equal.
    if (a == b)
      return 0;
    if (a == null)
      return -1;
    if (b == null)
      return 1;
    // Mixed number types compare as doubles; for example, Integer 3 against Double 2.5 is
    // positive. A number against a String falls through to the text comparison.
    if (a instanceof Number && b instanceof Number)
      return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    int result = a.toString().compareTo(b.toString());
    // Distinct objects with the same text (e.g. unnamed threads) are kept apart.
    if (result == 0 && !(a instanceof String))
      result = Integer.compare(System.identityHashCode(a), System.identityHashCode(b));
    return result;
  }

  /**
   * The attribute value of the data set's index-th element, without percentages.
   */
  protected Object rawValue(int index, int attribute, Slice slice) {
    // index is a position in the data set, not a table row.
    Data datum = _dataSet.getObject(index);
    if (slice == null)
      return _type.getValueAt(datum, attribute);
    try {
      return _type.getValueAt(datum, attribute, slice);
    } catch (QueryEvaluationException e) {
      // A slice query that fails to evaluate gives null, which sorts first and is left out of sums
      // and statistics.
      return null;
    }
  }

  /**
   * Clears the columns' caches and sums the percent-of-total columns if data
   * or columns changed, and sorts the rows if anything changed, since the
   * last time.
   */
  protected void validate() {
    // When nothing changed, the arrays from the last sort are reused.
    if (_valid && _sorted)
      return;
    int n = getRowCount();
    if (!_valid) {
      for (int c = 0; c < getColumnCount(); c++) {
        DataTableColumn column = getColumn(c);
        column.reset();
        if (column.percentOfTotal()) {
          // The sum is taken over raw values, not percentages, and counts only Numbers. For
          // example, 2, 3, null, 5 give 10.
          double sum = 0;
          for (int i = 0; i < n; i++) {
            Object value = rawValue(i, column.attribute(), column.slice());
            if (value instanceof Number)
              sum += ((Number) value).doubleValue();
          }
          column.setSum(sum);
        }
      }
      _valid = true;
    }

    // Starts in data set order; with no valid sorting column the rows stay that way.
    Integer[] order = new Integer[n];
    for (int i = 0; i < n; i++)
      order[i] = new Integer(i);
    final Vector keys = new Vector();
    for (int k = 0; k < _sortingColumns.size(); k++) {
      int c = ((Integer) _sortingColumns.elementAt(k)).intValue();
      if (c >= 0 && c < getColumnCount())
        keys.addElement(getColumn(c));
    }
    if (keys.size() > 0)
      Arrays.sort(order, new Comparator() {
          public int compare(Object o1, Object o2) {
            int i1 = ((Integer) o1).intValue(), i2 = ((Integer) o2).intValue();
            int result = 0;
            // A later column is consulted only while all earlier columns compare equal. Descending
            // order negates the whole result, so nulls then sort last.
            for (int k = 0; result == 0 && k < keys.size(); k++) {
              DataTableColumn column = (DataTableColumn) keys.elementAt(k);
              result = DataTable.compare(value(i1, column), value(i2, column));
            }
            return _ascending ? result : -result;
          }
        });
    int[] rows = new int[n];
    int[] tableRows = new int[n];
    // For example, order [2, 0, 1] gives rows [2, 0, 1] and tableRows [1, 2, 0].
    for (int row = 0; row < n; row++) {
      rows[row] = order[row].intValue();
      tableRows[rows[row]] = row;
    }
    // The fields are set only after both arrays are complete.
    _rows = rows;
    _tableRows = tableRows;
    _sorted = true;
  }

  /**
   * The column's value for the data set's index-th element: the attribute
   * value in the column's slice, as a fraction of the value in the slice's
   * parent (percent of base) or of the column sum (percent of total).
   */
  protected Object value(int index, DataTableColumn column) {
    // A null from the cache means "not yet computed", so a null value is computed again on every
    // call.
    Object value = column.cacheValues() ? column.getCachedValue(index) : null;
    if (value != null)
      return value;
    Slice slice = column.slice();
    value = rawValue(index, column.attribute(), slice);
    if (value instanceof Number) {
      double v = ((Number) value).doubleValue();
      if (column.percentOfBase() && slice != null) {
        // The base is the value in the slice's parent, or in the slice itself when it has no
        // parent, which gives 1.0. For example, 30 in the slice and 120 in the parent give 0.25. A
        // non-number base gives null.
        Object base = rawValue(index, column.attribute(), slice.parent() == null ? slice : slice.parent());
        value = base instanceof Number ? new Double(v / ((Number) base).doubleValue()) : null;
      } else if (column.percentOfTotal())
        value = new Double(v / column.sum());
    }
    if (column.cacheValues())
      column.setCachedValue(value, index);
    return value;
  }
}
