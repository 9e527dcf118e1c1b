package torrerio.statistics;

import javax.swing.ListModel;

import torrerio.util.IntegerVector;

/** 
 *  Cross-statistic over two list models of equal length.
 */
class ColumnStatistics$1 extends AbstractCrossStatistic {
    private final ListModel columnA;
    private final ListModel columnB;
    /** The rows where neither element is empty (null); the other rows are left out. */
    private final IntegerVector rows = new IntegerVector();

    ColumnStatistics$1(ListModel columnA, ListModel columnB) {
        this.columnA = columnA;
        this.columnB = columnB;
        for (int row = 0; row < columnA.getSize(); row++)
            if (columnA.getElementAt(row) != null && columnB.getElementAt(row) != null) rows.addElement(row);
    }

    /**
     * Rows of columnB past columnA's size are never read.
     */
    public int getValueCount () {
        // for the moment, we assume they're of equal length
        return rows.size();
    }
    /**
     * Each element goes through extractDoubleValue, so it must be Boolean, JObject or a Number.
     */
    public double getAValueAt (int row) {
        return ColumnStatistics.extractDoubleValue(columnA.getElementAt(rows.elementAt(row))); 
    }
    public double getBValueAt (int row) {
        return ColumnStatistics.extractDoubleValue(columnB.getElementAt(rows.elementAt(row))); 
    }
}
