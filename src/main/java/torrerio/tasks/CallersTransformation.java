package torrerio.tasks;

import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.Slice;
import torrerio.tree.StdInvocation;

/*
 * Transform a set of invocations into the set of the immediate callers
 */

 
public class CallersTransformation implements Transformation {


public boolean canTransform(DataAdapter type) {
	return Cast.isCastAllowed(type, InvocationDataAdapter.type());
}

public String name() {
	return "Immediate callers";
}

public DataAdapter resultType() {
	return InvocationDataAdapter.type();
}

public DataSet transform(DataSet source, Slice slice){
	DataSet sourceInvocations = Cast.cast(source, slice, InvocationDataAdapter.type());
	Vector results = new Vector();
	int n = sourceInvocations.getRowCount();
	StdInvocation inv;
	StdInvocation caller;
	for (int i=0; i<n; i++) {
		inv = (StdInvocation)sourceInvocations.getObject(i);
		caller = (StdInvocation)inv.caller();
		// A caller shared by several invocations is kept once; contains makes this quadratic in
		// the result size. A thread's outermost invocation has no caller.
		if (caller != null && !results.contains(caller)) results.addElement(caller);
	}
	return new DataSet(InvocationDataAdapter.type(), results);
}
}
