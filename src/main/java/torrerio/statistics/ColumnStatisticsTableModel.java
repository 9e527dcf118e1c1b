/*
 * Presents one row per column of a wrapped table model, holding that column's name and its min,
 * max, mean and SD, so the wrapped model's column index becomes the row index here. Every
 * statistic cell is computed on request through ColumnStatistics.stats. Columns that are not
 * numeric there get an empty SetStatistics in place of computed values.
 */
package torrerio.statistics;

import javax.swing.table.TableModel;

import torrerio.util.AbstractCachedNumberAccessibleTableModel;

/** 
 *  <p>
 *  This class builds a TableModel of summary statistics for each column of a given table model.  
 *  </p>
 */
public class ColumnStatisticsTableModel extends AbstractCachedNumberAccessibleTableModel {
    private final String[] _columnNames = {"Column Name", "Min", "Max", "Mean", "SD"};
    private final Class[] _columnClasses = new Class[] {String.class, 
                                                        Double.class, 
                                                        Double.class, 
                                                        Double.class, 
                                                        Double.class};
    final TableModel _model;
    public ColumnStatisticsTableModel(TableModel model) {
        super(model.getColumnCount(), 1);
        _model = model;
    }
    /**
     * @see torrerio.util.AbstractCachedNumberAccessibleTableModel#baseGetValueAt(int, int)
     */
    public Object baseGetValueAt(int row, int column) {
        // The statistics are rebuilt on every call, which scans every row of source column row.
        // For example, a request for row 2, column 3 computes all statistics for source column 2
        // and returns only the mean.
        torrerio.statistics.Statistic stats = ColumnStatistics.stats(_model, row);
        switch (column) {
        // Column 0 carries the name of the source column, so it is the one String cell in a row.
        case 0: return _model.getColumnName(row);
        case 1: return new Double(stats.min());
        case 2: return new Double(stats.max());
        case 3: return new Double(stats.mean());
        case 4: return new Double(stats.SD());
        default:
            // Any column index above 4 falls here.
            return new Integer(0);
        }
    }

    /* (non-Javadoc)
     * @see torrerio.util.AbstractCachedNumberAccessibleTableModel#getColumnClass(int)
     */
    public Class getColumnClass(int column) {
        // The five entries line up with _columnNames; an index outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException.
        return _columnClasses[column];
    }

    /* (non-Javadoc)
     * @see torrerio.util.AbstractCachedNumberAccessibleTableModel#getColumnCount()
     */
    public int getColumnCount() {
        return _columnNames.length;
    }

    /* (non-Javadoc)
     * @see torrerio.util.AbstractCachedNumberAccessibleTableModel#getColumnName(int)
     */
    public String getColumnName(int columnIndex) {
        return _columnNames[columnIndex];
    }

    /* (non-Javadoc)
     * @see torrerio.util.NumberAccessible#getDoubleValueAt(int, int)
     */
    public double getDoubleValueAt(int rowIndex, int columnIndex) {
        torrerio.statistics.Statistic stats = ColumnStatistics.stats(_model, rowIndex);
        switch (columnIndex) {
        // Column 0 is the name and has no number, so it takes the default 0.0.
        case 1: return stats.min();
        case 2: return stats.max();
        case 3: return stats.mean();
        case 4: return stats.SD();
        default:
            return 0.0;
        }
    }

    /* (non-Javadoc)
     * @see torrerio.util.AbstractCachedNumberAccessibleTableModel#getRowCount()
     */
    public int getRowCount() {
        // One row per column of the wrapped model.
        return _model.getColumnCount();
    }

    /* (non-Javadoc)
     * @see torrerio.util.NumberAccessible#isDoubleable(int)
     */
    public boolean isDoubleable(int columnIndex) {
        // Column 0 holds names; columns 1 to 4 hold doubles.
        if (columnIndex > 0) return true;
        return false;
    }
}
