package torrerio.tasks;

import torrerio.data.DataSet;
import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.tree.InvocationGroup;
import torrerio.tree.StdInvocation;

/**
 * The cliff finder analysis is an attempt to detect areas of code where there is more
 * control than data flow, either because the code appears to be made up more of control
 * than data (i.e. all loops) or because the data being manipulated seems to be buried
 * or obscured by the cliffs and peaks of control flow.
 */
public class CliffFinderAnalysis extends AbstractQuantitativeInvocationMetric {
	/**
	 * Group shares of the parent's time on stack at or below this fraction count as trivial.
	 */
	public static final double TRIVIAL_THRESHOLD = 0.05;
	/**
	 * Running statistics are static, so all instances and callers share one set per traversal.
	 */
	static double _maxRating;
	static double _minRating;
	static double _sumSquaresRating;
	static double _sumRating;
	static int _numRating;
	static boolean _firstTime = true;
	static boolean _duringTraversal = false;
	
	static CliffFinderAnalysis _sharedInstance = new CliffFinderAnalysis();

	public int num() {return _numRating;}
	public double max() {return _maxRating;}
	/**
	 * Values persist from the last traversal until the next one records a rating; before any
	 * rating has ever been recorded this is 0/0, giving NaN.
	 */
	public double mean() {return _sumRating/_numRating;}
	public double min() {return _minRating;}

	/**
	 * @see torrerio.tasks.QuantitativeInvocationMetric#rate(torrerio.data.Slice, torrerio.tree.StdInvocation)
	 */
	public double rate(Slice slice, StdInvocation inv)
		throws QueryEvaluationException {
		// Leaf invocations rate 0.0 and never reach the grouping below.
		if (inv.numberOfChildren() == 0) {return 0.0;} 
		long myTime = inv.getBaseTime();
		long myTimeOnStack = inv.timeOnStack(slice);
		// Zero time on stack would make every share below 0/0.
		if (myTimeOnStack == 0) {return 0.0;}
		DataSet groups = 
					CallTreeTransformation.groupChildrenByMethod(slice, inv);
		
		double allSquared = 0.0;
		double nontrivialSquared = 0.0;
		double all = 0.0;
		double nontrivial = 0.0;
		int numAll = groups.getRowCount();
		int numNontrivial = 0;
		// The invocation's own base time, as a share of its time on stack, is one more sample
		// alongside the child groups.
		double share = ((double)myTime)/myTimeOnStack;
		allSquared += share*share;
		all += share;
		if (share > TRIVIAL_THRESHOLD) {
			nontrivialSquared += share*share;
			nontrivial += share;
			numNontrivial++;
		}
		for (int i=0; i<numAll; i++) {
			InvocationGroup g = (InvocationGroup)groups.getObject(i);
			share = ((double)g.timeOnStackContribution(slice))/myTimeOnStack;
				allSquared += share*share;
				all += share;
				if (share > TRIVIAL_THRESHOLD) {
					nontrivialSquared += share*share;
					nontrivial += share;
					numNontrivial++;
				}
		}
		double mean = all/(numAll+1);
			double meanOfSquared = allSquared/(numAll+1);
			// Math.abs keeps the sqrt argument non-negative when rounding leaves meanOfSquared
			// just below mean squared. Low spread scores high below: stddev 0 gives 1-1/21, about
			// 0.95; 0.25 gives 0.5; 0.5 gives about 0.05.
			double stddev = Math.sqrt(Math.abs(meanOfSquared-mean*mean));
			// Gated Std Dev is an estimate from above.
			double gatedStdDev = 1.0 - (1.0/(1.0+Math.pow(20.0,1.0-4.0*stddev)));
		double ntmean = nontrivial/numNontrivial;
			double ntmeanOfSquared = nontrivialSquared/numNontrivial;
			double ntstddev = Math.sqrt(Math.abs(ntmeanOfSquared-ntmean*ntmean));
			// Gated Std Dev is an estimate from above.
			double gatedntStdDev = 1.0 - (1.0/(1.0+Math.pow(20.0,1.0-4.0*ntstddev)));
			int numAboveMean = 0;
			for (int i=0; i<groups.getRowCount(); i++) {
				InvocationGroup g = (InvocationGroup)groups.getObject(i);
				share = ((double)g.timeOnStackContribution(slice))/myTimeOnStack;
				// 2% slack lets groups just under the mean count as at it.
				if ((share/mean) >= 0.98) {numAboveMean++;}
			}
			double gatedAboveMean;
			if (numAboveMean == 0) {gatedAboveMean = 0.0;} 
			else {// maps a count of 1 or more onto 0 up to 1
				// Counts 1, 2 and 3 give 0, about 0.67 and about 0.92.
				gatedAboveMean = ((2.0/(1.0 + Math.pow(5.0,-(numAboveMean-1)))) - 1.0);
			}
			
			
			int numTrivial = (numAll+1-numNontrivial);
			// 1.0 with no trivial groups, falling towards 0 as trivial groups increase
			double gatedNumTrivial = 3.5/(1.0+Math.pow(2.5, 1+numTrivial));
			
			int numGroups = groups.getRowCount();
			
			// One group gives 0; five give about 0.35, approaching 1 as groups grow.
			double gatedNumChildren = ((2.0/(1.0 + Math.pow(1.2, -(numGroups-1)))) - 1.0);
			
			// % contributions is the dominating thing
			// The four weights sum to 1.0.
			return (0.525)*gatedStdDev+0.125*gatedNumTrivial+0.15*gatedNumChildren+0.2*gatedAboveMean;
	}


	/**
	 * @return Returns the sharedInstance.
	 */
	public static CliffFinderAnalysis sharedInstance() {
		return _sharedInstance;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {return "cliffs";}

	//
	// Running stats stuff
	//
	public static void traversalEnter() {
		// Old totals are not cleared here; the first counted rating overwrites them.
		_firstTime = true;
		_duringTraversal = true;
	}
	
	public static void traversalExit() {
		_duringTraversal = false;
	}
	
	/**
	 * Records only between traversalEnter and traversalExit; callers must pass each rating in
	 * themselves.
	 */
	public static void updateStats(Slice slice, StdInvocation inv, double rating) {
		if (_duringTraversal) {
			// only invocations with children are counted
			if (inv.numberOfChildren() == 0) {return;}
			
			// Seeding from the first rating keeps max and min from earlier traversals out of this
			// one.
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
		// Returns the population variance itself, with no square root.
		return Math.abs(_sumSquaresRating/_numRating - mean*mean);
	}
}
