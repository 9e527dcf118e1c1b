/*
 * A Point2D.Double whose x and y can be set, shifted together and rounded to an integer
 * java.awt.Point; the copy constructor takes another DoublePoint's coordinates.
 */
package torrerio.views;

import java.awt.Point;
import java.awt.geom.Point2D;

/** A mutable point with double-precision coordinates, such as the scroll origin of a JCanvas. */
public class DoublePoint extends Point2D.Double {

    public DoublePoint() {
    }

    public DoublePoint(DoublePoint p) {
        super(p.x, p.y);
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void translate(double dx, double dy) {
        x += dx;
        y += dy;
    }

    /** Returns the nearest integer point. */
    public Point toPoint() {
        // Math.round rounds halves up, so (2.5, -2.5) becomes (3, -2).
        return new Point((int)Math.round(x), (int)Math.round(y));
    }
}
