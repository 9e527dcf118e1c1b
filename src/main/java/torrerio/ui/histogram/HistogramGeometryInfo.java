package torrerio.ui.histogram;

import java.awt.Dimension;

import javax.swing.JPanel;

import torrerio.statistics.Histogram;
import torrerio.ui.GeometryInfo;
import torrerio.ui.PlotPreferences;

/**
 *
 * Geometry of a histogram panel, in order to keep track
 * of the drawing parameters.
 *
 **/
public class HistogramGeometryInfo extends GeometryInfo {

  /**
   * Pixel width of one bar, rounded down. For example, a realwidth of 500 over 7 buckets gives 71,
   * leaving 3 pixels unused on the right.
   */
  public final int barWidth;

  // Kept to compute bar heights on demand.
  private final Histogram _histogram;

  public HistogramGeometryInfo (JPanel panel,
                                PlotPreferences prefs,
                                Histogram histogram,
                                Dimension canvasSize) {
    // Horizontal scale runs from 0 to numBuckets, one unit per bucket. The vertical scale reaches
    // one above the tallest bucket.
    super(panel.getInsets(), prefs, canvasSize,
          histogram.numBuckets(),
          0,
          histogram.numBuckets(),
          histogram.maxBucketSize() + 1);
    _histogram = histogram;
    barWidth   = realwidth / histogram.numBuckets();
  }

  public int barHeight (int whichBucket)
    { return height(_histogram.size(whichBucket)); }
}
