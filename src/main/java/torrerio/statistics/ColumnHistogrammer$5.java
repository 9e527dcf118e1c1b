package torrerio.statistics;

import javax.swing.table.TableModel;

/** 
 *  Histogram over a column whose values are scaled by their share of the total weight.
 */
class ColumnHistogrammer$5 extends AbstractStatefulHistogram {
    private final TableModel tm;
    private final int dataColumn;
    private final int weightColumn;
    private final double weightTotal;

    /**
     * weightTotal is the sum of the weight column, taken once in bucketizeWithWeight before this
     * object exists.
     */
    ColumnHistogrammer$5(TableModel tm, int dataColumn, int weightColumn, double weightTotal) {
        this.tm = tm;
        this.dataColumn = dataColumn;
        this.weightColumn = weightColumn;
        this.weightTotal = weightTotal;
    }

    public int totalPopulation () {
        return tm.getRowCount();
    }
    /**
     * Returns the data value times its weight's share of the total. With data 10, weight 3 and a
     * total of 4, it returns 7.5.
     */
    public double getValue (int index) {
        Thread.yield();
        double data = ((Number) tm.getValueAt(index, dataColumn)).doubleValue();
        double weight = ((Number) tm.getValueAt(index, weightColumn)).doubleValue() / weightTotal;
        return data * weight;
    }
}
