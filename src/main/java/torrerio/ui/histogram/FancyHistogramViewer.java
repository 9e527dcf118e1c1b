/*
 * Extends the basic histogram frame with a File menu (print, close) and a Customize menu that
 * toggles a logarithmic y axis and mean/SD markers, opens pie-chart views, and rebuckets the
 * histogram by count or by value range. The menus are built in setVisible when the frame is shown.
 * Each customizing action gathers input through modal dialogs, changes the histogram object that
 * the panel draws, and then repaints. The minimum and maximum captured at construction let the
 * Range dialog show the original limits beside the current ones.
 */
package torrerio.ui.histogram;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

import torrerio.statistics.StatefulHistogram;
import torrerio.ui.plotter.ChartViewer;

public class FancyHistogramViewer extends HistogramViewer {

  // Save original min and max so that we can revert to them.
  final double _histogramOriginalMin = histogram().getMin();
  /**
   * Field initializers run only after the superclass constructor has stored the panel, so
   * histogram() already works here; these values stay fixed while rebucketing later changes the
   * live min and max.
   */
  final double _histogramOriginalMax = histogram().getMax();

  public FancyHistogramViewer(StatefulHistogram h,
                              String title, String horizontalLabel) {
    // Delegates with an empty border message.
    this(h, title, "", horizontalLabel);
  }

  public FancyHistogramViewer(StatefulHistogram h,
                              String title, String borderMessage,
                              String horizontalLabel) {
    super(h, title, borderMessage, horizontalLabel);
  }

  /**
   * The Customize actions cast the panel's histogram to StatefulHistogram, so a panel passed here
   * must hold one for those menu items to work.
   */
  public FancyHistogramViewer(HistogramPanel panel,
                              String title, String borderMessage,
                              String horizontalLabel) {
    super(panel, title, borderMessage, horizontalLabel);
  }

  /**
   * Loops until the user enters a positive integer or cancels. For example, "abc" and "0" each
   * print a message and re-prompt, while "12" returns 12.
   */
  final int askForNewNumBuckets() {
    new JOptionPane("How many buckets do you want?");
    boolean done = false;
    Integer newNumBuckets = new Integer(histogram().numBuckets());
    while (!done) {
      String result = JOptionPane.showInputDialog(this,
          (new StringBuffer("How many buckets do you want. " +
                            "Right now, it's ")
           .append(histogram().numBuckets()).toString()),
          "How many buckets do you want?",
          JOptionPane.QUESTION_MESSAGE);
      // Cancel returns the current count, so the caller's rebucket call keeps the same number of
      // buckets.
      if (result == null) {
        newNumBuckets = new Integer(histogram().numBuckets());
        done = true;
      }
      else {
        try {
          newNumBuckets = new Integer(result);
          // Zero and negative counts are rejected, and the loop asks again.
          if (newNumBuckets.intValue() <= 0) {
            System.err.println("Number of buckets must be nonnegative. " +
                               "You tried: " +
                               newNumBuckets);
          }
          else done = true;
        }
        catch (NumberFormatException e) {
          System.err.println("DOH! That's not a number.");
        }
      }
    }
    return newNumBuckets.intValue();
  }

  /**
   * Returns a nonnegative value typed by the user, or -1 if the dialog is cancelled. Because typed
   * negatives are rejected, -1 can only mean cancel, and callers test for it.
   */
  final double askForThreshold(String message,
                               double oldThreshold,
                               double originalThreshold) {
    new JOptionPane((new StringBuffer("What ")
                     .append(message)
                     .append(" do you want?").toString()));
    boolean done = false;
    Double threshold = new Double(-1);
    while (!done) {
      // The text field is pre-filled with the original threshold rather than the current one, so
      // pressing OK without editing restores the original limit.
      String result = (String)
          JOptionPane.showInputDialog(this, 
              (new StringBuffer("What ")
                  .append(message)
                  .append(" do you want. Right now, it's ")
                  .append(oldThreshold)
                  .append(", originally ")
                  .append(originalThreshold)
                  .toString()),
              (new StringBuffer("What ")
                  .append(message)
                  .append(" old do you want?").toString()),
              JOptionPane.QUESTION_MESSAGE,
              null,
              null,    // no selectionValues
              Double.toString(originalThreshold));
      if (result == null) {
        threshold = new Double(-1);
        done = true;
      }
      else {
        try {
          threshold = new Double(result);
          // Zero is accepted; any negative value is rejected, and the loop re-prompts.
          if (threshold.doubleValue() < 0.0) {
            System.err.println("Threshold must be nonnegative. " +
                               "You tried: " +
                               threshold);
          }
          else done = true;
        }
        catch (NumberFormatException e) {
          System.err.println("DOH! That's not a number.");
        }
      }
    }
    return threshold.doubleValue();
  }

