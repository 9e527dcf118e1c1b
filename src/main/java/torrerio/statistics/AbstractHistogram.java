package torrerio.statistics;

/**
 * Abstract superclass of all histogram classes. Values are sorted into a fixed
 * number of equally wide buckets between a minimum and a maximum value, while
 * the usual set statistics are kept for all added values.
 * 
 * @see AbstractStatistic
 */
public abstract class AbstractHistogram extends SetStatistics implements Histogram {
	protected int[] _buckets;

	protected int _numBuckets;

	protected int _numValues;

	protected int _maxBucketSize;

	protected double _minValue;

	protected double _maxValue;

	protected double _bucketWidth;

	protected int _totalPopulation;

	/**
	 * For default constructor, do setup() later, probably in delayedInit().
	 */
	protected AbstractHistogram() {

	}

	/**
	 * Create a histogram from the given raw data. numBuckets + 1 buckets are
	 * actually made internally.
	 *
	 * @param numBuckets
	 *                   the # of desired buckets
	 * @param numValues
	 *                   the number of values expected internally
	 * @param minValue
	 *                   the minimum value expected
	 * @param maxValue
	 *                   the maximum value expected
	 */
	public AbstractHistogram(int numBuckets, int numValues, double minValue, double maxValue) {
		setup(numBuckets, numValues, minValue, maxValue);
	}

	/**
	 * Add the specified value to the correct bucket.
	 * 
	 * @param value
	 *                   The observation to add.
	 */
	public void add(double value) {
		// A value equal to _maxValue lands in the extra bucket at index _numBuckets. With min 0,
		// max 10 and 5 buckets (width 2), 10 maps to index 5. Values must lie within [min, max],
		// or the index falls outside _buckets.
		_buckets[whichBucket(value)]++;
		_totalPopulation++;
		// Read through size() so the last bucket and the extra bucket count as one when tracking
		// the largest.
		_maxBucketSize = Math.max(size(whichBucket(value)), _maxBucketSize);
		super.add(value);
	}

	/**
	 * Calculate statistics about the buckets in this histogram (i.e. numbers of
	 * values in each bucket).
	 * 
	 * @return a SetStatistics object containing a measure of the number of elements
	 *         in the buckets of the histogram
	 */
	public Statistic bucketStats() {
		return new SetStatistics(_buckets);
	}

	/**
	 * Clear all the values in this histogram and empty all of its buckets.
	 */
	public void clear() {
		super.clear();
		// Runs to numBuckets() + 1 so the extra bucket is emptied too. Only the counts and the
		// inherited statistics are reset here; setup() resets the population and the
		// largest-bucket size.
		for (int i = 0; i < numBuckets() + 1; i++)
			_buckets[i] = 0;
	}

	/**
	 * Return the default number of buckets that a subclass will use when creating a
	 * histogram dynamically.
	 */
	public int defaultNumBuckets() {
		return 10;
	}

	/**
	 * Return the width of any one bucket in the histogram.
	 */
	public double getBucketWidth() {
		return _bucketWidth;
	}

	/**
	 * Return the maximum value in the histogram.
	 */
	public double getMax() {
		return _maxValue;
	}

	/**
	 * Return the maximum value that would fit into a bucket.
	 * 
	 * @param whichBucket
	 *                    the (zero-relative) index of the bucket in question
	 * @return the maximum allowed value for the bucket
	 */
	public double getMaxVal(int whichBucket) {
		// The last bucket's upper bound is _maxValue itself rather than width * numBuckets + min,
		// so it matches the max even when the width was forced to 1 or the product rounds.
		if (whichBucket == numBuckets() - 1)
			return _maxValue;
		return getBucketWidth() * (whichBucket + 1) + _minValue;
	}

	/**
	 * Return the minimum value in the histogram.
	 */
	public double getMin() {
		return _minValue;
	}

	/**
	 * Return the minimum value that would fit into a bucket.
	 * 
	 * @param whichBucket
	 *                    the (zero-relative) index of the bucket in question
	 * @return the minimum allowed value for the bucket
	 */
	public double getMinVal(int whichBucket) {
		if (whichBucket == 0)
			return _minValue;
		return getBucketWidth() * whichBucket + _minValue;
	}

	/**
	 * Get the maximum size of any bucket.
	 * 
	 * @return the size of the largest bucket
	 */
	public int maxBucketSize() {
		return _maxBucketSize;
	}

	/**
	 * Get the number of buckets in this histogram.
	 */
	public int numBuckets() {
		return _numBuckets;
	}

	/**
	 * Setup a histogram by calculating its internals given an expected minimum,
	 * maximum, and a number of buckets. Note that this method is distinct from the
	 * constructor so that we can have a setup() method in subclasses whose
	 * constructors are different from this one.
	 * 
	 * @param numBuckets
	 *                   the desired number of buckets
	 * @param numValues
	 *                   the expected number of values that will be hashed into this
	 *                   histogram's buckets
	 * @param minValue
	 *                   the expected minimum value
	 * @param maxValue
	 *                   the expected maximum value
	 */
	protected void setup(int numBuckets, int numValues, double minValue, double maxValue) {
		// A reversed range is reported and replaced by [min, min + 1] instead of failing.
		if (minValue > maxValue) {
			System.err.println("You can't create a histogram with min value=" + minValue + " and max value="
					+ maxValue);
			maxValue = minValue + 1;
		}
		_numValues = numValues;
		_minValue = minValue;
		_maxValue = maxValue;
		_numBuckets = numBuckets;
		_maxBucketSize = 0;
		// For example, min 0, max 10 and 4 buckets give a width of 2.5.
		_bucketWidth = (_maxValue - _minValue) / _numBuckets;
		_totalPopulation = 0;
		// Happens when min equals max. Width 1 keeps whichBucket() from dividing by zero, and
		// every value at min then goes to bucket 0.
		if (_bucketWidth == 0.0) {
			System.out.println("Doh! Bucket size is zero. Range (" + (_maxValue - _minValue)
					+ ") is probably too small for the number of buckets (" + _numBuckets + ")");
			_bucketWidth = 1;
		}
		// One slot more than numBuckets, for values equal to _maxValue.
		_buckets = new int[_numBuckets + 1];
		// setup() is reused for rebucketing, so the inherited statistics must be reset along with
		// the buckets.
		clear();
	}

	/**
	 * Returns the size of a bucket in the histogram. The last bucket and the extra
	 * internal bucket are counted together.
	 * 
	 * @param whichBucket
	 *                    (0-relative) number of the bucket desired
	 */
	public int size(int whichBucket) {
		// The last real bucket and the extra bucket both report their combined count.
		if (whichBucket == (numBuckets() - 1))
			return (_buckets[whichBucket] + _buckets[whichBucket + 1]);
		else if (whichBucket == numBuckets())
			return (_buckets[whichBucket] + _buckets[whichBucket - 1]);
		else
			return _buckets[whichBucket];
	}

	/**
	 * Return a string description.
	 */
	public String toString() {
		return "numBuckets=" + numBuckets() + " bucketWidth=" + _bucketWidth;
	}

	/**
	 * Return the total population of this histogram; that is, the total # of values
	 * which have been hashed into its buckets since it was last set up.
	 */
	public int totalPopulation() {
		return _totalPopulation;
	}

	/**
	 * Map a double value into a bucket index.
	 */
	protected int whichBucket(double value) {
		// The cast truncates toward zero. With min 0 and width 2.5, the value 4.9 goes to bucket
		// 1.
		return (int) ((value - _minValue) / _bucketWidth);
	}
}
