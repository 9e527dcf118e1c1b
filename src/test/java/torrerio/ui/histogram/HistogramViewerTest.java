/*
 * Tests histograms that ColumnHistogrammer builds from table columns, and the viewers and panels
 * that show them. One test loads the demo trace, makes histograms of two columns of its invocation
 * table, and measures the painted bars in pixels. The other tests build small Integer tables by
 * hand. They check the tick count and how rebucketing treats a changed range.
 */
package torrerio.ui.histogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import torrerio.data.DataTable;
import torrerio.data.InvocationDataAdapter;
import torrerio.main.TraceSession;
import torrerio.statistics.ColumnHistogrammer;
import torrerio.statistics.Histogram;
import torrerio.statistics.NamedHistogram;
import torrerio.statistics.StatefulHistogram;
import torrerio.ui.PlotPreferences;
import torrerio.ui.Workspace;

public class HistogramViewerTest {

    /**
     * Bucketizes the column, wraps the result in a viewer and shows it, so its panel is laid out
     * with a size to paint into.
     */
    static HistogramViewer viewer(DataTable table, int column) {
        Histogram h = ColumnHistogrammer.bucketize(table, column);
        HistogramViewer viewer = (HistogramViewer) ColumnHistogrammer.makeViewer(table, column, h, "t", "b", "h");
        viewer.setVisible(true);
        return viewer;
    }

