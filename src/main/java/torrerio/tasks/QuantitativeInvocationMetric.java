package torrerio.tasks;

import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.tree.StdInvocation;

/** A quantitative invocation metric returns a measurement value between
 * [0..1] for a given invocation. 1 means the measured condition was found
 * to be true, whereas 0 means false.
 */


public interface
   QuantitativeInvocationMetric extends QuantitativeMetric
{
   /**
    * Rates one invocation within the slice.
    */
   double rate(Slice slice, StdInvocation inv) throws QueryEvaluationException;
   /**
    * Reports how far this invocation's rating lies from the metric's mean.
    */
   double deviationFromMean(Slice slice, StdInvocation inv) throws QueryEvaluationException;
}
