package torrerio.statistics;

import javax.swing.table.TableModel;

import torrerio.util.AbstractCachedNumberAccessibleTableModel;

/** 
 *  <p>
 *  This class builds a TableModel of the pairwise-correlation coefficients between the columns of a table model.  
 *  </p>
 */
public class CorrelationTableModel extends AbstractCachedNumberAccessibleTableModel {
    /**
     * This model is square in source columns plus one leading column of names; cell (r, c) for c >
     * 0 is the correlation of source columns r and c - 1, so the diagonal lies at c = r + 1.
     */
    final TableModel _model;
    public CorrelationTableModel(TableModel model) {
        super(model.getColumnCount(), 1);
        _model = model;
    }

    /* (non-Javadoc)
     * @see torrerio.util.AbstractCachedNumberAccessibleTableModel#baseGetValueAt(int, int)
     */
    public Object baseGetValueAt(int row, int column) {
        // Column 0 holds the source column name for each row.
        if (column == 0) return _model.getColumnName(row);
        // Each cell builds both list models and the cross-statistic again from the source model.
        return new Double(ColumnStatistics.cross(_model, row, column - 1).correlationCoefficient());
    }

    /* (non-Javadoc)
     * @see torrerio.util.AbstractCachedNumberAccessibleTableModel#getColumnClass(int)
     */
    public Class getColumnClass(int column) {
        if (column == 0) return java.lang.String.class;
        return java.lang.Double.class;
    }

    /* (non-Javadoc)
     * @see torrerio.util.AbstractCachedNumberAccessibleTableModel#getColumnCount()
     */
    public int getColumnCount() {
        return _model.getColumnCount() + 1;
    }

    /* (non-Javadoc)
     * @see torrerio.util.AbstractCachedNumberAccessibleTableModel#getColumnName(int)
     */
    public String getColumnName(int columnIndex) {
        // The name column has an empty header, and other headers are shifted left by one.
        if (columnIndex == 0) return "";
        return _model.getColumnName(columnIndex - 1);
    }

    /* (non-Javadoc)
     * @see torrerio.util.NumberAccessible#getDoubleValueAt(int, int)
     */
    public double getDoubleValueAt(int rowIndex, int columnIndex) {
        // Valid only for columns above 0; callers rely on isDoubleable to keep column 0 out.
        return ColumnStatistics.cross(_model, rowIndex, columnIndex - 1).correlationCoefficient();
    }

    /* (non-Javadoc)
     * @see torrerio.util.AbstractCachedNumberAccessibleTableModel#getRowCount()
     */
    public int getRowCount() {
        // One row per source column, matching the columns after the name column.
        return _model.getColumnCount();
    }

    /* (non-Javadoc)
     * @see torrerio.util.NumberAccessible#isDoubleable(int)
     */
    public boolean isDoubleable(int columnIndex) {
        if (columnIndex > 0) return true;
        return false;
    }
}
