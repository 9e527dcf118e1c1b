package torrerio.values;

import torrerio.entities.JObject;

/**
 * A JObjectValue that is the same as the underlying class DetailedJObjectValue
 * except that the tupleValue tied to the object is actually the data 
 * behind a Vector instance.
 * Used for reconstitution.
 *
 */
public class VectorJObjectValue extends DetailedJObjectValue {
	/**
	 * Adds no behaviour. Only the distinct type marks the detail as a Vector's contents.
	 */
	public VectorJObjectValue(JObject obj, TupleValue theDetail) {
		super(obj,theDetail);
	}
}
