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
     * Counts every row; setup leaves out the empty (null) cells.
     */
    public int getValueCount () {
        return m.getRowCount();
    }
    public void setup () {
        for (int i = 0; i < getValueCount(); i++)
            if (m.getValueAt(i, column) != null) add(getValueAt(i));
    }
    /**
     * Boolean and JObject cells are converted here, so this works for any column that
     * ColumnStatistics.isNumeric accepts.
     */
    public double getValueAt (int row) {
        return ColumnStatistics.extractDoubleValue(m.getValueAt(row, column)); 
    }
}
