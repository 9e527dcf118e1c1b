package torrerio.statistics;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.DataSet;
import torrerio.tree.Invocation;
import torrerio.util.IntegerVector;
import torrerio.util.MyInteger;
import torrerio.values.Value;
import torrerio.values.VoidValue;

/**
 * Compute summary statistics on series of raw data
 * to represent the number of times that particular values are identical
 * to each other consecutively.  These summary statistics are:
 * max: the largest number of times that any single value repeats in a row
 * mean: the average number of times that the same value appears consecutively
 * min: the smallest number of times that the same value appears consecutively
 * num: the total number of different values found in the stream
 * 
 * SD, variance: nuff said
 * 
 * distance: the average number of values separating equal sequential values
 * finality: a measure of whether the most frequent value tends toward the start or end of set
 * 
 *
 */
 
public class TupleStatistics extends AbstractTemporalStatistic {
/**
 * Construct a TupleStatistics instance that is empty of values.
 */
public TupleStatistics() {};

/**
 * Compute summary statistics for a set of values.
 * The set of values are held in an Enumeration of the values (which are Numbers),
 * being numElements long.
 */
public TupleStatistics(Enumeration values, int numElements) {
	compute(values, numElements);
}

/**
 * Compute summary statistics for a set of values.
 * The set of values are held in a vector.
 */
public TupleStatistics(Vector values) {
	this(values.elements(), values.size());
}

/**
 * Copy constructor.
 */
protected TupleStatistics(TupleStatistics r) {
	super(r);
}

protected void compute(Enumeration values, int numElements) {
	_num = 0;
	// With fewer than two values there is nothing to compare. min, max and total equal the count
	// (0 or 1), finality and distance are fixed at 1, and _num stays 0.
	if (numElements < 2) {
		_min = numElements;
		_max = numElements;
		_total = numElements;
		_totalOfSquares = total() * total();
		_finality = 1;
		_distance = 1;
		return;
	}

	Object nextValue;
	// numElements must match the enumeration's length, since it decides the early exit and scales
	// distance and finality.
	Object currentValue = extractValue(values.nextElement());
	int currentRun = 1;
	
	// counter is a hashtable to count number of times that a value appears
	Hashtable counter = new Hashtable();
	
	// lasttimes keeps a record of its last occurence of each value at each invocation
	Hashtable lasttimes = new Hashtable();
	
	// distances keeps a vector for each value of the number of invocations separating it from 
	// the last occurence of itself
	Hashtable distances = new Hashtable();
	
	int time = 0;
	Value nullPlaceholder = VoidValue.sharedInstance();
	
	// prime the pump
	_first = true;
	// Nulls map to one shared VoidValue so they can be Hashtable keys and compare equal to each
	// other.
	if (currentValue == null) currentValue = nullPlaceholder;
	counter.put(currentValue, new MyInteger(1));
	IntegerVector vtemp = new IntegerVector();
	vtemp.addElement(time);
	lasttimes.put(currentValue, vtemp);
	vtemp = new IntegerVector();
	distances.put(currentValue, vtemp);
		
	while (values.hasMoreElements()) {
		nextValue = extractValue(values.nextElement());
		time++;
		
		if (nextValue == null) nextValue = nullPlaceholder;
		
		// update counter
		MyInteger num = (MyInteger)counter.get(nextValue);
		if (num == null) counter.put(nextValue, new MyInteger(1)); 
		else num.setValue(num.getValue() + 1);

		// Uses equals, so distinct but equal objects continue the same run.
		if (nextValue.equals(currentValue)) {
			currentRun++;
		} else {
			
			// Compute that instance where currentValue's run ends
			vtemp = (IntegerVector)lasttimes.get(currentValue);
			if (vtemp == null) {
				vtemp = new IntegerVector();
				lasttimes.put(currentValue, vtemp);
			}
			// time - 1 is the last position of the run that just ended. Example: A A B reaches B
			// at time 2, so A's run ends at 1.
			vtemp.addElement(time - 1);
			
			// open a slot to hold the distance from last instance
			IntegerVector distance = (IntegerVector)distances.get(nextValue);
			if (distance == null) {
				distance = new IntegerVector();
				distances.put(nextValue, distance);
			}
			
			// find the time for equivalent value at this invocation and compute the
			// number of invocations separating it from this one
			vtemp = (IntegerVector)lasttimes.get(nextValue);
			if (vtemp != null) {
				int lastTime = vtemp.elementAt(vtemp.size() - 1);
				// Counts the values between the previous run end of this value and now. Example:
				// for A B A at time 2, A last ended at 0, giving 2 - 0 - 1 = 1.
				distance.addElement(time - lastTime - 1);
			}
			
			// Each finished run adds its length as one sample, so min, max and mean are over run
			// lengths; add() counts the run in _num.
			add(currentRun);
			currentRun = 1;
			currentValue = nextValue;
		}
	}

	// a wee bit of sloppiness here that could be better handled by a decent
	// termination mechanism
	vtemp = (IntegerVector)lasttimes.get(currentValue);
	if (vtemp == null) {
		vtemp = new IntegerVector();
		lasttimes.put(currentValue, vtemp);
	}
	vtemp.addElement(time - 1);

	// Computed from the per-value tables before the final run is added.
	_distance = figureDistance(distances, numElements);
	_finality = figureFinality(counter, numElements);
	
	// The final run is closed by the end of input, not by a change of value, so it is added here.
	add(currentRun);
}

/**
 * Maps each element to the value being compared; identity by default. It is called during
 * construction, before subclass fields are set.
 */
protected Object extractValue(Object value) {
	return value;
}
public static TupleStatistics getReturnValueStatsFromInvocations(DataSet invocations) {
	
	// The override applies during construction because constructor calls dispatch virtually, so
	// the runs are of return values.
	return new TupleStatistics(invocations.toVector()) {
		protected Object extractValue(Object e) {
			Invocation inv = (Invocation)e;

			return inv.returnValue();
		}
	};
}
}
