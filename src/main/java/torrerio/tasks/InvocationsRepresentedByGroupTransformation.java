/*
 * Expands a set of invocation groups into the individual invocations each group stands for. These
 * are merged into one set, so an invocation reached from several groups appears only once. The
 * source is cast to the group type before the scan.
 */
package torrerio.tasks;

import java.util.Enumeration;
import java.util.Hashtable;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.InvocationGroupDataAdapter;
import torrerio.data.Slice;
import torrerio.tree.InvocationGroup;
import torrerio.tree.StdInvocation;

public class InvocationsRepresentedByGroupTransformation implements Transformation {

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
		return "Invocations";
	}

	public DataAdapter resultType() {
		return InvocationDataAdapter.type();
	}

	public DataSet transform(DataSet source, Slice slice) {

		DataSet sourceGroups = 
		    Cast.cast(source, slice, InvocationGroupDataAdapter.type());
		// Keyed by the invocation itself, so duplicates collapse. The result is built from this
		// table's enumeration, whose order is not the order in which the groups were read.
		Hashtable results = new Hashtable();
		int n = sourceGroups.getRowCount();
		for (int i=0; i<n; i++) {
			InvocationGroup invGroup = (InvocationGroup)sourceGroups.getObject(i);
			
			Enumeration invs = invGroup.invocationsRepresentedByGroup();
			while (invs.hasMoreElements()) {
				StdInvocation inv = (StdInvocation)invs.nextElement();
				if (!results.containsKey(inv)) {
					results.put(inv,inv);
				}	
			}
		}
		
		return new DataSet(InvocationDataAdapter.type(), results.elements());
	}
}
