package torrerio.util;

import java.awt.Color;

/**
 * Manages a mapping of float values in the range [0,1] to specific colors.
 */

public class LinearColorMap
{
	private static Color[] spectrum = new Color[64];
	public static Color color(float value)
	{
		int index;
		//Given a value in the range [0,1] we map it to a color starting
		//at blue, shifting the hue and raising the brightness as the
		//value grows. Values at or below zero map to black.
		if (value <= 0.0f) return Color.black;

		// The clamp keeps the index within 0..62, since 0.99*63 = 62.37.
		if (value > 0.99f) value = 0.99f;
		index = (int)(value * 63);	//index into the spectrum array
		// A color is cached per index, so nearby values share the color made from the first value
		// that reached it. Example: 0.5 maps to index 31.
		if (spectrum[index] != null)
			return spectrum[index];

		// The hue runs from 2/3 upward toward 1 as value grows, and the brightness runs from 0.75
		// toward 1.
		Color c = new Color( Color.HSBtoRGB(0.6666667f + value/3.0f, 1.0f, 0.75f + value/4.0f) ); 
		spectrum[index] = c;
		return c;
	}
}
