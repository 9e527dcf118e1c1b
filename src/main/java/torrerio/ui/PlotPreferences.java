/*
 * Holds drawing options for a plot: tick length, axis cushions, bar colours and whether bars get
 * an outline, all fixed at these defaults, plus a vertical log flag, the only value with a setter.
 */
package torrerio.ui;

import java.awt.Color;

public class PlotPreferences {

    private double _tickLength = .015;
//Cushion between points and axes in fractions of the full dimension
    private double _horizontal_axis_cushion = .11;
    private double _vertical_axis_cushion = .03;
    private boolean _paintBarOutline = true;
    private Color _barColor = Color.orange;
    /**
     * RGB green used for highlighted bars.
     */
    private Color _barHighlightColor = new Color(0, 200, 40);
    private Color _barOutlineColor = Color.black;
    /**
     * Set through PlotCanvas.setVerticalLog, which repaints the canvas after the change.
     */
    private boolean _verticalLog = false;

    public Color barColor() {
        return _barColor;
    }

    public Color barHighlightColor() {
        return _barHighlightColor;
    }

    public Color barOutlineColor() {
        return _barOutlineColor;
    }

    public double horizontal_axis_cushion() {
        return _horizontal_axis_cushion;
    }

    public boolean paintBarOutline() {
        return _paintBarOutline;
    }

//Set preferences
    public void setVerticalLog(boolean verticalLog) {
        _verticalLog = verticalLog;
    }

    public double tickLength() {
        return _tickLength;
    }

    public double vertical_axis_cushion() {
        return _vertical_axis_cushion;
    }

//Return preferences
    public boolean verticalLog() {
        return _verticalLog;
    }

}