    /**
     * Histograms of two columns of a table of the demo trace's invocations: the cumulative times in
     * ten ranges, drawn as bars, and the argument values by their text.
     */
    @Test
    public void histogramsOfTheColumnsOfATable() throws Exception {
        final Workspace workspace = TraceSession.startAndLoad(TraceSession.demoTrace());
        final DataTable table = new DataTable(InvocationDataAdapter.type());
        final HistogramViewer[] viewers = new HistogramViewer[2];
        final int[] heights = new int[10];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The table holds a copy of every invocation, with elapsed time in column 0 and
                // argument values in column 1.
                table.setDataSet(InvocationDataAdapter.type().all().copy());
                table.insertColumn(0, InvocationDataAdapter.ELAPSEDTIME, workspace.base(), false, false);
                table.insertColumn(1, InvocationDataAdapter.ARGVALUES, null, false, false);
                viewers[0] = viewer(table, 0);
                viewers[1] = viewer(table, 1);

                // Measures each bar up from just above the axis, left of its tick mark.
                HistogramPanel panel = viewers[0]._panel;
                // The panel is painted into an image of its own size so the bar pixels can be read
                // back.
                Dimension size = panel.getSize();
                BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
                panel.paint(image.getGraphics());
                PlotPreferences prefs = new PlotPreferences();
                HistogramGeometryInfo geom = new HistogramGeometryInfo(panel, prefs, panel.histogram(), size);
                for (int i = 0; i < heights.length; i++) {
                    // Takes x a third of a bar width in from bucket i's start, which is geom.A
                    // plus geom.B for each bucket.
                    int x = (int) (geom.A + geom.B * i) + geom.barWidth / 3;
                    // Counts bar-colored pixels upward from two above the y axis. The loop stops
                    // at the first other color, so an empty bucket counts 0.
                    for (int y = geom.yaxis - 2; image.getRGB(x, y) == prefs.barColor().getRGB(); y--)
                        heights[i]++;
                }
            }
        });
        // Cumulative times: 1000 (8 times), 2000, 5000, 5000, 7000, 8000, 20000 and 38000.
        Histogram times = viewers[0].histogram();
        // Ten buckets from 1000 to 38000 are 3700 wide. 1000 to 4700 holds the eight 1000s and the
        // 2000, giving 9, and 4700 to 8400 holds 5000, 5000, 7000 and 8000. 20000 falls in bucket
        // 5, which starts at 19500, and the maximum, 38000, falls in the last bucket.
        assertEquals(1000.0, times.getMin(), 0);
        assertEquals(38000.0, times.getMax(), 0);
        int[] sizes = {9, 4, 0, 0, 0, 1, 0, 0, 0, 1};
        for (int i = 0; i < sizes.length; i++)
            assertEquals(sizes[i], times.size(i));
        // Bar height follows the count, so buckets 5 and 9, with one value each, are equal and
        // lower than the buckets holding 9 and 4.
        assertTrue(heights[0] > heights[1] && heights[1] > heights[5] && heights[5] > 0);
        assertEquals(heights[5], heights[9]);
        assertEquals(0, heights[2] + heights[3] + heights[4] + heights[6] + heights[7] + heights[8]);

        // Argument values are new objects on every read; equal texts share a bucket.
        assertTrue(viewers[1]._panel instanceof NonNumericHistogramPanel);
        // Text values make a NamedHistogram with one bucket per distinct text. Counts are keyed by
        // name because bucket order is not checked.
        NamedHistogram arguments = (NamedHistogram) viewers[1].histogram();
        Hashtable counts = new Hashtable();
        for (int i = 0; i < arguments.numBuckets(); i++)
            counts.put(arguments.name(i), new Integer(arguments.size(i)));
        assertEquals(6, counts.size());
        // Of the 15 invocations, 3 have the argument text 30, 7 have an empty text and 2 have not
        // recorded. The other three are spread over three more texts.
        assertEquals(new Integer(3), counts.get("30"));
        assertEquals(new Integer(7), counts.get(""));
        assertEquals(new Integer(2), counts.get("not recorded"));
    }

    /** A histogram whose tallest bucket holds three values gets a tick for each of 0 to 3. */
    @Test
    public void aSmallHistogramGetsATickPerValue() throws Exception {
        // The column class is Integer, so the column is treated as numeric.
        DefaultTableModel model = new DefaultTableModel(new Object[] {"v"}, 0) {
            public Class getColumnClass(int column) {
                return Integer.class;
            }
        };
        int[] values = {1, 4, 4, 7, 7, 7};
        for (int i = 0; i < values.length; i++)
            model.addRow(new Object[] {new Integer(values[i])});
        HistogramPanel panel = ColumnHistogrammer.makePanel(model, 0, ColumnHistogrammer.bucketize(model, 0), "b", "h");
        // The tallest bucket holds the three 7s, so the ticks are 0, 1, 2 and 3, four in all.
        assertEquals(4, new HistogramGeometryInfo(panel, new PlotPreferences(), panel.histogram(), new Dimension(400, 300)).numVerticalTicks);
    }

    /**
     * The calls of the viewer's Range and Number of buckets on a numeric column of ten values: after
     * a range that leaves values out, or a reversed one, rebucketing reads all the values again.
     */
    @Test
    public void rebucketingAfterARangeReadsAllTheValues() {
        DefaultTableModel model = new DefaultTableModel(new Object[] {"v"}, 0) {
            public Class getColumnClass(int column) {
                return Integer.class;
            }
        };
        int[] values = {1, 4, 4, 7, 7, 7, 10, 10, 10, 10};
        for (int i = 0; i < values.length; i++)
            model.addRow(new Object[] {new Integer(values[i])});
        StatefulHistogram h = (StatefulHistogram) ColumnHistogrammer.bucketize(model, 0);
        // A range of 2 to 10 leaves out the value 1.
        h.rebucketWithMinAndMax(h.numBuckets(), 2, 10);
        h.rebucket(2);
        // Two buckets over 2 to 10 split at 6. The two 4s fall below, and the three 7s and four
        // 10s above. The 1 stays out, for a total of 9.
        assertEquals("2 7", h.size(0) + " " + h.size(1));
        // A reversed range, with a min of 4 and a max of 2.
        h.rebucketWithMinAndMax(2, 4, 2);
        h.rebucketWithMinAndMax(2, 1, 10);
        // Over 1 to 10 the split is at 5.5. The 1 and both 4s fall below and the other seven
        // values above, so all ten values count again, including the 1 the first range dropped.
        assertEquals("3 7", h.size(0) + " " + h.size(1));
    }
}
