/*
 * Colors a value through its Classification bucket and ColorScheme, and holds the legend title,
 * shape and description. The two color methods hand off to each other. A categorical
 * classification boxes a long into a Long and buckets the object; a quantitative one turns a
 * Number into its long and buckets that. Any other classification, or none, ends at the scheme's
 * unknown color, without looping between the two methods.
 */
package torrerio.mapping;

import java.awt.Color;
import java.io.Serializable;

import torrerio.data.CategoricalClassification;
import torrerio.data.Classification;
import torrerio.data.QuantitativeClassification;

/**
 * Maps data values to colors: a Classification puts a value in a bucket and a
 * ColorScheme gives the bucket its color. The title and shape (0 = rectangle,
 * 1 = line) are what a legend shows.
 */
public class Mapping implements Serializable {
	protected Classification _classification;
	protected ColorScheme _colorScheme;
	protected String _title;
	protected int _shape;
	protected String _description;

	/**
	 * Every field stays null and the shape stays 0 until a setter is called.
	 */
	public Mapping() {
	}

	public Mapping(Classification classification, ColorScheme colorScheme, String title, int shape) {
		_classification = classification;
		_colorScheme = colorScheme;
		_title = title;
		_shape = shape;
	}

	public Classification classification() {
		return _classification;
	}

	/**
	 * A categorical classification buckets the value itself; a quantitative one
	 * buckets a Number's long value. Anything else gets the unknown color.
	 */
	public Color color(Object value) {
		if (_classification instanceof CategoricalClassification) {
			int bucket = ((CategoricalClassification)_classification).bucket(value);
			// The bucket count is passed along so the scheme can spread its colors over all the
			// buckets.
			return _colorScheme.color(bucket, _classification.numBuckets());
		}
		if (value instanceof Number && _classification instanceof QuantitativeClassification) {
			// longValue truncates, so 2.9 is bucketed as 2.
			return color(((Number)value).longValue());
		}
		return _colorScheme.unknown();
	}

	public Color color(long value) {
		if (_classification instanceof QuantitativeClassification) {
			int bucket = ((QuantitativeClassification)_classification).bucket(value);
			return _colorScheme.color(bucket, _classification.numBuckets());
		}
		// Boxing lets a categorical classification bucket the number as an object.
		return color(new Long(value));
	}

	public ColorScheme colorScheme() {
		return _colorScheme;
	}

	public String description() {
		return _description;
	}

	public void setClassification(Classification classification) {
		_classification = classification;
	}

	public void setColorScheme(ColorScheme colorScheme) {
		_colorScheme = colorScheme;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public void setShape(int shape) {
		_shape = shape;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public int shape() {
		return _shape;
	}

	public String title() {
		return _title;
	}
}
