package torrerio.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * Frames a component in a sunken- or raised-looking frame.  This is
 * easy to implement, since we just set paint colors.
 */

public class ShadowFramer extends Panel {
    /**
     * Any relief other than INSET or OUTSET, NONE included, is painted solid black.
     */
    public static final int INSET  = 0;
    public static final int OUTSET = 1;
    public static final int NONE   = 2;

    private int _thickness;
    private int _relief;

    /**
     * Frame the component with the given relief, 1 pixel thick.
     */
    public ShadowFramer(Component c, int relief) {
	this(c, relief, 1);
    }
    public ShadowFramer(Component c, int relief, int thickness) {
	super(new BorderLayout());
	_thickness = thickness;
	_relief = relief;
	add("Center", c);
    }
    /**
     * Insets equal to the thickness keep the child inside the border that paint draws.
     */
    public Insets getInsets() {
	return new Insets(_thickness, _thickness, _thickness, _thickness);
    }
    public void paint(Graphics g) {
	Color aboveLeft;
	Color belowRight;

	// Set the shadow colors.
	if (_relief == INSET) {
	    aboveLeft = Color.darkGray;
	    belowRight = Color.white;
	}
	else if (_relief == OUTSET) {
	    aboveLeft = Color.white;
	    belowRight = Color.darkGray;
	}
	else
	    aboveLeft = belowRight = Color.black;

	Dimension s = getSize();

	// Top
	g.setColor(aboveLeft);
	// The bottom and right edges are drawn last and overwrite the corners. With thickness 1 on a
	// 100x50 panel, the top-right pixel (99,0) and bottom-left pixel (0,49) get belowRight.
	g.fillRect(0, 0, s.width, _thickness);    

	// Left
	g.fillRect(0, 0, _thickness, s.height);

	// Bottom
	g.setColor(belowRight);
	g.fillRect(0, s.height - _thickness, s.width, _thickness);
	// Right
	g.fillRect(s.width - _thickness, 0, _thickness, s.height);
    }
}
