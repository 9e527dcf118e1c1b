package torrerio.statistics;

import javax.swing.table.TableModel;

import torrerio.util.IntegerVector;

/** 
 *  Histogram over only those rows of a column that are listed in a redirect vector.
 */
class ColumnHistogrammer$4 extends AbstractStatefulHistogram {
    private final int population;
    private final IntegerVector redirect;
    private final TableModel tm;
    private final int dataColumn;

    /**
     * redirect lists the kept model rows in ascending order, and population is its length.
     */
    ColumnHistogrammer$4(int population, IntegerVector redirect, TableModel tm, int dataColumn) {
        this.population = population;
        this.redirect = redirect;
        this.tm = tm;
        this.dataColumn = dataColumn;
    }

    public int totalPopulation () {
        return population;
    }
    /**
     * fakeIndex runs from 0 to population - 1 and is mapped to a model row. For redirect [2, 5],
     * fakeIndex 1 reads model row 5.
     */
    public double getValue (int fakeIndex) {
        Thread.yield();
        int index = redirect.elementAt(fakeIndex);
        double data = ((Number) tm.getValueAt(index, dataColumn)).doubleValue();
        return data;
    }
}
