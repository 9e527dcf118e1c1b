/*
 * Selects the objects in the slice created within the span covered by the given invocations. The
 * invocations collapse into a single window from the earliest start to the latest end, so gaps
 * count as inside: invocations over 10–20 and 50–60 give the window 10–60. Every object in the
 * slice is then scanned against that window.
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

public class ConcurrentCreatedObjectsTransformation implements Transformation {

	/*
	 * @see torrerio.tasks.Transformation#canTransform(torrerio.data.DataAdapter)
	 */
	public boolean canTransform(DataAdapter type) {
		return Cast.isCastAllowed(type, InvocationDataAdapter.type());
	}

	/* 
	 * @see torrerio.tasks.Transformation#name()
	 */
	public String name() {
		return "Objects created during invocation(s)";
	}

	public DataAdapter resultType() {
		return ObjectDataAdapter.type();
	}

	/*
	 * @see torrerio.tasks.Transformation#transform(torrerio.data.DataSet, torrerio.data.Slice)
	 */
	public DataSet transform(DataSet source, Slice slice) {
		DataSet sourceInvocations = 
		    Cast.cast(source, slice, InvocationDataAdapter.type());
		
		// An object created exactly at the earliest start or the latest end is kept. If there were
		// no invocations, min stays Long.MAX_VALUE and max stays Long.MIN_VALUE, so nothing
		// passes.
		long min = Long.MAX_VALUE;
		long max = Long.MIN_VALUE;
		
		int n = sourceInvocations.getRowCount();
		for (int i=0; i<n; i++) {
			StdInvocation inv = (StdInvocation)sourceInvocations.getObject(i);
			min = Math.min(min,inv.start());
			max = Math.max(max,inv.end());
		}
		
		Vector results = new Vector();
		DataSet objectsInSlice = slice.evaluate(ObjectDataAdapter.type().all());

		n = objectsInSlice.getRowCount();
		for (int i=0; i<n; i++) {
			JObject obj = (JObject)objectsInSlice.getObject(i);
			
			long creationTime = obj.creationTime();
			
			//intervals are treated as closed
			if (creationTime >= min && creationTime <= max) {
				results.addElement(obj);
			}
		}

		return new DataSet(ObjectDataAdapter.type(), results);
	}
}
