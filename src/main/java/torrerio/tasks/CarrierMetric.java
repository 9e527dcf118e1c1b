package torrerio.tasks;

import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.entities.JObject;

/**
 * Attempts to discover objects that carry many others loosely/temporarily associated with it.
 */
public class CarrierMetric {

	/**
	 * Determine whether the given object is a carrier.
	 */
	public static boolean isCarrier(Slice slice, JObject target) throws QueryEvaluationException {
		if (carrierness(slice, target) > THRESHOLD) {
			return true;
		}
		return false;
	}
	
	/**
	 * isCarrier holds only for ratings strictly above 0.95.
	 */
	static double THRESHOLD = .95;
	static double _maxRating;
	static double _minRating;
	static double _sumSquaresRating;
	static double _sumRating;
	static int _numRating;
	/**
	 * These accumulators are static, shared by every instance.
	 */
	static boolean _firstTime = true;
	static boolean _duringTraversal = false;
	static CarrierMetric _sharedInstance = new CarrierMetric();

	/**
	 * Return the number of accumulated ratings that have been evaluated.
	 */
	public int num() {
		return _numRating;
	}

	/**
	 * Return the maximum rating accumulated to date.
	 */
	public double max() {
		return _maxRating;
	}

	/**
	 * Return the mean rating accumulated to date.
	 */
	public double mean() {
		// With no recorded ratings this is 0/0, NaN.
		return _sumRating / _numRating;
	}
		
	/**
	 * Return the minimum rating accumulated to date.
	 */
	public double min() {
		return _minRating;
	}
	
	/**
	 * Measure whether target is a carrier
	 * 
	 * Based on how long it takes before the object is used, and how long that it is used.
	 */
	public double rate(Slice S, JObject target) throws QueryEvaluationException {
		double gatedLagTime;
		double gatedUseTime;
		long lagTime;
		long useTime;
		
		lagTime = target.getLagTime();
		// Maps a time into (0, 1]: 0 gives 2/2 = 1, 1 gives 2/4 = 0.5, 2 gives 2/10 = 0.2, and
		// larger times approach 0.
		gatedLagTime = 2 / (1 + Math.pow(3, lagTime));
		
		useTime = target.getUseTime();
		gatedUseTime = 2 / (1 + Math.pow(3, useTime));

		// Equal weights, so 1 needs both times at 0. Lag 0 with use 1 gives 0.75, below THRESHOLD.
		// rate does not record anything; only updateStats changes the accumulators.
		return 0.5*gatedLagTime + 0.5*gatedUseTime;
	}
	
	public static CarrierMetric sharedInstance() {
		return _sharedInstance;
	}
	
	public String toString() {
		return "carriers";
	}
	
	/**
	 * Reset the accumulated statistics.
	 */
	public static void traversalEnter() {
		// The sums are not cleared here; the next updateStats overwrites them because _firstTime
		// is set.
		_firstTime = true;
		_duringTraversal = true;
	}

	/**
	 * Stop accumulating statistics.
	 */
	public static void traversalExit() {
		_duringTraversal = false;
	}

	/**
	 * Update the rating statistics.
	 */
	public static void updateStats(Slice slice, JObject target, double rating) {

		// Ratings outside traversalEnter and traversalExit are ignored.
		if (_duringTraversal) {
			if (_firstTime) {
				_maxRating = rating;
				_minRating = rating;
				_sumRating = rating;
				_sumSquaresRating = rating * rating;
				_numRating = 1;
				_firstTime = false;
			} else {
				_maxRating = Math.max(_maxRating, rating);
				_minRating = Math.min(_minRating, rating);
				_sumRating += rating;
				_sumSquaresRating += rating * rating;
				_numRating++;
			}
		}
	}
		
	/**
	 * Return the standard deviation of accumulated ratings
	 */	
	public double standardDeviation() {
		double mean;
		
		mean = mean();

		return Math.sqrt(Math.abs((_sumSquaresRating / _numRating) - mean*mean));
	}

	/**
	 * Determine the carrierness of target in the given slice.
	 */
	public static double carrierness(Slice S, JObject target) throws QueryEvaluationException {
		return sharedInstance().rate(S, target);
	}

}
