package torrerio.tasks;

import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.entities.JObject;

/** A quantitative metric returns a single measurement value between
 * [0..1] for a given object. 1 means the measured condition was found
 * to be true, whereas 0 means false.
 */


public interface
   QuantitativeObjectMetric extends QuantitativeMetric
{
   /**
    * Rates one object within the slice.
    */
   double rate(Slice slice, JObject obj) throws QueryEvaluationException;
   /**
    * Reports how far this object's rating lies from the metric's mean.
    */
   double deviationFromMean(Slice slice, JObject obj) throws QueryEvaluationException;
}
