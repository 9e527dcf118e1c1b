package torrerio.tasks;

import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.entities.JMessage;
import torrerio.statistics.AbstractStatistic;

public class TriggerFinderAnalysis implements QuantitativeMetric
{
   static final TriggerFinderAnalysis _sharedInstance =
      new TriggerFinderAnalysis();

   /*****************************************************
    Collects statistics for TF-related quantities. Whenever
    this object is told to rate something we record the
    result so that means, standard deviation, etc can be
    calculated on the same data set.
    ****************************************************/

   static double _maxRating, _minRating, _sumSquaresRating, _sumRating;
   /**
    * These statistics are static, so all instances share a single set.
    */
   static int _numRating;
   static boolean _firstTime = true;
   static boolean _duringTraversal = false; //in call tree traversal?


   public TriggerFinderAnalysis()
   {
      super();
   }


   public int num() {return _numRating;}
   public double max() {return _maxRating;}
   /**
    * With no ratings recorded, this is 0/0, which is NaN.
    */
   public double mean() {return (_sumRating/_numRating);}
   public double min() {return _minRating;}


   /* Assign "trigger rating" to a method after combining its metric
    * values, one per category.
    * 1=likely trigger
    */
   public double rate(Slice slice, JMessage method, boolean useDeviation)
      throws QueryEvaluationException
   {
      double rating;
      // The cliff rating carries the largest weight, 0.5.
      double cliffFactor = CliffFinderAnalysis.sharedInstance().rate(slice, method, false);

      //Compute "call counts" score. If a lot of calls were
      //made, then we probably have a trigger. Gate the value.
      int thisCalls = method.numCalls(slice);
      // Calls are taken relative to the largest call count of any method. This lies in [0,1] when
      // that maximum covers this method.
      double callFactor =
         (double)thisCalls/(double)(JMessage.maxNumCalls());

      // A gate that is 0 at factor 0 and rises toward 1: factor 0.1 gives 10000^-0.5 = 0.01, so
      // 2/1.01-1 ≈ 0.98.
      double gatedCall = 2.0/(1.0+Math.pow(10000, -5.0*callFactor))-1.0;

      //Compute time-spent-in-method score
      long thisTime = method.timeOnStack(slice);

      double timeFactor =
         (double)thisTime/(double)(JMessage.maxTimeOnStack());

      // A steeper gate than the call gate: factor 0.02 gives 10000^-0.3 ≈ 0.063, so about 0.88.
      double gatedTime = 2.0/(1.0+Math.pow(10000, -15.0*timeFactor))-1.0;

      //Compute "wrapper-ness score". Gate the value
      //so that more wrappers -> less likely to be a trigger
      double wrapperFactor =
         WrapperFinder.sharedInstance().rate(slice, method, false);

      double gatedWrapper = 1.0-wrapperFactor;
      // The weights sum to 1.0, so the rating stays in [0,1] when every input does.
      rating =
         0.15*gatedCall + 0.25*gatedTime + 0.50*cliffFactor + 0.10*gatedWrapper;

      // Zero ratings are never recorded, so the mean and SD cover only nonzero ratings.
      if (rating != 0.0d) updateStats(rating);

      if (useDeviation)
	 return AbstractStatistic.deviationFromMean(this, rating);
      else
	 return rating;
   }

   public double SD() { return Math.sqrt(variance()); }

   public static TriggerFinderAnalysis sharedInstance()
   {
      return _sharedInstance;
   }

   public String toString()
   {
      return "trigger candidates";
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
    * Records only between traversalEnter and traversalExit. The first call after traversalEnter
    * resets every accumulator.
    */
   static void updateStats(double rating)
   {
      if (_duringTraversal) {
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

   /**
    * E[x²]-mean²: ratings 0.2 and 0.4 give mean 0.3 and 0.1-0.09 = 0.01. abs hides small negative
    * rounding. With nothing recorded, the division gives NaN.
    */
   public double variance()
   {
      double average = _sumRating/_numRating;
      return Math.abs(_sumSquaresRating/_numRating - average*average);
   }
}
