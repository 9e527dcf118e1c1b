/*
 * Draws a histogram as vertical bars, one per bucket, each bar's height proportional to the
 * bucket's population, using the axis and label machinery inherited from PlotCanvas. Painting and
 * hit testing each build a new HistogramGeometryInfo from the panel's current size. The
 * value-to-pixel helpers map data values onto the horizontal axis through the histogram's min and
 * max, and map counts onto the vertical axis through the largest bucket. An optional overlay marks
 * the mean and successive standard deviations, and a histogram whose buckets are all zero shows a
 * message instead of bars.
 */
package torrerio.ui.histogram;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.NumberFormat;

import torrerio.statistics.Histogram;
import torrerio.statistics.Statistic;
import torrerio.ui.GeometryInfo;
import torrerio.ui.PlotCanvas;
import torrerio.util.IntegerVector;

public class HistogramPanel extends PlotCanvas {

  protected final Histogram _histogram;

  // Used solely for highlighting bars user's mouse is inside.
  private int  _inBar;

  private boolean _plotStats;

  public HistogramPanel(Histogram histogram,
                        String horizontalLabel) {
    this(histogram, "Bucket populations versus which bucket", horizontalLabel);
  }

  public HistogramPanel(Histogram histogram,
                        String message,
                        String horizontalLabel) {
    super(message, horizontalLabel);
    _histogram = histogram;
    _plotStats = false;
    setupMousers();
  }

  protected int deltaToX (double delta, GeometryInfo geom)
    { 
      // Scales a distance in data units to pixels: with realwidth 400 and range 0 to 10, a delta
      // of 2.5 gives 100.
      return (int) (geom.realwidth * delta / (_histogram.getMax() - _histogram.getMin()));
    }

  protected int deltaToY (double delta, GeometryInfo geom)
    { 
      // Scales a count difference to pixels against the largest bucket: with realheight 300 and
      // largest bucket 60, a delta of 20 gives 100.
      return (int) (geom.realheight * delta / (_histogram.maxBucketSize() - 0)); 
    }

  private void dragHighlight (IntegerVector whichBuckets) {}

  /**
   * Draws straight onto the screen graphics outside the normal paint cycle. The old bar is redrawn
   * in the plain bar colour before the new one is highlighted, and passing -1 just clears the
   * highlight.
   */
  private void highlight (int whichBucket) {
    HistogramGeometryInfo geom =
      new HistogramGeometryInfo(this, _prefs, _histogram, getSize());
    Graphics g = getGraphics();
    if (_inBar != -1 && _inBar != whichBucket) 
      paintBar(g, geom, _inBar, _prefs.barColor());
    if (_inBar != whichBucket) {
      _inBar = whichBucket;
      if (_inBar != -1) paintBar(g, geom, _inBar,
                                 _prefs.barHighlightColor());
    }
  }

  public Histogram histogram() { return _histogram; }

  protected boolean isEmpty () {
    // A zero largest bucket means every bucket is empty. Painting stops here, which also keeps the
    // vertical scaling from dividing by zero.
    if (_histogram.maxBucketSize() == 0) return true;
    else return false;
  }

  protected int numPoints () { return _histogram.numBuckets(); }

  protected int offsetXLabelPoint (int x, HistogramGeometryInfo geom)
    { return x + geom.barWidth / 2; }

  private void paintBar (Graphics g,
                         HistogramGeometryInfo geom, int whichBar,
                         Color barColor) {
    Color oldColor = g.getColor();
    g.setColor(barColor);
    // Bar x position is the axis origin plus whichBar bar widths; y counts downward, so the top
    // edge is yaxis minus the bar height.
    g.fillRect(geom.barWidth * whichBar + geom.xaxis,
               geom.yaxis - geom.barHeight(whichBar),
               geom.barWidth,
               geom.barHeight(whichBar));
    if (_prefs.paintBarOutline()) {
      g.setColor(_prefs.barOutlineColor());
      g.drawRect(geom.barWidth * whichBar + geom.xaxis,
                 geom.yaxis - geom.barHeight(whichBar),
                 geom.barWidth,
                 geom.barHeight(whichBar));
    }
    // Restores the caller's colour so later drawing is unaffected.
    g.setColor(oldColor);
  }

