package torrerio.tasks;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationGroupDataAdapter;
import torrerio.data.Slice;
import torrerio.tree.InvocationGroup;
import torrerio.tree.StdInvocation;
import torrerio.ui.Workspace;

/**
 * Transform a set of invocations into a group of invocation groups, each representing
 * either the invocations directly called from the original invocations, or 
 * the callers (depending on the direction parameter of this
 * transformation). 
 * 
 * The result of this transformation is a DataSet of InvocationGroups. 
 */
public class CallTreeTransformation implements Transformation {
	protected String _name;
	protected int _discriminantType;
	protected int _direction;
	protected Workspace _workspace;
	
	public final static int CALLEES = 0;
	public final static int CALLERS = 1;
	
	public final static int METHOD = 0;
	public final static int CLASS = 1;
	public final static int SLICE = 2;

public CallTreeTransformation(String name, int direction, int discriminantType, Workspace workspace) {
	_name = name;
	_direction = direction;
	_discriminantType = discriminantType;
	_workspace = workspace;
}

/**
 * Return the ancestor of inv that is depth levels up, or null if there is none.
 */
public static StdInvocation caller(StdInvocation inv, int depth) {
	// Depth 0 returns inv itself and depth 2 its caller's caller; null if the stack is shorter.
	StdInvocation caller = inv;
	for (int i=0; i<depth; i++) {
		caller = (StdInvocation)caller.caller();
		if (caller == null) break;
	}
	return caller;
}

public boolean canTransform(DataAdapter type) {
	// Only InvocationGroup sets are accepted, compared by identity with the shared adapter type.
	if (type == InvocationGroupDataAdapter.type()) {
		return true;
	} else {
		return false;
	}
}

public int direction() {
	return _direction;
}

public int discriminantType() {
	return _discriminantType;
}

/**
 * Group the callees of inv in the slice by method.
 */
public static DataSet groupChildrenByMethod(Slice slice, StdInvocation inv) {
	return groupChildrenByMethod(null, slice, inv);
}
/**
 * Group the callees of inv in the slice by method.
 */
public static DataSet groupChildrenByMethod(Workspace workspace, Slice slice, StdInvocation inv) {
	CallTreeTransformation t = new CallTreeTransformation("Grouping children by method", CALLEES, METHOD, workspace);
	
	return t.transform(new DataSet(new InvocationGroup(new DataSet(inv))), slice);
}

public String name() {
	return _name;
}

public DataAdapter resultType() {
	return InvocationGroupDataAdapter.type();
}

/**
 * Perform the transformation of the first group in source into a group of InvocationGroups.
 * The invocations in the first group in source are divided into classes using the discriminantType of this
 * transformation.
 * The direction of this transformation determines whether the callees of the source invocations
 * or their callers are used as discriminants.
 */
public DataSet transform(DataSet source, Slice slice) {
		// Only the first group in source is used; any others are ignored.
		InvocationGroup sourceGroup = (InvocationGroup)source.getObject(0);
		Enumeration sourceInvocations = sourceGroup.invocations();
		int sourceDepth = sourceGroup.depth();
		Enumeration invocations = null;
	Hashtable buckets = new Hashtable();

	if (_direction == CALLEES) {
		Vector invocationsVector = new Vector();
		while (sourceInvocations.hasMoreElements()) {
			StdInvocation inv = (StdInvocation)sourceInvocations.nextElement();
			int numCallees = inv.numberOfCallees();
			for (int j = 0; j < numCallees; j++) {
				StdInvocation callee = (StdInvocation)inv.callee(j);
				// Only callees are filtered by the slice. In the callers direction the source
				// invocations are used unfiltered.
				if (slice.evaluate(callee)) {
					invocationsVector.addElement(inv.callee(j));
				}
			}
		}
		invocations = invocationsVector.elements();
	} else {
		invocations = sourceInvocations;
	}

	// Callee groups restart at depth 0. Caller groups reach one level above the source, so
	// repeated grouping climbs the stack. Example: source depth 1 groups by the caller's caller.
	int newDepth = (_direction == CALLEES ? 0 : sourceDepth + 1);
	StdInvocation discriminantInv;
	StdInvocation caller = null;
	while (invocations.hasMoreElements()) {
		StdInvocation inv = (StdInvocation)invocations.nextElement();
		
		// In the callers direction inv itself goes into the bucket, keyed by its ancestor.
		discriminantInv = (_direction == CALLEES ? inv : caller(inv, newDepth));
		// Invocations without an ancestor that far up are left out.
		if (discriminantInv != null) {
			
			Data discriminant = null;
			// SLICE needs a workspace; METHOD and CLASS do not, which lets groupChildrenByMethod
			// pass null.
			switch (_discriminantType) {
				case METHOD:
					discriminant = discriminantInv.message();
					break;
				case CLASS:
					discriminant = discriminantInv.object().instanceOf();
					break;
				case SLICE:
					discriminant = _workspace.slice(discriminantInv);
					break;
			}
	
			InvocationGroup bucket = (InvocationGroup)buckets.get(discriminant);
			if (bucket == null) {
				bucket = new InvocationGroup(discriminant);
				bucket.setDepth(newDepth);
				buckets.put(discriminant, bucket);
			}
			bucket.addInvocation(inv);
		}
	}
		
	// Group order follows Hashtable enumeration, not input order.
	return new DataSet(InvocationGroupDataAdapter.type(), buckets.elements());
}
}
