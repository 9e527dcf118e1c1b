/*
 * Checks column statistics on a DataTable built from the demo trace's objects as the Table view
 * builds it: class name, elapsed time against the base slice, lifespan and live flag. It then
 * asserts means, maxima, per-column stats, the statistics and correlation table models, and runs
 * of equal class names. A second test checks that SD of equal Double values is exactly zero.
 */
package torrerio.statistics;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import torrerio.data.DataTable;
import torrerio.data.ObjectDataAdapter;
import torrerio.main.TraceSession;
import torrerio.ui.Workspace;

public class ColumnStatisticsTest {

    /**
     * The statistics of the columns of a table of the demo trace's objects, built as the Table view
     * builds it: numbers, lifespans with empty cells, truth values and class names.
     */
    @Test
    public void statisticsOfTheColumnsOfATable() throws Exception {
        // The row count, sums and runs asserted below all depend on the demo trace's objects.
        final Workspace workspace = TraceSession.startAndLoad(TraceSession.demoTrace());
        final DataTable table = new DataTable(ObjectDataAdapter.type());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                table.setDataSet(ObjectDataAdapter.type().all().copy());
                // Columns: 0 is the class name, 1 is elapsed time (measured against the
                // workspace's base slice), 2 is lifespan and 3 is the live flag. Sorting on column
                // 0 puts equal names next to each other, which the runs below rely on.
                table.insertColumn(0, ObjectDataAdapter.CLASSNAME, null, false, false);
                table.insertColumn(1, ObjectDataAdapter.ELAPSEDTIME, workspace.base(), false, false);
                table.insertColumn(2, ObjectDataAdapter.LIFESPAN, null, false, false);
                table.insertColumn(3, ObjectDataAdapter.ISLIVE, null, false, false);
                table.sortByColumn(0, true);
            }
        });
        assertEquals(13, table.getRowCount());
        // Cumulative times 38000, 28000, 20000, 3000, 3000, 1000 and seven 0.
        assertEquals(93000.0 / 13, ColumnStatistics.mean(table, 1), 1e-9);
        assertEquals(38000.0, ColumnStatistics.max(table, 1), 0);
        // If true counts as 1 and false as 0, a mean of 12/13 means twelve of the 13 cells are
        // true.
        assertEquals(12.0 / 13, ColumnStatistics.mean(table, 3), 1e-9);
        // Only three objects have a lifespan; the empty cells of the others are left out.
        Statistic lifespan = ColumnStatistics.stats(table, 2);
        assertEquals(3, lifespan.num());
        // Three lifespans with a mean of 4000 add up to 12000, the figure the statistics model
        // shows for row 2.
        assertEquals(4000.0, lifespan.mean(), 1e-9);

        // The model has one row per table column, so row 2 is the lifespan column and its column 0
        // holds the column name.
        ColumnStatisticsTableModel stats = new ColumnStatisticsTableModel(table);
        assertEquals("lifespan", stats.getValueAt(2, 0));
        assertEquals(12000.0, ((Double) stats.getValueAt(2, 2)).doubleValue(), 0);
        assertEquals(38000.0, stats.getDoubleValueAt(1, 2), 0);
        CorrelationTableModel correlations = new CorrelationTableModel(table);
        // Columns 0 and 1, and columns 2 and 3, each correlate with a coefficient of 1.
        assertEquals(1.0, ((Double) correlations.getValueAt(0, 1)).doubleValue(), 1e-9);
        assertEquals(1.0, ((Double) correlations.getValueAt(2, 3)).doubleValue(), 1e-9);

        // Runs of equal class names: @Unknown, _Unknown, 4 Account, 2 Bank, Main, 2 Worker, 2 Thread.
        Vector names = new Vector();
        for (int row = 0; row < table.getRowCount(); row++)
            names.addElement(table.getValueAt(row, 0));
        // 13 names in 7 runs give a mean run length of 13/7, and the longest run is 4 (Account).
        // Of 12 neighbouring pairs, 6 are run boundaries, so 12 − 6 = 6 pairs are equal, giving
        // (13 − 7) / 12 = 0.5.
        TupleStatistics runs = new TupleStatistics(names);
        assertEquals(7, runs.num());
        assertEquals(13.0 / 7, runs.mean(), 1e-9);
        assertEquals(4.0, runs.max(), 0);
        assertEquals((13 - 7) / 12.0, runs.finality(), 1e-9);
    }

    /** A column of equal measurements that are not whole numbers has no spread. */
    @Test
    public void equalFractionsHaveNoSpread() {
        // The column reports Double as its class so that its cells are taken as measurements.
        DefaultTableModel model = new DefaultTableModel(new Object[] {"v"}, 0) {
            public Class getColumnClass(int column) {
                return Double.class;
            }
        };
        for (int i = 0; i < 3; i++)
            model.addRow(new Object[] {new Double(0.1)});
        // The delta is 0: three copies of 0.1 must give exactly zero, with no rounding remainder.
        assertEquals(0.0, ColumnStatistics.SD(model, 0), 0);
    }
}
