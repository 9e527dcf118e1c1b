/*
 * Converts a data set of one type into the related objects of another type, filtered by a slice.
 * The conversion path depends on the source and target adapter types. Same-type sets, slices,
 * invocation groups and disallowed pairs each get a direct path. Other allowed pairs go through a
 * temporary slice built from the source values. isCastAllowed is the table of permitted source and
 * target pairs.
 */
package torrerio.tasks;

import java.util.Vector;

import torrerio.data.BurstDataAdapter;
import torrerio.data.ClassDataAdapter;
import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.InvocationGroupDataAdapter;
import torrerio.data.MessageDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.PackageDataAdapter;
import torrerio.data.PropertyValueDataAdapter;
import torrerio.data.Slice;
import torrerio.data.SliceDataAdapter;
import torrerio.data.TemporarySlice;
import torrerio.data.ThreadDataAdapter;
import torrerio.event.FilterChangeEvent;
import torrerio.tree.InvocationGroup;

/*
 * A class acting as a mediator between queries of variously typed data
 */

 
public abstract class Cast {
/**
 * Transform source into a set of objects of the given type.
 */ 
public static DataSet cast(DataSet source, Slice slice, DataAdapter type){
	DataSet result = null;
	DataAdapter sourceType = source.adapter(); 
	
	// An empty source gives an empty set of the target type. The exception is an invocation-group
	// target, which falls through to the later branches.
	if (source.getRowCount() == 0 &&type != InvocationGroupDataAdapter.type()) {
		result = new DataSet(type, new Vector());
	} else if (sourceType == type) {
		result = slice.evaluate(source);
	} else if (sourceType == SliceDataAdapter.type()) {
		// A slice source is checked against every object of the target type, and the result is
		// then filtered again by the given slice.
		result = Slice.evaluate(source, type.all()); 
		result = slice.evaluate(result);
	} else if ((sourceType == InvocationGroupDataAdapter.type()) && (type == InvocationDataAdapter.type())) {
		result = new InvocationsRepresentedByGroupTransformation().transform(source, slice);
	} else if (!isCastAllowed(sourceType, type)) {
		// Pairs not in the table give an empty set rather than an error.
		result = new DataSet(type, new Vector());
	} else { 
		if (type == InvocationGroupDataAdapter.type()) {
			// Wraps the whole source in one group. The slice is not applied on this path.
			result = new DataSet(new InvocationGroup(source));
		} else {
		
			// temporarily change the filter to make the incoming type primary
			TemporarySlice tempSlice = TemporarySlice.createSliceFromValues(slice, sourceType, sourceType.getThisAttribute(), source);
			// The change event is delivered before evaluating, so the temporary filter is in
			// effect when type.all() is evaluated. The slice is disposed only after that
			// evaluation.
			new FilterChangeEvent(tempSlice, 0).deliver();
	
			// get the objects of the new type
			result = tempSlice.evaluate(type.all());
			
			// dispose of the temporary slice
			tempSlice.dispose();
		}
	}
	// Every branch sets result, so the source's description can be copied unconditionally.
	if (source.description() != null) result.setDescription(source.description());
	return result;
}

public static boolean isCastAllowed(DataAdapter source, DataAdapter target) {
	boolean result = false;
			
	// A slice source may be cast to any target type.
	if (source == SliceDataAdapter.type()) {
		result = true;
	} else if (source == ThreadDataAdapter.type()) {
		result = (target == ThreadDataAdapter.type()) || (target == InvocationDataAdapter.type());
	} else if (source == PackageDataAdapter.type()) {
		result = (target == PackageDataAdapter.type())
			 || (target == ClassDataAdapter.type())
			 || (target == MessageDataAdapter.type()) 
			 || (target == ObjectDataAdapter.type());
	} else if (source == ClassDataAdapter.type()) {
		result = (target == ClassDataAdapter.type())
			 || (target == MessageDataAdapter.type())
			 || (target == ObjectDataAdapter.type());
	} else if (source == MessageDataAdapter.type()) {
		result = (target == MessageDataAdapter.type())
			 || (target == InvocationDataAdapter.type());
	} else if (source == ObjectDataAdapter.type()) {
		result = target == ObjectDataAdapter.type()
			  || target == InvocationDataAdapter.type();
	} else if (source == InvocationDataAdapter.type()) {
		result = target == InvocationDataAdapter.type()
			  || target == InvocationGroupDataAdapter.type();
	} else if (source == PropertyValueDataAdapter.type()) {
		// Property values cannot be cast to any type, including themselves.
		result = false;
	} else if (source == InvocationGroupDataAdapter.type()) {
		result = (target == InvocationGroupDataAdapter.type())
			 || (target == InvocationDataAdapter.type());
	} else if (source == BurstDataAdapter.type()) {
		result = (target == InvocationGroupDataAdapter.type())
			 || (target == InvocationDataAdapter.type());
	}

	// Source types not named above are never castable.
	return result;
}
}
