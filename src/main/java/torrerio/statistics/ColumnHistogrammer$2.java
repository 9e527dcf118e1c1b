package torrerio.statistics;

import javax.swing.table.TableModel;

/** 
 *  Histogram over a column whose values are Number objects.
 */
class ColumnHistogrammer$2 extends AbstractStatefulHistogram {
    private final TableModel tm;
    private final int column;

    /**
     * Stores the model and column that getValue reads on each call.
     */
    ColumnHistogrammer$2(TableModel tm, int column) {
        this.tm = tm;
        this.column = column;
    }

    public int totalPopulation () {
        return tm.getRowCount();
    }
    /**
     * A null cell throws NullPointerException; a non-Number cell throws ClassCastException.
     */
    public double getValue (int index) {
        Thread.yield();
        return ((Number) tm.getValueAt(index, column)).doubleValue();
    }
}
