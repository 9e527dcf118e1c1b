package torrerio.mapping;

import java.util.StringTokenizer;

class ControlPoint {
	public float x,y;

	public ControlPoint(float dataValue, float colorComponentValue) {
		x = dataValue;
		y = colorComponentValue;
	}

	/**
	 * Reads two whitespace-separated numbers: a data value, rescaled into 0..1 against the data
	 * range (for example, 15 in the range 10..20 becomes 0.5), and a color component, already in
	 * 0..1.
	 */
	public ControlPoint(String line,float dataMin,float dataMax) throws NumberFormatException {
		StringTokenizer tokenizer;

		tokenizer = new StringTokenizer(line);
		x = Float.valueOf(tokenizer.nextToken()).floatValue();
		x = scale(x,dataMin,dataMax);
		y = Float.valueOf(tokenizer.nextToken()).floatValue();
	}

	private float scale(float value,float min,float max) {
		// A range of exactly 0..1 needs no rescaling, so the value is returned unchanged.
		if (min == 0.0 && max == 1.0) {
			return value;
		}
		return (value - min) / (max - min);
	}
}