  /**
   * Each call with true builds new menus and replaces any earlier menu bar, so showing the frame
   * again does not duplicate items.
   */
  public void setVisible(boolean visible) {
    if (visible) {
      JMenuBar mbar = new JMenuBar();
      JMenu    fileMenu = new JMenu("File");
      JMenu    customizeMenu = new JMenu("Customize");
      // The frame is captured in a variable because inside the anonymous action classes `this`
      // refers to the action, not the frame.
      final JFrame theFrame = this;
      fileMenu.add(new AbstractAction("Print") {
        public void actionPerformed(ActionEvent e) {
          // AWT returns null here when the user cancels the print dialog, and then nothing is
          // printed.
          PrintJob pjob =
            getToolkit().getPrintJob(theFrame, "Printing Test", null);
          if (pjob != null) {
            Graphics pg = pjob.getGraphics();
            if (pg != null) {
              Dimension d = pjob.getPageDimension();
              // Clips to the page size so drawing outside the printable page is discarded.
              pg.setClip(0, 0, d.width, d.height);
              _panel.printAll(pg, d);
              // The page graphics are released before end() finishes the job.
              pg.dispose();
            }
            pjob.end();
          }
        }
      });
      fileMenu.add(new AbstractAction("Close Window") {
        public void actionPerformed(ActionEvent e) {
          // Resolves to the enclosing frame's dispose, so only this window closes.
          dispose();
        }
      });
      final JCheckBoxMenuItem logYAxisItem =
        new JCheckBoxMenuItem("Logarithmize y axis");
      logYAxisItem.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          // Reads the checkbox state at event time, so both checking and unchecking reach the
          // panel.
          _panel.setVerticalLog(logYAxisItem.getState());
        }
      });
      customizeMenu.add(logYAxisItem);
      final JCheckBoxMenuItem plotStats =
        new JCheckBoxMenuItem("Show mean and SDs");
      plotStats.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          _panel.setPlotStats(plotStats.getState());
        }
      });
      customizeMenu.add(plotStats);
      customizeMenu.add(
          new AbstractAction("View as pie chart, color by population") {
            public void actionPerformed(ActionEvent e) {
              // Each click opens a new, separate chart window.
              ChartViewer.makePieChartColoringByPopulation(histogram(), _description).setVisible(true);
            }
          });
      customizeMenu.add(
          new AbstractAction("View as pie chart, color by value") {
            public void actionPerformed(ActionEvent e) {
              ChartViewer.makePieChartColoringByValue(histogram(), _description).setVisible(true);
            }
          });
      customizeMenu.add(new AbstractAction("Number of buckets...") {
        public void actionPerformed(ActionEvent e) {
          // Rebuckets the shared histogram in place, so the panel shows the change on the repaint
          // that follows.
          int newNumBuckets = askForNewNumBuckets();
          ((StatefulHistogram)histogram()).rebucket(newNumBuckets);
          repaint();
        }
      });
      customizeMenu.add(new AbstractAction("Range...") {
        public void actionPerformed(ActionEvent e) {
          double newMin = askForThreshold("minimum value",
                                          histogram().getMin(),
                                          _histogramOriginalMin);
          // Cancelling either dialog abandons the change; the maximum is asked for only after a
          // minimum is chosen.
          if (newMin == -1.0) return;
          double newMax = askForThreshold("maximum value",
                                          histogram().getMax(),
                                          _histogramOriginalMax);
          // The bucket count stays the same; only the value range over which buckets are spread
          // changes.
          if (newMax == -1.0) return;
          ((StatefulHistogram)histogram())
            .rebucketWithMinAndMax(histogram().numBuckets(),
                                   newMin,
                                   newMax);
          repaint();
        }
      });
      mbar.add(fileMenu);
      mbar.add(customizeMenu);
      setJMenuBar(mbar);
    }
    // The superclass call runs for both true and false, so hiding the frame keeps its menu bar.
    super.setVisible(visible);
  }
}
