package torrerio.tasks;

import torrerio.data.Slice;
import torrerio.entities.JArray;
import torrerio.entities.JClass;
import torrerio.entities.JObject;

//This metric helps rate an array for its emptiness. It can be used
//to find arrays that are too large for what is stored in them.

//Here we just represent an underpopulation problem. Its metric is
//the ratio of empty array elements to the array's total capacity.
//The range is [0,1]: close to zero means normal, close to one means
//something's wrong.


public class OverpopulationMetric
{
   static OverpopulationMetric _sharedInstance = new OverpopulationMetric();

   public double rate(Slice slice, JObject obj)
   {
      // For these container types, the first reference is rated in place of the container, taken
      // as its backing array. With no references the container itself is tested, which is not an
      // array.
      if ((obj.instanceOf()==JClass.javaUtilVector() ||
           obj.instanceOf()==JClass.javaUtilArrayList() ||
           obj.instanceOf()==JClass.javaLangString() ||
           obj.instanceOf()==JClass.javaLangStringBuffer())
          && obj.numRefs() > 0)
	 obj = obj.ref(0); //Substitute the containee array

      // Non-arrays get -1, which lies outside the [0,1] range, so callers can tell "not
      // applicable" apart from a real rating.
      if (obj.isArrayObject()) {
	 JArray array = (JArray)obj;
	 // An empty array has no capacity left unused.
	 if (array.card() == 0)
	    return 0.0d;
	 // The fraction of capacity left unused: 3 references in an array of card 10 gives 0.7.
	 return 1.0d - (double)array.numRefs()/(double)(array.card());
      }
      else
	 return -1.0d;
   }

   public static OverpopulationMetric sharedInstance()
   {
      return _sharedInstance;
   }
}
