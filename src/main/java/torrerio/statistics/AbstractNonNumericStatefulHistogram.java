package torrerio.statistics;

import torrerio.util.ValueNumberMap;

/**
 * Abstract superclass for all histograms that assign numbers to non-numeric objects in order to map
 * them to doubles in a consistent fashion. Subclasses should implement the getObjectValue() method, which
 * returns objects rather than doubles as in getValue(). The texts of these objects will be assigned a
 * number and getValue() will return the number, so objects shown alike share a bucket.
 * 
 * @see AbstractHistogram
 */
public abstract class AbstractNonNumericStatefulHistogram extends AbstractStatefulHistogram implements NamedHistogram {
	/**
	 * Gives each object's text a number; getValue() returns that number and name() looks the text
	 * up from it.
	 */
	private ValueNumberMap _vn = new ValueNumberMap();

	public void delayedInit() {
		super.delayedInit();
		// Runs after super.delayedInit() has called getValue() for every value, so _vn then knows
		// every distinct object and gets one bucket for each.
		rebucket(_vn.numNumbers());
	}

	/**
	 * Get the n-th object for the histogram.
	 * 
	 * @param n
	 *                  the index of the object
	 * @return the n-th object in the raw data.
	 */
	abstract public Object getObjectValue(int n);

	/**
	 * Returns the value at the specified index in the raw data.
	 * 
	 * @param n
	 *          The index of the desired object.
	 * @return The value at the specified index.
	 */
	public double getValue(int n) {
		return _vn.getValueNumber(getObjectValue(n).toString());
	}

	/**
	 * Returns the name of the specified bucket. This implementation uses the
	 * object text whose number was assigned to the bucket to name that bucket.
	 * Override this to provide something other than that.
	 *
	 * @return A string representing the object associated with the bucket.
	 */
	public String name(int n) {
		// The bucket index is used directly as the object's number.
		return _vn.getObject(n).toString();
	}
}
