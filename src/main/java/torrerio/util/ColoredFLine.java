package torrerio.util;

import java.awt.Color;

/**
 * ColoredFLine is just a convenience container for a line with a color.
 */
public class ColoredFLine
	extends FLine
{
	/**
	 * Stays null when the no-argument constructor is used.
	 */
	public Color _color;
	public ColoredFLine()
	{
	}
	public ColoredFLine(double x0, double y0, double x1, double y1, Color c)
	{
		super(x0, y0, x1, y1);
		_color = c;
	}
}