  private void paintBars (Graphics g, HistogramGeometryInfo geom) {
    Color oldColor = g.getColor();
    g.setColor(_prefs.barColor());
    for (int p = 0; p < _histogram.numBuckets(); p++) {
      // Empty buckets are skipped, so no zero-height rectangle is drawn.
      if (_histogram.size(p) > 0) {
        g.fillRect((int) (geom.A + geom.B * p),
                   geom.yaxis - geom.barHeight(p),
                   geom.barWidth,
                   geom.barHeight(p));
      }
    }
    // Outlines are drawn in a second pass after all fills, so a later fill cannot cover an earlier
    // outline.
    if (_prefs.paintBarOutline()) {
      g.setColor(_prefs.barOutlineColor());
      for (int p = 0; p < _histogram.numBuckets(); p++) {
        if (_histogram.size(p) > 0) {
          g.drawRect((int) (geom.A + geom.B * p),
                     geom.yaxis - geom.barHeight(p),
                     geom.barWidth,
                     geom.barHeight(p));
        }
      }
    }
    g.setColor(oldColor);
  }

  protected void paintComponent (Graphics g, Dimension canvasSize) {
    if (!isEmpty()) {
      HistogramGeometryInfo geom =
        new HistogramGeometryInfo(this, _prefs, _histogram, canvasSize);
      // Stats are drawn after the bars so their markers sit on top, and the inherited axes and
      // labels are drawn last.
      paintBars(g, geom);
      paintStats(g, geom);
      super.paintDressings(g, canvasSize, geom);
    }
    else { // histogram is empty
      drawCenteredString("Empty histogram", g);
    }
  }

  protected void paintStats (Graphics g, HistogramGeometryInfo geom) {
    if (!_plotStats) return;
    Color origColor = g.getColor();

    Statistic stats = _histogram.bucketStats();

    int mean  = valueToX(_histogram.mean(), geom);
    int vmean = valueToY(stats.mean(), geom);
    int xSD   = deltaToX(_histogram.SD(), geom);

    // Half-width of each marker, at least 2 pixels: a bar width of 40 gives 0.6, which rounds up
    // to 2, while 400 gives 6.
    double fudge = Math.max(2.0, geom.barWidth * 0.015);
    g.setColor(Color.blue);
    // The mean marker is a full-height strip centred on the mean's x position, labelled at its top
    // with at most two fraction digits.
    g.fillRect((int) (mean - fudge),
               geom.yaxis - geom.height(yMax()),
               (int) (2.0 * fudge),
               geom.height(yMax()));
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMaximumFractionDigits(2);
    g.setColor(Color.black);
    drawString_bottomaligned(nf.format(_histogram.mean()),
                             mean,
                             geom.yaxis - geom.height(yMax()),
                             g);

    // Now the standard deviations. At i standard deviations from the
    // mean, we mark 1/(i*e) times the height of the tallest bucket.
    int i = 1;
    // Each marker rectangle starts fudge pixels left of its target x, so with width 2·fudge it is
    // centred on mean ± i·SD.
    int xmin = (int) (mean - i * xSD - fudge);
    int xmax = (int) (mean + i * xSD - fudge);
    // Stops once both markers fall outside the axes. The xSD > 0 test prevents an endless loop
    // when the SD spans less than one pixel.
    while (xSD > 0 && (xmin > geom.xaxis || xmax < geom.xmax)) {
      // With a tallest bucket of 100, markers are 36, 18 and 12 units high for i = 1, 2 and 3.
      int height = geom.height((int) ((yMax()) /
                                      (i * Math.E)));
      // Each side is drawn only while it is still inside the plot, so a mean near one edge can
      // keep producing markers on the other side.
      if (xmin > geom.xaxis) {
        g.setColor(Color.blue);
        g.fillRect(xmin,
                   geom.yaxis - height,
                   (int) (2.0 * fudge),
                   height);
        g.setColor(Color.black);
        drawString_bottomaligned(nf.format(_histogram.mean() -
                                           i * _histogram.SD()),
                                 (int) (xmin + fudge),
                                 geom.yaxis - height,
                                 g);
      }
      if (xmax < geom.xmax) {
        g.setColor(Color.blue);
        g.fillRect(xmax,
                   geom.yaxis - height,
                   (int) (2.0 * fudge),
                   height);
        g.setColor(Color.black);
        drawString_bottomaligned(nf.format(_histogram.mean() +
                                           i * _histogram.SD()),
                                 (int) (xmax + fudge),
                                 geom.yaxis - height,
                                 g);
      }
      i++;
      xmin = (int) (mean - i * xSD - fudge);
      xmax = (int) (mean + i * xSD - fudge);
    }

    g.setColor(origColor);
  }

