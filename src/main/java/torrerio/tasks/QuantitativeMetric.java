package torrerio.tasks;

import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.entities.JMessage;
import torrerio.statistics.Statistic;

/** A quantitative metric returns a single measurement value between
 * [0..1] for a given object. 1 means the measured condition was found
 * to be true, whereas 0 means false.
 */

public interface QuantitativeMetric extends Statistic
{
   /**
    * When useDeviation is true, the value returned is the deviation from the recorded mean instead
    * of the raw rating.
    */
   double rate(Slice slice, JMessage method, boolean useDeviation)
      throws QueryEvaluationException;

   /** Description of this metric in words
    */
   String toString();
}
