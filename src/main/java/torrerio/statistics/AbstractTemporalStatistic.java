package torrerio.statistics;

import java.util.Enumeration;
import java.util.Hashtable;

import torrerio.util.IntegerEnumeration;
import torrerio.util.IntegerVector;

/**
 * Statistics for temporally organized sets of values.
 * <p>
 * The Finality of a set is a measure of how constant the set was:
 * (N - (# of unique values)) / (N - 1) where N is the # of elements in the set.
 * <p>
 * The Distance of a set is a measure of how repetitive the set was. The
 * distances between repetitions of the values are summed up and divided by
 * R * (N - 2), where R is the # of repeated values; the distance is one minus
 * that ratio.
 * 
 * @see AbstractStatistic
 */
public abstract class AbstractTemporalStatistic extends AbstractStatistic implements TemporalStatistic {
	protected double _finality;

	protected double _distance;

	public AbstractTemporalStatistic() {
		_finality = 0;
		_distance = 0;
	}

	public AbstractTemporalStatistic(AbstractTemporalStatistic s) {
		super(s);
		_finality = s.finality();
		_distance = s.distance();
	}

	/**
	 * Combine stats from other AbstractTemporalStatistic objects, taking the mean
	 * of the finality and distance values.
	 */
	public void combine(AbstractTemporalStatistic[] s) {
		// Counts, totals, min and max are merged by super.combine(). Finality and distance are a
		// plain average across the inputs, whatever their sizes, so 0.2 and 0.6 give 0.4.
		super.combine(s);
		if (s.length > 0) {
			_finality = s[0].finality();
			_distance = s[0].distance();
			for (int i = 1; i < s.length; i++) {
				_finality += s[i].finality();
				_distance += s[i].distance();
			}
			_finality /= (double) s.length;
			_distance /= (double) s.length;
		}
	}

	/**
	 * Combine stats from other AbstractTemporalStatistic objects by taking the maximum of
	 * each value instead of the mean.
	 */
	public void combineByMax(AbstractTemporalStatistic[] s) {
		// Counts and totals are still summed; only finality and distance take the largest input
		// value.
		super.combine(s);
		if (s.length > 0) {
			_finality = s[0].finality();
			_distance = s[0].distance();
			for (int i = 1; i < s.length; i++) {
				if (s[i].finality() > finality())
					_finality = s[i].finality();
				if (s[i].distance() > distance())
					_distance = s[i].distance();
			}
		}
	}

	/**
	 * Combine stats from other AbstractTemporalStatistic objects by taking the minimum of
	 * each value instead of the mean.
	 */
	public void combineByMin(AbstractTemporalStatistic[] s) {
		super.combine(s);
		if (s.length > 0) {
			_finality = s[0].finality();
			_distance = s[0].distance();
			for (int i = 1; i < s.length; i++) {
				if (s[i].finality() < finality())
					_finality = s[i].finality();
				if (s[i].distance() < distance())
					_distance = s[i].distance();
			}
		}
	}

	/**
	 * Returns "Finality", the default header name for this Statistic. This applies
	 * to the AbstractTemporalStatistic, which returns a finality value from the
	 * defaultValue() method.
	 */
	public String defaultPrintHeaderName() {
		return "Finality";
	}

	/**
	 * Return the finality value of the measurements taken.
	 *
	 * @return finality
	 */
	public double defaultValue() {
		// Finality becomes the value seen through toString() and the Number conversions.
		return _finality;
	}

	public double distance() {
		return _distance;
	}

	/**
	 * Each entry of heapValueToKey stands for one repeated value and holds an IntegerVector of
	 * distances. Below 3 invokes the divisor numInvokes - 2 would be zero or negative, so the
	 * maximum of 1 is returned.
	 */
	protected double figureDistance(Hashtable heapValueToKey, int numInvokes) {
		int numRepeatedValues = heapValueToKey.size();
		if (numInvokes <= 2)
			return 1; // max. distance (and no need to divide by zero)
		else if (numRepeatedValues == 0)
			return 0; // if doesn't repeat, distance is zero
		Enumeration e = heapValueToKey.elements();
		int distanceSum = 0;
		while (e.hasMoreElements()) {
			IntegerVector v = (IntegerVector) e.nextElement();
			IntegerEnumeration t = v.elements();
			while (t.hasMoreElements()) {
				distanceSum += t.nextElement();
			}
		}
		// For example, with 5 invokes, 2 repeated values and distances summing to 3, the result is
		// 1 - 3 / (2 * 3) = 0.5.
		return 1 - (double) distanceSum / (double) (numRepeatedValues * (numInvokes - 2));
	}

	protected double figureFinality(Hashtable heapValueToKey, int numInvokes) {
		// For example, 5 invokes with 2 keys give (5 - 2) / 4 = 0.75. With 1 invoke the divisor is
		// zero, giving NaN or an infinity.
		return (numInvokes - heapValueToKey.size()) / (double) (numInvokes - 1);
	}

	public double finality() {
		return _finality;
	}
}
