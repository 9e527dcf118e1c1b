package torrerio.tasks;

import torrerio.data.DataSet;
import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.tree.StdInvocation;

public class WrapperFinder extends AbstractQuantitativeInvocationMetric
{
   //Wrapper ratings above this value mark an invocation as a wrapper
   static double THRESHOLD = 0.95;

   /**
    * These accumulators are separate from TriggerFinderAnalysis's and are shared by all
    * WrapperFinder instances.
    */
   static double _maxRating, _minRating, _sumSquaresRating, _sumRating;
   static int _numRating;
   static boolean _firstTime = true;
   static boolean _duringTraversal = false; //in call tree traversal?
   static WrapperFinder _sharedInstance = new WrapperFinder();

   public WrapperFinder() {super();}

   /** Returns true if the given invocation's wrapper rating
    * exceeds THRESHOLD.
    */
   public static boolean isWrapper(Slice slice, StdInvocation inv)
      throws QueryEvaluationException
   {
      // Strictly greater: a rating of exactly THRESHOLD is not a wrapper.
      if (wrapperness(slice, inv) > THRESHOLD)
	 return true;
      else
	 return false;
   }

   //inherits deviationFromMean()
   public int num() {return _numRating;}
   public double max() {return _maxRating;}
   public double mean() {return (_sumRating/_numRating);}
   public double min() {return _minRating;}

   /* Assign "wrapper rating" to an invocation given its metric
    * value, which is the portion of time represented by its own code.
    * The wrapper rating is the weighted sum of several factors:
    * 1) portion of time not spent by the children     (0.5=principal)
    * 2) number of children                            (0.35)
    * 3) number of unique methods called in children   (0.15)
    * 0=probably not a wrapper method,
    * 1=probably a wrapper method
    */
   public double rate(Slice slice, StdInvocation inv)
      throws QueryEvaluationException
   {
      // Leaves are never wrappers. They are also skipped by updateStats.
      if (inv.numberOfChildren() == 0) return 0.0d;
      long myTime = inv.getBaseTime();
      long myTimeOnStack = inv.timeOnStack(slice);
      // The share of stack time spent in the invocation's own code: base 10 of 100 gives 0.1,
      // gated to 0.9.
      double ratio = (myTimeOnStack == 0) ? 0.0d : (double)myTime/(double)myTimeOnStack;
      double gatedRatio = 1.0 - ratio;

      int numChildren = inv.numberOfChildren();
      // 2/(1+3^(n-1)) gives 1.0 for one child, 0.5 for two and 0.2 for three, so fewer children
      // rate as more wrapper-like.
      double gatedNumChildren = 2.0/(1.0+Math.pow(3.0, numChildren-1));

      DataSet groups = CallTreeTransformation.groupChildrenByMethod(slice, inv);
      int numGroups = groups.getRowCount();
      // The same gate as above, applied to the number of distinct methods called by the children.
      double gatedNumGroups = 2.0/(1.0+Math.pow(3.0, numGroups-1));
      // The weights sum to 1.0, so the rating stays in [0,1].
      return 0.5*gatedRatio + 0.35*gatedNumChildren + 0.15*gatedNumGroups;
   }

   public static WrapperFinder sharedInstance()
   {
      return _sharedInstance;
   }

   public String toString()
   {
      return "wrappers";
   }


   public static void traversalEnter()
   {
      _firstTime = true;
      _duringTraversal = true;
   }

   public static void traversalExit()
   {
      _duringTraversal = false;
   }

   /**
    * rate does not call this, so callers must record each rating themselves. Only invocations with
    * children are counted, and only during a traversal.
    */
   public static void updateStats
      (Slice slice, StdInvocation inv, double rating)
   {
      if (_duringTraversal && inv.numberOfChildren() != 0) {
	 if (_firstTime) {
	    _maxRating = rating; _minRating = rating; _sumRating = rating;
	    _sumSquaresRating = rating*rating;
	    _numRating = 1;
	    _firstTime = false;
	 }
	 else {
	    _maxRating = Math.max(_maxRating, rating);
	    _minRating = Math.min(_minRating, rating);
	    _sumRating += rating;
	    _sumSquaresRating += rating*rating;
	    _numRating += 1;
	 }
      }
   }

   public double variance()
   {
      double mean = mean();
      return Math.abs(_sumSquaresRating/_numRating-mean*mean);
   }

   public static double wrapperness(Slice slice, StdInvocation inv)
      throws QueryEvaluationException
   {
      return WrapperFinder.sharedInstance().rate(slice, inv);
   }
}
