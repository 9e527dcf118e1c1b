/*
 * Maps a set of objects to the invocations that constructed them, listing each invocation once.
 * Objects with no recorded constructor add nothing. The results keep the order in which each
 * invocation's first object appeared.
 */
package torrerio.tasks;

import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.Slice;
import torrerio.entities.JObject;
import torrerio.tree.StdInvocation;

public class ConstructorsTransformation implements Transformation {

	/**
	 * @see torrerio.tasks.Transformation#canTransform(torrerio.data.DataAdapter)
	 */
	public boolean canTransform(DataAdapter type) {
		return Cast.isCastAllowed(type, ObjectDataAdapter.type());
	}

	/**
	 * @see torrerio.tasks.Transformation#name()
	 */
	public String name() {
		return "Constructor(s) of these object(s)";
	}

	public DataAdapter resultType() {
		return InvocationDataAdapter.type();
	}

	public DataSet transform(DataSet source, Slice slice) {
		DataSet sourceObjects = Cast.cast(source, slice, ObjectDataAdapter.type());

		Vector results = new Vector();

		int n = sourceObjects.getRowCount();
		for (int i=0; i<n; i++) {
			JObject obj = (JObject)sourceObjects.getObject(i);
			
			StdInvocation inv = obj.constructor();
				
			// contains() compares against every invocation kept so far, so an invocation returned
			// for several objects is added only on first sight; this scan grows with the result
			// size.
			if (inv != null && !results.contains(inv)) {
				results.addElement(inv);
			}
		}
		
		return new DataSet(InvocationDataAdapter.type(), results);
	}
}
