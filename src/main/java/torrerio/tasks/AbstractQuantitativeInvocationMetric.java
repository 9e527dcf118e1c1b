package torrerio.tasks;

import java.util.Vector;

import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.entities.JMessage;
import torrerio.statistics.AbstractStatistic;
import torrerio.tree.StdInvocation;

public abstract class AbstractQuantitativeInvocationMetric implements QuantitativeInvocationMetric{

/**
 * Rate the invocation with respect to its deviation from the mean.
 */
public double deviationFromMean(Slice slice, StdInvocation inv) throws QueryEvaluationException {
	return AbstractStatistic.deviationFromMean(this, rate(slice, inv));	
}

/**
 * Rate a method as the average of the ratings of its invocations in the slice:
 * the arithmetic mean of their deviations when beRatingDeviation is set,
 * otherwise of rate().
 */
public double rate(Slice slice, JMessage method, boolean beRatingDeviation) throws QueryEvaluationException {
	Vector invocations = method.invocationsIn(slice);
	double averageRating = 0;
	// No geometric mean: deviations below the mean are negative, so the root of their product is
	// NaN or of the wrong sign.
	boolean horribleHackToGetGeomMeanInsteadOfArithMean = false;
	double thisRating;
	
	// A null list returns 0. An empty list gives NaN: 0/0.
	if (invocations != null) {
		// Deviation ratings are multiplied and the nth root taken. Example: ratings 2 and 8 give
		// sqrt(16) = 4.
		if (horribleHackToGetGeomMeanInsteadOfArithMean) {
			averageRating = 1;
		}
		
		for (int i=0; i < invocations.size(); i++) {
			StdInvocation inv = (StdInvocation)invocations.elementAt(i);
			
			if (beRatingDeviation) {
				thisRating = deviationFromMean(slice, inv);
			} else {
				thisRating = rate(slice, inv);
			}
			if (horribleHackToGetGeomMeanInsteadOfArithMean) {
				averageRating *= thisRating;
			} else {
				averageRating += thisRating;
			}
		}
		if (horribleHackToGetGeomMeanInsteadOfArithMean) {
			return Math.pow(averageRating, 1.0/invocations.size());
		}

		return averageRating / invocations.size();
	}

	return averageRating;

}

/**
 * Return the standard deviation
 * 
 * The standard deviation is definitionally the square root of the variance.
 */
public double SD() {
	return Math.sqrt(variance());
}

}
