package torrerio.statistics;

import javax.swing.table.TableModel;

import torrerio.util.IntegerVector;

/** 
 *  Histogram over a column with non-numeric values.
 */
class ColumnHistogrammer$3 extends AbstractNonNumericStatefulHistogram {
    private final TableModel tm;
    private final int column;
    /** The model rows whose cell is not empty (null); the empty ones are left out. */
    private final IntegerVector rows = new IntegerVector();

    ColumnHistogrammer$3(TableModel tm, int column) {
        this.tm = tm;
        this.column = column;
        for (int row = 0; row < tm.getRowCount(); row++)
            if (tm.getValueAt(row, column) != null) rows.addElement(row);
    }

    public int totalPopulation () {
        return rows.size();
    }
    /**
     * Returns the cell object as it is, with no conversion to a number; the index counts the rows
     * with a value.
     */
    public Object getObjectValue (int index) {
        Thread.yield();
        return tm.getValueAt(rows.elementAt(index), column);
    }
}
