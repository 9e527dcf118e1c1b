package torrerio.statistics;

import javax.swing.table.TableModel;

/** 
 *  Histogram over a column with non-numeric values.
 */
class ColumnHistogrammer$3 extends AbstractNonNumericStatefulHistogram {
    private final TableModel tm;
    private final int column;

    ColumnHistogrammer$3(TableModel tm, int column) {
        this.tm = tm;
        this.column = column;
    }

    public int totalPopulation () {
        return tm.getRowCount();
    }
    /**
     * Returns the cell object as it is, null included, with no conversion to a number.
     */
    public Object getObjectValue (int index) {
        Thread.yield();
        return tm.getValueAt(index, column);
    }
}
