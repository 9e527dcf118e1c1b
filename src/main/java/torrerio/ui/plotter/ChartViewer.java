/*
 * Shows one chart in a frame with a File menu (print, close) above a vertical split: the top half
 * holds a horizontal split of the chart-type toolbar from ChartFactory and the current colorer's
 * configuration panel, and the bottom half holds the chart. The static factories turn a Histogram
 * into a PieChart with a chosen colorer. A toolbar click calls setChartType, which remakes the
 * chart and rebuilds both halves that depend on it.
 */
package torrerio.ui.plotter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSplitPane;

import torrerio.statistics.Histogram;
import torrerio.statistics.NamedHistogram;
import torrerio.ui.Colorer;
import torrerio.ui.GradientColorer;
import torrerio.ui.TemperatureColorer;

/**
 * <I>ChartViewer</I>
 * A frame that displays a chart together with controls for
 * choosing the chart type and configuring its colors.
 * It makes the various charts that torrerio.statistics uses.
 */

public class ChartViewer extends JFrame {
    /**
     * Outer vertical split; its top component is always the horizontal configuration split built
     * in the constructor, which setChartType relies on when it casts it back.
     */
    JSplitPane _pane;
    Chart _chart;

    /**
     * The chart must carry a non-null colorer, because its configuration panel is built here.
     */
    public ChartViewer(String description, Chart chart) {
        super(description);
        buildMenuBar();
        _chart = chart;

	JSplitPane configPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,ChartFactory.choices(this), chart.colorer().configurePanel(chart));

	_pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, configPane, _chart);
	getContentPane().add(_pane);

	pack();
    }

    public void buildMenuBar() {
        JMenuBar mbar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        final JFrame theFrame = this;

        Action printAction = new AbstractAction("Print") {
                public void actionPerformed(ActionEvent e) {
                    // If the user cancels the dialog, getPrintJob returns null and nothing is
                    // printed. Otherwise the page is clipped to the page size, and printAll routes
                    // through paintComponent so the colorer is reset before drawing.
                    PrintJob pjob = ChartViewer.this.getToolkit().getPrintJob(theFrame, "Printing Test", null);
                    if (pjob != null) {
                        Graphics pg = pjob.getGraphics();
                        if (pg != null) {
                            // it's now safe to use the Graphics 'pg' here
                            Dimension d = pjob.getPageDimension();
                            pg.setClip(0, 0, d.width, d.height);
                            _chart.printAll(pg);
                            pg.dispose(); // flush page
                        }
                        pjob.end();
                    }
                }
            };
        fileMenu.add(printAction);
        Action closeAction = new AbstractAction("Close Window") {
                public void actionPerformed(ActionEvent e) {
                    // Only this frame is released; the application keeps running.
                    dispose();
                }
            };
        fileMenu.add(closeAction);
        mbar.add(fileMenu);
        setJMenuBar(mbar);
    }

    /**
     * Adds one slice per bucket, sized by the bucket's population. A NamedHistogram bucket is
     * titled by its name; any other bucket by its range with at most two fraction digits, e.g. 0.5
     * and 1.25 give "0.5 to 1.25". Colors are taken from the colorer in bucket order and stored
     * with each item, so they travel with the data when the chart is remade.
     */
    public static ChartViewer makePieChart(Histogram histogram, String description, Colorer colorer) {
        PieChart p = new PieChart(colorer, description);
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        for (int i = 0; i < histogram.numBuckets(); i++) {
            String minLabel, separator, maxLabel;
            String title;
            if (histogram instanceof NamedHistogram) {
                title = ((NamedHistogram) histogram).name(i);
            } else {
                minLabel = nf.format(histogram.getMinVal(i));
                separator = " to ";
                maxLabel = nf.format(histogram.getMaxVal(i));
                title = minLabel + separator + maxLabel;
            }
            p.addItem(title, histogram.size(i), colorer.next());
        }
        return new ChartViewer(description, p);
    }
	
    /**
     * Colors each bucket by its population on a blue-to-red scale running from 0 up to the largest
     * bucket size.
     */
    public static ChartViewer makePieChartColoringByPopulation(Histogram histogram, String description) {
        double[] values = new double[histogram.numBuckets()];
        for (int i = 0; i < histogram.numBuckets(); i++) {
            values[i] = histogram.size(i);
        }
        TemperatureColorer colorer = new TemperatureColorer(values, Color.blue, Color.red, 0, histogram.maxBucketSize());
        return makePieChart(histogram, description, colorer);
    }

    /**
     * Steps from green to blue across the buckets, so a slice's color follows its bucket's
     * position and thus its value range.
     */
    public static ChartViewer makePieChartColoringByValue(Histogram histogram, String description) {
        GradientColorer colorer = new GradientColorer(histogram.numBuckets(), Color.green, Color.blue);
        return makePieChart(histogram, description, colorer);
    }

    public void setChartType(Chart type) {
    	if (_chart != null) {
            _chart = ChartFactory.remake(_chart, type);
            // The remade chart replaces the old one in the lower half of the split pane, and the
            // color panel is built again to act on it.
            _pane.setBottomComponent(_chart);
            ((JSplitPane) _pane.getTopComponent()).setRightComponent(_chart.colorer().configurePanel(_chart));
        }
    }
}
