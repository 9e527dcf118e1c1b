/*
 * Holds one zoom state: an origin point plus separate x and y scale factors. The origin is passed
 * through new DoublePoint both when stored and when returned.
 */
package torrerio.views;

/** Class to store a complete zoom configuration of the view */
public class ZoomConfig {
    private DoublePoint _origin;
    private double _xscale;
    private double _yscale;

    public ZoomConfig(DoublePoint pOrigin, double pXScale, double pYScale) {
        _origin = new DoublePoint(pOrigin);
        _xscale = pXScale;
        _yscale = pYScale;
    }

    public DoublePoint getOrigin() {
        return new DoublePoint(_origin);
    }

    public double getXScale() {
        return _xscale;
    }

    public double getYScale() {
        return _yscale;
    }

}
