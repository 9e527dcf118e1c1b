package torrerio.statistics;

/**
 * A StatefulHistogram is one which does not simply generate itself completely in one constructor, but
 * can fetch its raw values again through getValue(), so that it can be rebucketed on request.
 * 
 * @see AbstractHistogram
 */
public abstract class AbstractStatefulHistogram extends AbstractHistogram implements StatefulHistogram {
	/**
	 * The no-argument constructor. Do a delayedInit() after calling this.
	 */
	protected AbstractStatefulHistogram() {
	}

	/**
	 * Create a histogram from the given raw data and store it for future use (e.g. re-bucketing).
	 */
	public AbstractStatefulHistogram(int numBuckets, int numValues, double minValue, double maxValue) {
		super(numBuckets, numValues, minValue, maxValue);
		// Runs inside the constructor, so a subclass's getValue() is called before that subclass's
		// own constructor body and field initializers have run.
		for (int i = 0; i < numValues; i++)
			super.add(getValue(i));
	}

	/**
	 * Do any delayed initialization.
	 */
	public void delayedInit() {
		// The count comes from totalPopulation(), so values must already have been added. It is
		// read before setup(), which resets the count of values in the buckets. The first pass
		// only finds the range for setup().
		int population = totalPopulation();
		SetStatistics s = new SetStatistics();
		for (int i = 0; i < population; i++)
			s.add(getValue(i));
		setup(defaultNumBuckets(), population, s.min(), s.max());
		for (int i = 0; i < population; i++)
			super.add(getValue(i));
	}

	/**
	 * Rebucket the histogram by dividing the range of values into numBuckets
	 * different buckets.
	 */
	public void rebucket(int numBuckets) {
		// Keeps the current minimum and maximum, changing only the number of buckets.
		rebucketWithThreshold(numBuckets, getMin());
	}

	/**
	 * Rebucket the histogram by dividing the range of values into numBuckets
	 * different buckets. Values outside the given range will be ignored.
	 * 
	 * @param numBuckets
	 *                   the new # of buckets
	 * @param min
	 *                   the new minimum value
	 * @param max
	 *                   the new maximum value
	 */
	public void rebucketWithMinAndMax(int numBuckets, double min, double max) {
		// All the raw values, not only those a previous range kept.
		int population = totalPopulation();
		setup(numBuckets, _numValues, min, max);
		for (int i = 0; i < population; i++) {
			double value = getValue(i);
			// Both bounds are inclusive. A value equal to max goes to the extra bucket, which is
			// counted with the last one.
			if (value >= min && value <= max)
				super.add(value);
		}
	}

	/**
	 * Rebucket the histogram by dividing the range of values into numBuckets
	 * different buckets. The lower limit of the range is set to the threshold
	 * value and the upper limit stays at the old maximum; values below the
	 * threshold are ignored.
	 *
	 * @param numBuckets
	 *                   the new # of buckets
	 * @param threshold
	 *                   the new minimum value
	 */
	public void rebucketWithThreshold(int numBuckets, double threshold) {
		rebucketWithMinAndMax(numBuckets, threshold, getMax());
	}

	/**
	 * Zooming in on a single bucket is not supported here; this histogram itself
	 * is returned.
	 *
	 * @param whichBucket
	 *                    the (0-relative) index of the bucket to be zoomed in on
	 * @return this histogram
	 */
	public StatefulHistogram zoomIn(int whichBucket) {
		return this;
	}
}
