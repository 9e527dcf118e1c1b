/*
 * Labels each bucket's tick with its name from a NamedHistogram instead of a numeric range,
 * reusing all of HistogramPanel's bar drawing.
 */
package torrerio.ui.histogram;

import java.awt.Graphics;

import torrerio.statistics.NamedHistogram;
import torrerio.ui.GeometryInfo;

public class NonNumericHistogramPanel extends HistogramPanel {

  public NonNumericHistogramPanel(NamedHistogram histogram,
                                  String message,
                                  String horizontalLabel) {
    super(histogram, message, horizontalLabel);
  }

  protected void paintTickLabel (Graphics g, int x, int whichPoint,
                                 GeometryInfo geom) {
    // The cast holds because the constructor accepts only a NamedHistogram; the name sits where
    // the first numeric label line would.
    drawString(((NamedHistogram) _histogram).name(whichPoint),
               offsetXLabelPoint(x, (HistogramGeometryInfo) geom),
               geom.yaxis
               + geom.y_tickLength / 2 + geom.y_tickLength / 5,
               g);
  }

}
