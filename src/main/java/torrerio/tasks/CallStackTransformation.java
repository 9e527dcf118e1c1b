package torrerio.tasks;

import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.Slice;
import torrerio.tree.StdInvocation;

/*
 * Transform a set of invocations into the union of the extended call stacks
 * of each of its members; that is, each invocation is transformed into the invocations
 * on the call stack starting with the root and ending with the invocation itself.
 * 
 */
 
public class CallStackTransformation implements Transformation {

public boolean canTransform(DataAdapter type) {
	return Cast.isCastAllowed(type, InvocationDataAdapter.type());
}

public String name() {
	return "Call stack";
}

public DataAdapter resultType() {
	return InvocationDataAdapter.type();
}

public DataSet transform(DataSet source, Slice slice){
	DataSet sourceInvocations = Cast.cast(source, slice, InvocationDataAdapter.type());
	Vector results = new Vector();
	int n = sourceInvocations.getRowCount();
	StdInvocation inv;
	for (int i=0; i<n; i++) {
		inv = (StdInvocation)sourceInvocations.getObject(i);
		while (inv != null) {
			// Stops at the first invocation already collected, since its callers were added along
			// with it. Each invocation appears once, and contains makes this quadratic.
			if (!results.contains(inv)) {
				results.addElement(inv);
				inv = (StdInvocation)inv.caller();
			} else {
				// the rest of this stack is already collected
				inv = null;
			}
		}
	}
	return new DataSet(InvocationDataAdapter.type(), results);
}

}
