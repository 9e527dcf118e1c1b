package torrerio.util;

/**
 * FLine is just a convenience container for a line with double-precision end points.
 */
public class FLine
{
	public double _x0, _y0, _x1, _y1;

	public FLine()
	{
	}
	public FLine(double x0, double y0, double x1, double y1)
	{
		_x0 = x0;
		_y0 = y0;
		_x1 = x1;
		_y1 = y1;
	}
}
