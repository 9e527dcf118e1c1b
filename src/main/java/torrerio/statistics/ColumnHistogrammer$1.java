package torrerio.statistics;

import javax.swing.table.TableModel;

import torrerio.util.NumberAccessible;

/** 
 *  Histogram over a column read through the table model's NumberAccessible interface.
 */
class ColumnHistogrammer$1 extends AbstractStatefulHistogram {
    private final TableModel tm;
    private final int column;

    /**
     * Stores the model and column that getValue reads on each call.
     */
    ColumnHistogrammer$1(TableModel tm, int column) {
        this.tm = tm;
        this.column = column;
    }

    public int totalPopulation () {
        return tm.getRowCount();
    }
    /**
     * The index is a model row. The yield lets other threads run between cells during a long scan.
     */
    public double getValue (int index) {
        Thread.yield();
        return ((NumberAccessible)tm).getDoubleValueAt(index, column);
    }
}
