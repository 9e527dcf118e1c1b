/*
 * Produces colors stepping linearly from a start color toward an end color, using the per-channel
 * start and gradient values held by TwoColorColorer. colorOfStep computes any step directly, while
 * next walks a private cursor one gradient at a time until reset puts it back at the start color.
 */
package torrerio.ui;

import java.awt.Color;

public class GradientColorer extends TwoColorColorer {
    private double current_r;
    private double current_g;
    private double current_b;

    private final Color _defaultStartColor;
    private final Color _defaultEndColor;

    public GradientColorer() {
        this(0);
    }

    public GradientColorer(int numSteps) {
        this(numSteps, Color.green, Color.blue);
    }

    /**
     * The colors passed here are also kept unchanged as the defaults returned by defaultStartColor
     * and defaultEndColor.
     */
    public GradientColorer(int numSteps, Color startColor, Color endColor) {
        super(numSteps, startColor, endColor);
        _defaultStartColor = startColor;
        _defaultEndColor = endColor;
        current_r = start_r;
        current_g = start_g;
        current_b = start_b;
    }

    public Color colorOfStep(int step) {
        return new Color((int)(start_r + step*gradient_r),
                         (int)(start_g + step*gradient_g),
                         (int)(start_b + step*gradient_b));
    }

    public Color defaultEndColor() {
        return _defaultEndColor;
    }

    public Color defaultStartColor() {
        return _defaultStartColor;
    }

    public Color next() {
        Color c = new Color((int) current_r, (int) current_g, (int) current_b);
        current_r += gradient_r;
        current_g += gradient_g;
        current_b += gradient_b;

        return c;
    }

    public void reset() {
        current_r = start_r;
        current_g = start_g;
        current_b = start_b;
    }

    public String toString() {
        return "by gradient";
    }
}
