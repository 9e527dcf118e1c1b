package torrerio.ui;

import java.awt.Color;

/** A TemperatureColorer generates one shade of color for each value provided
 * in a list of values specified at construction time.
 * 
 * Cold colors (default blue) are used for low values, hot colors (default red)
 * for high values.
 */
public class TemperatureColorer extends TwoColorColorer {

	//============================================================================
	// Field ivars

	private final double _minValue;
	private final double _maxValue;
	private final Color _defaultStartColor;
	private final Color _defaultEndColor;

	private int _index;
	private final double[] _values;

	//============================================================================
	// Creation

	public TemperatureColorer() {
		// There is no value list, so next and colorOfStep throw NullPointerException on this
		// instance.
		this(null, 0.0, 0.0);
	}

	public TemperatureColorer(double[] values, double minValue, double maxValue) {
		this(values, Color.blue, Color.red, minValue, maxValue);
	}

	/** 
	 * Arguments:
	 *	values - the values for which this generator will generate colors
	 * 	start - starting color
	 * 	end - ending color
	 *	minValue - lowest value
	 *	maxValue - highest value
	 */
	public TemperatureColorer(double[] values, Color start, Color end, double minValue, double maxValue) {
		super(50, start, end);
		_defaultStartColor = start;
		_defaultEndColor = end;

		_minValue = minValue;
		_maxValue = maxValue;
		_values = values;
		_index = 0;
	}
	
	/** Return a heat color for the given value between 0 and numSteps-1. */
	public static Color color(int numSteps, double value) {
		System.err.println("YOYO: " + TemperatureColorer.color(numSteps, value, 0.0, numSteps-1));
		return TemperatureColorer.color(numSteps, value, 0.0, numSteps-1);
	}
	/** Return a heat color from light gray (cold) to dark gray (hot) for the given value between minValue and maxValue. */
	public static Color color(int numSteps, double value, double minValue, double maxValue) {
		return color(numSteps, value, Color.lightGray, Color.darkGray, minValue, maxValue);
	}
    
    /** Return a heat color from "start" (cold) to "end" (hot) for the given value between 0 and numSteps-1. */
	public static Color color(int numSteps, double value, Color start, Color end) {
		return color(numSteps, value, start, end, 0.0, numSteps-1);
	}
    /** Return a heat color from "start" (cold) to "end" (hot) for the given value between minValue and maxValue.
     */
	public static Color color(int numSteps, double value, Color start, Color end, double minValue, double maxValue) {
		int start_r = start.getRed(), start_g = start.getGreen(), start_b = start.getBlue();
		int end_r = end.getRed(), end_g = end.getGreen(), end_b = end.getBlue();
		double gradient_r = ((double)(end_r - start_r)) / (double)numSteps;
		double gradient_g = ((double)(end_g - start_g)) / (double)numSteps;
		double gradient_b = ((double)(end_b - start_b)) / (double)numSteps;
		
		// A value above maxValue wraps around. A value equal to maxValue keeps the end
		// color.
		if (value > maxValue) value = value % maxValue;
		
		// Example: numSteps 10, minValue 0, maxValue 9, value 4.5 gives steps 5. From lightGray
		// (192) to darkGray (64) the gradient is -12.8, so each channel is -64 + 192 = 128. A
		// value below minValue can push a channel outside 0..255, and the Color constructor then
		// throws IllegalArgumentException.
		double steps = (double)numSteps * (value - minValue) / (maxValue - minValue);
		return new Color((int)(gradient_r * steps) + start_r, (int)(gradient_g * steps) + start_g, (int)(gradient_b * steps) + start_b);
	}
	
	/** Return a heat color for the given value between 0 and numSteps-1. */
	public static Color color(int numSteps, int value) {
		return TemperatureColorer.color(numSteps, (double) value);
	}

	/** Return a heat color for the specified step */
	@Override
    public Color colorOfStep(int step) {
		// The step indexes _values, so it must lie within 0.._values.length-1.
		double stepValue = _values[step];
		double steps = (double)_numSteps * (stepValue - _minValue) / (_maxValue - _minValue);
		return new Color((int)(gradient_r * steps) + start_r, (int)(gradient_g * steps) + start_g, (int)(gradient_b * steps) + start_b);
	}

	/**
	 * Answer the current default end color.
	 */
	public Color defaultEndColor() {
		return _defaultEndColor;
	}

	/**
	 * Answer the current default start color.
	 */
	public Color defaultStartColor() {
		return _defaultStartColor;
	}

	//============================================================================
	// Colors

	@Override
    public Color next() {
		// Each call advances _index. After _values.length calls, the next call throws
		// ArrayIndexOutOfBoundsException until reset is called.
		double next = _values[_index++];
		double steps = (double)_numSteps * (next - _minValue) / (_maxValue - _minValue);
		return new Color((int)(gradient_r * steps) + start_r, (int)(gradient_g * steps) + start_g, (int)(gradient_b * steps) + start_b);
	}

	@Override
    public void reset() {
		// Rewinds so that next starts again at the first value.
		_index = 0;
	}

	//============================================================================
	// Debugging

	@Override
    public String toString() {
		return "by temperature";
	}
}
