package torrerio.tasks;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.Slice;
import torrerio.entities.JObject;
import torrerio.models.TreeModel;
import torrerio.tree.StdInvocation;

public class ConcurrentLeafInvocationsTransformation implements Transformation {

	/**
	 * @see torrerio.tasks.Transformation#canTransform(torrerio.data.DataAdapter)
	 */
	public boolean canTransform(DataAdapter type) {
		return Cast.isCastAllowed(type, InvocationDataAdapter.type());
	}

	/**
	 * @see torrerio.tasks.Transformation#name()
	 */
	public String name() {
		return "Concurrent invocations (leaf-most nodes only)";
	}

	public DataAdapter resultType() {
		return InvocationDataAdapter.type();
	}

	/**
	 * Endpoints are inclusive: [1,5] and [5,9] overlap.
	 */
	public static boolean intervalsOverlap(long a1, long a2, long b1, long b2) {
		if ((a1 >= b1 && a1 <= b2) ||
			(a2 >= b1 && a2 <= b2) ||
			(b1 >= a1 && b1 <= a2) ||
			(b2 >= a1 && b2 <= a2)) {
				return true;
		}
		return false;
	}
	
	/**
	 * Keeps soFar free of ancestors: inv is dropped if it is a parent of an entry, and replaces
	 * the first entry that is its parent.
	 */
	static void joinBottomMost(StdInvocation inv, Vector soFar) {
		Enumeration e = soFar.elements();
		while (e.hasMoreElements()) {
			StdInvocation bottomMost = (StdInvocation)e.nextElement();
			
			if (inv.isParentOf(bottomMost)) {
				// inv is parent, nothing more to do;
				return;
			}
			
			if (bottomMost.isParentOf(inv)) {
				// inv is more bottom-most, so just throw this one out.
				// be destructive here, and never check previous contents 
				// of vector again.
				soFar.remove(bottomMost);
				// Stop after removing, since the Vector changed under the enumeration; at most one
				// entry is replaced per call.
				break;
			}
			
			// if none of the above true, then just look at more items
		}
		// by this point we know we haven't returned means our sibling in soFar is still
		// likely to be leaf-most, and we need to add ourselves too
		soFar.add(inv);
	}

	public DataSet transform(DataSet source, Slice slice) {
		DataSet sourceInvocations = 
		    Cast.cast(source, slice, InvocationDataAdapter.type());
		
		long min = Long.MAX_VALUE;
		long max = Long.MIN_VALUE;
		
		// Object sources also widen the window by their creation times; times of 0 or less are
		// ignored.
		if (source.adapter() == ObjectDataAdapter.type()) {
			int n = source.getRowCount();
			for (int i=0; i<n; i++) {
				JObject o = (JObject)source.getObject(i);
				
				if (o.creationTime() > 0) {
					min = Math.min(min,o.creationTime());
					max = Math.max(max,o.creationTime());
				}
			}
		}
		
		int n = sourceInvocations.getRowCount();
		for (int i=0; i<n; i++) {
			StdInvocation inv = (StdInvocation)sourceInvocations.getObject(i);
			min = Math.min(min,inv.start());
			max = Math.max(max,inv.end());
		}
				
		Vector results = new Vector();
		DataSet invocationsInSlice = 
		    slice.evaluate(InvocationDataAdapter.type().all());
		
		n = invocationsInSlice.getRowCount();
		for (int i=0; i<n; i++) {
			StdInvocation inv = (StdInvocation)invocationsInSlice.getObject(i);
			
			long thisMin = inv.start();
			// An end of -1 means the invocation has not finished, so it is treated as open until
			// TreeModel.latest().
			long thisMax = 
			    ((inv.end() == -1) ? TreeModel.latest() : inv.end());
			
			if (intervalsOverlap(min,max,thisMin,thisMax)) {
				// Which invocations survive depends on the order the slice returns them.
				joinBottomMost(inv, results);
			}
		}

		return new DataSet(InvocationDataAdapter.type(), results);
	}
}
