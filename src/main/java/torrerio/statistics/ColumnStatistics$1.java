package torrerio.statistics;

import javax.swing.ListModel;

/** 
 *  Cross-statistic over two list models of equal length.
 */
class ColumnStatistics$1 extends AbstractCrossStatistic {
    private final ListModel columnA;
    private final ListModel columnB;

    ColumnStatistics$1(ListModel columnA, ListModel columnB) {
        this.columnA = columnA;
        this.columnB = columnB;
    }

    /**
     * Rows of columnB past columnA's size are never read.
     */
    public int getValueCount () {
        // for the moment, we assume they're of equal length
        return columnA.getSize();
    }
    /**
     * Each element goes through extractDoubleValue, so it must be Boolean, JObject or a Number.
     */
    public double getAValueAt (int row) {
        return ColumnStatistics.extractDoubleValue(columnA.getElementAt(row)); 
    }
    public double getBValueAt (int row) {
        return ColumnStatistics.extractDoubleValue(columnB.getElementAt(row)); 
    }
}
