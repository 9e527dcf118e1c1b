package torrerio.ui;

import java.awt.Dimension;
import java.awt.Insets;
import java.text.NumberFormat;

import torrerio.util.Divisors;
import torrerio.util.IntegerVector;

/**
 * This class is responsible for the layout of the geometry of the plot.
 *
 * Within the provided insets, the layout leaves the provided horizontal
 * and vertical axis cushions at the left and bottom.
 */
public class GeometryInfo extends BaseGeometryInfo {

    public final int xaxis, yaxis;
    public final int realwidth, realheight;
    public final int x_tickLength, y_tickLength;
    public final int numVerticalTicks, numHorizontalTicks;

    public final double A, B;

    private final double _scale;
    private final PlotPreferences _prefs;

    private final NumberFormat _vertical_nf = NumberFormat.getInstance();
    private final NumberFormat _horizontal_nf;

    public GeometryInfo(Insets insets,
                        PlotPreferences prefs,
                        Dimension canvasSize,
                        int numX,
                        int xMin, int xMax,
                        int yRange) {

        super(insets, canvasSize);

        _vertical_nf.setMaximumFractionDigits(2);

        _horizontal_nf = NumberFormat.getInstance();
        _horizontal_nf.setMaximumFractionDigits(3);

        _prefs = prefs;

        // Both axes sit inside the insets. yaxis counts from the top, so the vertical cushion is
        // taken off the bottom.
        xaxis = (int)(size.width*_prefs.vertical_axis_cushion()) + insets.left;
        yaxis = size.height - (int)(size.height*_prefs.horizontal_axis_cushion()) - insets.bottom;

        realwidth = xmax - xaxis;
        realheight = yaxis - ymax;

        // Horizontal pixel = A + B*x, so xMin maps to xaxis and xMax to xmax. Example: realwidth
        // 400, xMin 0, xMax 100 gives B = 4 and A = xaxis. xMax must differ from xMin.
        B = ((double)realwidth)/(xMax - xMin);
        A = xaxis - xMin*B;

        // Example: realwidth 450 allows 5 ticks, never more than numX.
        int maxHTicks = realwidth/90; // one tick every 90 pixels or so
        numHorizontalTicks = Math.min(maxHTicks, numX);

        // compute the ytick stuff.
        IntegerVector divisors = Divisors.factorize(yRange);
        while (divisors.size() == 1) {
            divisors = Divisors.factorize(yRange + 1);
        }

        int maxVTicks = 15;
        // Aim for one tick per unit of yRange, but at most 15.
        int desiredNumVerticalTicks = Math.min(maxVTicks, yRange);

        int minDelta = Math.abs((yRange/divisors.elementAt(0)-desiredNumVerticalTicks));
        int nvt = yRange/divisors.elementAt(0);

        // Pick the tick count yRange/d closest to the desired count. On a tie the earlier divisor
        // is kept.
        for (int i=1;i<divisors.size();i++) {
            int delta = Math.abs((yRange/divisors.elementAt(i)-desiredNumVerticalTicks));
            if (delta < minDelta) {
                minDelta = delta;
                nvt = yRange/divisors.elementAt(i);
            }
        }

        numVerticalTicks = Math.min(maxVTicks, nvt);


        x_tickLength = (int)(_prefs.tickLength()*size.width);
        y_tickLength = (int)(_prefs.tickLength()*size.height);

        // yRange must be positive, and above 1 in log mode, or the scale divides by zero. Linear
        // example: realheight 300 and yRange 100 give 3 pixels per unit.
        if (_prefs.verticalLog())
            _scale = 1.0*realheight/ Math.log(yRange);
        else
            _scale = 1.0*realheight/yRange;
    }

    public String formatHorizontalTickLabel(double val) {
        return _horizontal_nf.format(val);
    }

    /**
     * Returns the height (in pixels) of the value <code>yValue</code>.
     */
    public int height(double yValue) {
        // Log mode uses ln(1 + y), so a value of 0 maps to height 0.
        if (_prefs.verticalLog())
            return (int)(_scale * Math.log(1+ yValue));
        else
            return (int)(_scale * yValue);
    }

    /**
     * Returns the height (in pixels) of the value <code>yValue</code>.
     */
    public int height(int yValue) {
        return height((double)yValue);
    }

    /**
     * Returns a String representation of the vertical tick label for the
     * given <code>yValue</code>.
     */
    public String verticalTickLabel(int yValue) {
        // In log mode the label shows ln(1 + y), not y itself, to two decimals.
        if (_prefs.verticalLog()) {
            return _vertical_nf.format(Math.log(1+yValue));
        } else {
            return _vertical_nf.format(yValue);
        }
    }
}