  protected void paintTickLabel (Graphics g, int x, int whichPoint,
                                 GeometryInfo geom) {
    // Each tick gets three stacked lines (bucket min, "to", bucket max), spaced one font height
    // apart and starting tickLength/2 + tickLength/5 below the axis (7 pixels for a tick length of
    // 10).
    String minLabel =
      geom.formatHorizontalTickLabel(_histogram.getMinVal(whichPoint));
    String toLabel = "to";
    String maxLabel =
      geom.formatHorizontalTickLabel(_histogram.getMaxVal(whichPoint));
    drawString(minLabel,
               offsetXLabelPoint(x, (HistogramGeometryInfo) geom),
               geom.yaxis
               + geom.y_tickLength / 2 + geom.y_tickLength / 5,
               g);
    drawString(toLabel,
               offsetXLabelPoint(x, (HistogramGeometryInfo) geom),
               g.getFontMetrics().getHeight()
               + geom.yaxis
               + geom.y_tickLength / 2 + geom.y_tickLength / 5,
               g);
    drawString(maxLabel,
               offsetXLabelPoint(x, (HistogramGeometryInfo) geom),
               2 * g.getFontMetrics().getHeight()
               + geom.yaxis
               + geom.y_tickLength / 2 + geom.y_tickLength / 5,
               g);
  }

  protected void paintTickLine (Graphics g, int x, int whichPoint,
                                GeometryInfo geom) {
    // Draws a vertical tick at the bar centre, spanning half a tick length above and below the
    // axis.
    g.drawLine(offsetXLabelPoint(x, (HistogramGeometryInfo) geom),
               geom.yaxis - geom.y_tickLength / 2,
               offsetXLabelPoint(x, (HistogramGeometryInfo) geom),
               geom.yaxis + geom.y_tickLength / 2);
  }

  protected String pointName (int whichPoint) { return (new StringBuffer()).append(whichPoint).toString(); }

  protected int    pointWidth (GeometryInfo geom) {
    return ((HistogramGeometryInfo) geom).barWidth;
  }

  public void setPlotStats (boolean plotStats) {
    _plotStats = plotStats;
    repaint();
  }

  protected int valueToX (double value, GeometryInfo geom) {
    // Maps [min, max] onto [xaxis, xaxis + realwidth]: with xaxis 50, realwidth 400 and range 0 to
    // 10, the value 2.5 gives 150.
    return (int) (geom.xaxis + (((value - _histogram.getMin()) * geom.realwidth) /
                  (_histogram.getMax() - _histogram.getMin())));
  }

  protected int valueToY(double value, GeometryInfo geom) {
    // Screen y grows downward, so count 0 lands on yaxis and the largest bucket lands realheight
    // pixels above it.
    return (int) (geom.yaxis - ((value - 0) * geom.realheight) /
                  (_histogram.maxBucketSize() - 0));
  }

  protected String verticalLabel()  { return "Bucket population"; }

  /**
   * Returns the first bucket whose drawn bar contains the point, or -1 if none does. A zero-height
   * bar contains no point, so empty buckets are never returned.
   */
  public int whichBucket (Point p) {
    HistogramGeometryInfo geom =
      new HistogramGeometryInfo(this, _prefs, _histogram, getSize());
    // Bars are walked left to right from the axis origin, one bar width apart, matching paintBar's
    // layout.
    int x = geom.xaxis;
    for (int i = 0; i < _histogram.numBuckets(); i++) {
      Rectangle bar = new Rectangle(x,
                                    geom.yaxis - geom.barHeight(i),
                                    geom.barWidth,
                                    geom.barHeight(i));
      if (bar.contains(p)) return i;
      x += geom.barWidth;
    }
    return -1;
  }

  /**
   *
   * I want all the buckets whose bar height is within reach of
   * Rectangle r.
   *
   **/
  public IntegerVector whichBuckets (Rectangle r) {
    // Collects every bucket whose bar intersects r, in index order; the vector is empty when none
    // does.
    IntegerVector which = new IntegerVector();
    HistogramGeometryInfo geom =
      new HistogramGeometryInfo(this, _prefs, _histogram, getSize());
    int x = geom.xaxis;
    for (int i = 0; i < _histogram.numBuckets(); i++) {
      Rectangle bar = new Rectangle(x,
                                    geom.yaxis - geom.barHeight(i),
                                    geom.barWidth,
                                    geom.barHeight(i));
      if (bar.intersects(r)) which.addElement(i);
      x += geom.barWidth;
    }
    return which;
  }

  /**
   * The horizontal range is measured in bucket indices and the vertical range in counts from 0 to
   * the largest bucket.
   */
  protected int xMax () { return _histogram.numBuckets(); }
  protected int xMin () { return 0; }

  protected int xTickFudge (GeometryInfo geom) {
    // Half a bar width, which shifts ticks to bar centres as offsetXLabelPoint does.
    return pointWidth(geom) / 2;
  }

  protected int yMax () { return _histogram.maxBucketSize(); }
  protected int yMin () { return 0; }

  private void zoomIn (int whichBucket) {}

}
