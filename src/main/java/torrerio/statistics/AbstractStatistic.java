package torrerio.statistics;

import java.text.NumberFormat;

/**
 * All statistics classes extend this class. Measurements are added with add() and
 * reset with clear().
 * The following statistical queries are provided:
 * <ul>
 * <li><b>total()</b> - the sum of all the measurements.
 * <li><b>totalOfSquares()</b> - the sum of the squares of all the measurements.
 * <li><b>num()</b> - the total number of measurements.
 * <li><b>max()</b> - the maximum of all the measurements.
 * <li><b>min()</b> - the minimum of all the measurements.
 * </ul>
 * The following are well-known vanilla statistical computations based on previous measurements:
 * <ul>
 * <li><b>mean()</b> - the arithmetic mean (average) of all the measurements.
 * <li><b>meanOfSquares()</b> - the arithmetic mean (average) of the squares of all the measurements.
 * <li><b>SD()</b> - the standard deviation of all the measurements.
 * <li><b>variance()</b> - the variance of all the measurements.
 * </ul>
 *
 * Finally, here is a method which operates on measurements, but needs access to data from a Statistic:
 * <ul>
 * <li><b>deviationFromMean(Statistic, double)</b> - the number of standard deviations the argument is away from the
 * mean of the given Statistic
 * </ul>
 */

public abstract class AbstractStatistic extends Number implements Statistic, Tableable {
	protected int _num;
	protected double _min;
	protected double _max;
	protected double _total;
	protected double _totalOfSquares;
	/**
	 * True until the first add(), which then sets both min and max. An empty statistic reports 0
	 * for min and max.
	 */
	protected boolean _first;
	/**
	 * One formatter shared by all instances, using the default locale and at most two fraction
	 * digits, so 3.14159 prints as "3.14".
	 */
	private static final NumberFormat _nf = NumberFormat.getInstance();
	static {
		_nf.setMaximumFractionDigits(2);
	}
	
	public AbstractStatistic() {
		_first = true;
		_num = 0;
		_min = 0;
		_max = 0;
		_total = 0;
		_totalOfSquares = 0;
	}

	/**
	 * Create a new AbstractStatistic from an existing one.
	 */
	public AbstractStatistic(AbstractStatistic t) {
		// _first is copied directly so that a copy of an empty statistic still takes its min and
		// max from the next add().
		_first = t._first;
		_num = t.num();
		_min = t.min();
		_max = t.max();
		_total = t.total();
		_totalOfSquares = t.totalOfSquares();
	}

	public void add(double value) {
		_num++;
		if (_first == true) {
			_first = false;
			_max = value;
			_min = value;
		} else {
			if (value > _max)
				_max = value;
			if (value < _min)
				_min = value;
		}
		_total += value;
		_totalOfSquares += (value * value);
	}

	protected void clear() {
		_first = true;
		_num = 0;
		_min = 0;
		_max = 0;
		_total = 0;
		_totalOfSquares = 0;
	}

	/**
	 * Combine stats from other AbstractStatistic objects.
	 */
	public void combine(AbstractStatistic[] s) {
		// Replaces this object's totals rather than adding to them. An empty array leaves
		// everything unchanged.
		if (s.length > 0) {
			_first = s[0]._first;
			_num = s[0].num();
			_min = s[0].min();
			_max = s[0].max();
			_total = s[0].total();
			_totalOfSquares = s[0].totalOfSquares();
			for (int i = 1; i < s.length; i++) {
				if (!s[i]._first) {
					if (_first || s[i]._min < min())
						_min = s[i].min();
					if (_first || s[i]._max > max())
						_max = s[i].max();
					_first = false;
				}
				_num += s[i].num();
				_total += s[i].total();
				_totalOfSquares += s[i].totalOfSquares();
			}
		}
	}

	/**
	 * Returns "Mean", the default header name for this Statistic. This usually applies to Statistic's (most statistic
	 * classes) which return a mean value from the defaultValue() method, as this class does.
	 */
	public String defaultPrintHeaderName() {
		return "Mean";
	}

	/**
	 * Return the mean value of the measurements taken.
	 *
	 * @return mean
	 */
	public double defaultValue() {
		return mean();
	}

	/**
	 * Returns the number of standard deviations the argument is from the mean of the given Statistic
	 *
	 * @param st
	 *            the Statistic to compare against
	 * @param rating
	 *            the measurement to compare to the Statistic
	 * @return the number of standard deviations <code>rating</code> is away
	 *         from the mean of the given Statistic.
	 */
	public static double deviationFromMean(Statistic st, double rating) {
		// If SD is 0, the result is NaN or an infinity. With mean 10, SD 2 and rating 14, the
		// result is 2.
		return (rating - st.mean()) / st.SD();
	}

	/**
	 * All Number conversions go through defaultValue(), so a subclass that overrides it changes
	 * them all. intValue() and longValue() truncate.
	 */
	public double doubleValue() {
		return defaultValue();
	}

	public float floatValue() {
		return (float) defaultValue();
	}


	/**
	 * Returns the string representation of a double. Subclasses can override this to provide a different format.
	 */
	protected String formatDouble(double d) {
		return _nf.format(d);
	}

	public int intValue() {
		return (int) defaultValue();
	}

	public long longValue() {
		return (long) defaultValue();
	}

	public double max() {
		return _max;
	}

	public double mean() {
		// An empty statistic reports a mean of 0 rather than NaN.
		if (_num == 0) {
			return 0;
		} else {
			return _total / (double) _num;
		}
	}

	protected double meanOfSquares() {
		if (_num == 0)
			return 0;
		return _totalOfSquares / (double) _num;
	}

	public double min() {
		return _min;
	}

	public int num() {
		return _num;
	}

	public double SD() {
		return Math.sqrt(variance());
	}

	public String toString() {
		return formatDouble(defaultValue());
	}

	protected double total() {
		return _total;
	}

	protected double totalOfSquares() {
		return _totalOfSquares;
	}

	public double variance() {
		// Population variance, dividing by n. For {1, 3}: the mean of squares is 5 and the mean is
		// 2, giving 5 - 4 = 1.
		return Math.max(0, meanOfSquares() - (mean() * mean()));
	}
}
