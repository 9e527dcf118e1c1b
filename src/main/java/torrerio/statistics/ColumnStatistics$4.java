package torrerio.statistics;

import javax.swing.table.TableModel;

/** 
 *  Set statistic over the values of a single table column.
 */
class ColumnStatistics$4 extends AbstractSetStatistic {
    private final TableModel m;
    private final int column;

    ColumnStatistics$4(TableModel m, int column) {
        this.m = m;
        this.column = column;
    }

    /**
     * Counts every row; a null cell throws when its value is read.
     */
    public int getValueCount () {
        return m.getRowCount();
    }
    /**
     * Boolean and JObject cells are converted here, so this works for any column that
     * ColumnStatistics.isNumeric accepts.
     */
    public double getValueAt (int row) {
        return ColumnStatistics.extractDoubleValue(m.getValueAt(row, column)); 
    }
}
