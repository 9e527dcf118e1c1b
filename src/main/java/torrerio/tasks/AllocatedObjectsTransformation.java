/*
 * Turns a set of invocations into the set of objects those invocations allocated. The static flag
 * _matchByCreationTime picks the strategy. The constructor-call strategy asks each root invocation
 * to add its allocated instances to one shared vector. The creation-time strategy matches objects
 * against invocation time spans. The count helpers run the same selection and return only its
 * size.
 */
package torrerio.tasks;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.Slice;
import torrerio.entities.JObject;
import torrerio.tree.StdInvocation;

public class AllocatedObjectsTransformation implements Transformation {
/**
 * Static, so useConstructorCalls and useCreationTimes switch the strategy for every instance and
 * for the static helpers.
 */
static boolean _matchByCreationTime = false;

public boolean canTransform(DataAdapter type) {
	return Cast.isCastAllowed(type, InvocationDataAdapter.type());
}

public static Vector getAllocatedObjects(DataSet source, Slice slice) {
	// The flag is static, so the last useCreationTimes or useConstructorCalls call on any instance
	// decides this branch.
	if (_matchByCreationTime) {
		return getAllocatedObjectsByCreationTime(source, slice);
	} else {
		return getAllocatedObjectsByConstructorCalls(source, slice);
	}
}

public static Vector getAllocatedObjectsByConstructorCalls(DataSet source, Slice slice) {
	DataSet sourceInvocations = Cast.cast(source, slice, InvocationDataAdapter.type());
	Vector results = new Vector();
	int n = sourceInvocations.getRowCount();
	for (int i=0; i<n; i++) {
		StdInvocation root = (StdInvocation)sourceInvocations.getObject(i);
		// Every root appends into the same results vector; this loop does nothing to remove
		// duplicates.
		root.addAllocatedInstances(results);
	}
	return results;
}

public static Vector getAllocatedObjectsByCreationTime(DataSet source, Slice slice) {
	DataSet sourceInvocations = Cast.cast(source, slice, InvocationDataAdapter.type());
	Vector results = new Vector(1000);
	
	Enumeration e = JObject.all();
	while (e.hasMoreElements()) {
		JObject o = (JObject)e.nextElement();
		
		int n = sourceInvocations.getRowCount();
		// Cost is objects times invocations, since each object rescans every invocation until one
		// matches.
		search: for (int i=0; i<n; i++) {
			StdInvocation root = (StdInvocation)sourceInvocations.getObject(i);
			
			// An end of -1 counts as still running. For example, an object created at time 15 on
			// the invocation's thread matches a span of 10 to 20, or 10 to -1.
			if ((root.thread() == o.creatingThread())
			&&  (root.start() <= o.creationTime())
			&&  ((root.end() == -1) || (root.end() >= o.creationTime()))) {
				results.addElement(o);
				// Leaving on the first match adds each object at most once, even when nested
				// invocations overlap its creation time.
				break search;
			}
		}
	}
	return results;
}
public String name() {
	return "Objects created by invocation(s)";
}

public static int numAllocatedObjects(DataSet source, Slice slice) {
	return getAllocatedObjects(source, slice).size();
}
public static int numAllocatedObjects(StdInvocation inv, Slice slice) {
	// Wraps the single invocation in a one-row data set so it goes through the same selection
	// path.
	DataSet source = new DataSet(inv);
	return getAllocatedObjects(source, slice).size();
}

public DataAdapter resultType() {
	return ObjectDataAdapter.type();
}
public DataSet transform(DataSet source, Slice slice) {
	return new DataSet(ObjectDataAdapter.type(), getAllocatedObjects(source, slice));
}
public void useConstructorCalls() {
	_matchByCreationTime = false;
}
public void useCreationTimes() {
	_matchByCreationTime = true;
}
}
