/*
 * Tests the chart viewer and the charts it shows for histograms: pie, bar and line charts, their
 * colorers, and removing an item. Slices are checked by painting a chart into an image and
 * counting the pixels of one colorer color, so every count takes its colors from a colorer reset
 * to its start. Charts are built and painted on the event thread, and their items are read
 * afterwards.
 */
package torrerio.ui.plotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

import torrerio.data.DataTable;
import torrerio.data.InvocationDataAdapter;
import torrerio.main.TraceSession;
import torrerio.statistics.ColumnHistogrammer;
import torrerio.statistics.DefaultStatefulHistogram;
import torrerio.statistics.StatefulHistogram;
import torrerio.ui.GradientColorer;

public class ChartViewerTest {

    /** Counts the pixels of the chart painted in the colour. */
    static int pixels(Chart chart, Color color) {
        // Paints into a fresh RGB image of the chart's current size, so the chart must already
        // have a nonzero size.
        BufferedImage image = new BufferedImage(chart.getWidth(), chart.getHeight(), BufferedImage.TYPE_INT_RGB);
        chart.paint(image.getGraphics());
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if (image.getRGB(x, y) == color.getRGB())
                    n++;
        // Only exact RGB matches are counted.
        return n;
    }

    /**
     * The truth-valued column of a table of the demo trace's invocations opens as a pie chart of
     * its values; the toolbar remakes it as a bar chart, whose color controls then act on it, and a
     * line graph of the same items.
     */
    @Test
    public void chartOfATruthValuedColumn() throws Exception {
        TraceSession.startAndLoad(TraceSession.demoTrace());
        final DataTable table = new DataTable(InvocationDataAdapter.type());
        final ChartViewer[] viewer = new ChartViewer[1];
        final int[] slices = new int[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                table.setDataSet(InvocationDataAdapter.type().all().copy());
                // Column 0 holds whether each invocation has callees, a true or false value, which
                // makes a two-item pie.
                table.insertColumn(0, InvocationDataAdapter.HASCALLEES, null, false, false);
                viewer[0] = (ChartViewer) ColumnHistogrammer.makeViewer(table, 0, ColumnHistogrammer.bucketize(table, 0),
                                                                         "t", "has callees", "h");
                viewer[0].setVisible(true);
                Chart pie = viewer[0]._chart;
                // After a reset, the colorer's first two colors are taken and the pixels of each
                // are counted.
                pie.colorer().reset();
                Color first = pie.colorer().next();
                Color second = pie.colorer().next();
                slices[0] = pixels(pie, first);
                slices[1] = pixels(pie, second);
            }
        });
        // 5 of the 15 invocations have callees; the slices' areas follow their values.
        Chart pie = viewer[0]._chart;
        assertEquals("PieChart", pie.type());
        assertEquals(2, pie.items.size());
        GraphItem a = (GraphItem) pie.items.elementAt(0);
        GraphItem b = (GraphItem) pie.items.elementAt(1);
        Hashtable values = new Hashtable();
        // Item order is not fixed, so values are keyed by title.
        values.put(a.title, new Integer(a.value));
        values.put(b.title, new Integer(b.value));
        assertEquals(new Integer(5), values.get("true"));
        assertEquals(new Integer(10), values.get("false"));
        // Slice areas follow the values, so 5 against 10 should give about half as many pixels,
        // within 0.05.
        assertEquals((double) a.value / b.value, (double) slices[0] / slices[1], 0.05);

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The toolbar button replaces _chart with a new chart, which is why _chart is read
                // again after the click.
                TraceSession.button(viewer[0].getContentPane(), "BarChart").doClick();
            }
        });
        final Chart bars = viewer[0]._chart;
        assertEquals("BarChart", bars.type());
        // The bar chart keeps the pie's items in the same order.
        assertEquals(a.title, ((GraphItem) bars.items.elementAt(0)).title);
        assertEquals(b.value, ((GraphItem) bars.items.elementAt(1)).value);
        // Make grayscale repaints the whole of the chart now shown.
        final boolean[] repainted = new boolean[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TraceSession.button(viewer[0].getContentPane(), "Make grayscale").doClick();
                // The dirty region is read in the same event-thread task as the click, before the
                // repaint manager handles it, so it still holds the whole chart's bounds.
                repainted[0] = RepaintManager.currentManager(bars).getDirtyRegion(bars).contains(new Rectangle(bars.getSize()));
            }
        });
        assertTrue(repainted[0]);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TraceSession.button(viewer[0].getContentPane(), "LineGraph").doClick();
            }
        });
        assertEquals("LineGraph", viewer[0]._chart.type());
        // The line graph also keeps the items in order.
        assertEquals(b.title, ((GraphItem) viewer[0]._chart.items.elementAt(1)).title);
    }

    /** A gradient of 100 steps, as for a chart of 100 buckets, ends at its end color. */
    @Test
    public void aGradientEndsAtItsEndColor() {
        // After the hundred colors of its steps, the next color is checked against the end color,
        // allowing one unit of rounding per channel.
        GradientColorer colorer = new GradientColorer(100, Color.green, Color.blue);
        for (int i = 0; i < 100; i++)
            colorer.next();
        Color end = colorer.next();
        assertTrue(end.toString(), end.getGreen() <= 1 && end.getBlue() >= 254);
    }

    /** The pie of a histogram whose range leaves out every value paints no slices. */
    @Test
    public void pieOfAnEmptyHistogram() throws Exception {
        Vector values = new Vector();
        values.addElement(new Double(1));
        // A histogram of the single value 1.
        final StatefulHistogram h = new DefaultStatefulHistogram(values);
        // Two buckets over 5 to 6 both come out empty, because 1 lies outside the range.
        h.rebucketWithMinAndMax(2, 5, 6);
        final int[] slices = new int[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Chart pie = ChartViewer.makePieChartColoringByValue(h, "empty")._chart;
                pie.colorer().reset();
                slices[0] = pixels(pie, pie.colorer().next());
            }
        });
        // With nothing to share out, no pixel has the first color.
        assertEquals(0, slices[0]);
    }

    /** Removing an item takes out each of its entries and its share: the pie left is drawn as one of the rest. */
    @Test
    public void pieWithoutAnItem() throws Exception {
        final Chart[] pies = new Chart[2];
        final int[][] slices = new int[2][2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // b appears twice, so removing it must take out both entries and their 2 of the
                // total 5. That leaves a and c out of 3, the same as pies[1].
                pies[0] = pie(new String[] {"a", "b", "b", "c"}, new int[] {1, 1, 1, 2});
                pies[0].removeItem("b");
                pies[1] = pie(new String[] {"a", "c"}, new int[] {1, 2});
                for (int p = 0; p < 2; p++) {
                    // The first two colors are taken once, and the colorer is reset again before
                    // each count so every paint starts it from the same point.
                    pies[p].colorer().reset();
                    Color first = pies[p].colorer().next();
                    Color second = pies[p].colorer().next();
                    pies[p].colorer().reset();
                    slices[p][0] = pixels(pies[p], first);
                    pies[p].colorer().reset();
                    slices[p][1] = pixels(pies[p], second);
                }
            }
        });
        assertEquals(2, pies[0].items.size());
        assertEquals("c", ((GraphItem) pies[0].items.elementAt(1)).title);
        // Equal pixel counts in each color show that the pie with b removed is drawn like the pie
        // built from a and c alone.
        assertEquals(slices[1][0], slices[0][0]);
        assertEquals(slices[1][1], slices[0][1]);
    }

    static Chart pie(String[] names, int[] values) {
        // A two-step gradient from green to blue, and a set size so that painting has an area to
        // fill.
        PieChart pie = new PieChart(new GradientColorer(2, Color.green, Color.blue), "pie");
        for (int i = 0; i < names.length; i++)
            pie.addItem(names[i], values[i]);
        pie.setSize(300, 300);
        return pie;
    }
}
