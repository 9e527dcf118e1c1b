package torrerio.statistics;

import javax.swing.table.TableModel;

import torrerio.util.IntegerVector;

/** 
 *  Histogram over a column whose values are Number objects.
 */
class ColumnHistogrammer$2 extends AbstractStatefulHistogram {
    private final TableModel tm;
    private final int column;
    /** The model rows whose cell is not empty (null); the empty ones are left out. */
    private final IntegerVector rows = new IntegerVector();

    /**
     * Stores the model and column that getValue reads on each call.
     */
    ColumnHistogrammer$2(TableModel tm, int column) {
        this.tm = tm;
        this.column = column;
        for (int row = 0; row < tm.getRowCount(); row++)
            if (tm.getValueAt(row, column) != null) rows.addElement(row);
    }

    public int totalPopulation () {
        return rows.size();
    }
    /**
     * The index counts the rows with a value; a non-Number cell throws ClassCastException.
     */
    public double getValue (int index) {
        Thread.yield();
        return ((Number) tm.getValueAt(rows.elementAt(index), column)).doubleValue();
    }
}
