/*
 * Scores an invocation for loop overhead by blending four values, each squashed into 0..1: the
 * cliff rating of the same invocation, child calls per unit of stack time, the child count, and
 * how few distinct messages the children send. Static fields keep running statistics over one
 * traversal. traversalEnter must come first, then updateStats for each rated invocation, then
 * traversalExit. The shared instance reports these statistics through num, min, max, mean and
 * variance.
 */
package torrerio.tasks;

import java.util.Hashtable;

import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.tree.StdInvocation;

/**
 * The goal of this metric is to detect potentially excessive loop overhead.
 */
public class LoopOverheadAnalysis extends AbstractQuantitativeInvocationMetric {
	static double _maxRating;
	static double _minRating;
	static double _sumSquaresRating;
	static double _sumRating;
	static int _numRating;
	static boolean _firstTime = true;
	static boolean _duringTraversal = false;
	
	final static LoopOverheadAnalysis _sharedInstance = new LoopOverheadAnalysis();

	public int num() {return _numRating;}
	public double max() {return _maxRating;}
	public double mean() {return _sumRating/_numRating;}
	public double min() {return _minRating;}

	/**
	 * @see torrerio.tasks.QuantitativeInvocationMetric#rate(torrerio.data.Slice, torrerio.tree.StdInvocation)
	 */
	public double rate(Slice slice, StdInvocation inv)
		throws QueryEvaluationException {
		// Zero time on stack is rejected because it becomes a divisor below.
		if (inv.timeOnStack() == 0) {return 0.0;}
		if (inv.numberOfChildren() == 0) {return 0.0;}
		
		double cliffFactor = CliffFinderAnalysis.sharedInstance().rate(slice, inv);
		double invocationsPerTime = ((double)inv.numberOfChildren())/((double)inv.timeOnStack());
		// Rises from 0 toward 1 as calls per unit of time grow: one child per 1000 time units
		// gives 1.005^-1000 ≈ 0.0068, so about 0.986.
		double gatedIPT = 
		    2.0/(1+Math.pow(1.005,-1000000.0*invocationsPerTime)) - 1.0;
		
		int numChildren = inv.numberOfChildren();
		double gatedNC = 2.0 / (1 + Math.pow(1.005,-numChildren ))-1.0;
		
		Hashtable distinctChildren = new Hashtable();
		for (int i=0; i<inv.numberOfChildren(); i++) {
			distinctChildren.put(inv.callee(i).message(),inv.callee(i).message());
		}
		int numDistinctChildren  = distinctChildren.size();
		// Falls from 1 for a single distinct message; two distinct messages give 2/2.8 ≈ 0.71. The
		// four weights below sum to 1.0.
		double gatedNDC = 2.0 / (1 + Math.pow(1.8,numDistinctChildren-1));
		
		return cliffFactor*0.1+	
			gatedIPT*0.2+	
			gatedNC*0.3+
			gatedNDC*0.4;
	}

	/**
	 * @return Returns the sharedInstance.
	 */
	public static LoopOverheadAnalysis sharedInstance() {
		return _sharedInstance;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {return "loop overhead suspects";}

	//
	// Running stats stuff
	//
	public static void traversalEnter() {
		_firstTime = true;
		_duringTraversal = true;
	}
	
	public static void traversalExit() {
		_duringTraversal = false;
	}
	
	public static void updateStats(Slice slice, StdInvocation inv, double rating) {
		if (_duringTraversal) {
			// only invocations with time on stack and children are counted
			if (inv.timeOnStack() == 0) {return;}
			if (inv.numberOfChildren() == 0) {return;}
			
			// The first rating after traversalEnter replaces the totals left from an earlier
			// traversal instead of adding to them.
			if (_firstTime) {
				_maxRating = rating;
				_minRating = rating;
				_sumRating = rating;
				_sumSquaresRating = rating*rating;
				_numRating = 1;
				_firstTime = false;
			} else {
				_maxRating = Math.max(_maxRating, rating);
				_minRating = Math.min(_minRating, rating);
				_sumRating += rating;
				_sumSquaresRating += rating*rating;
				_numRating++;
			}
		}
	}

	/* (non-Javadoc)
	 * @see torrerio.tasks.QuantitativeInvocationMetric#variance()
	 */
	public double variance() {
		double mean = mean();
		// Mean of squares minus squared mean. abs keeps small negative rounding out of the result;
		// ratings 0.2 and 0.4 give 0.1 − 0.09 = 0.01.
		return Math.abs(_sumSquaresRating/_numRating - mean*mean);
	}
}
