package torrerio.statistics;

import java.util.Vector;

public class DefaultStatefulHistogram extends AbstractStatefulHistogram {
private Vector _values;

/**
 * The given vector is kept, not copied, and every later add appends to it.
 */
public DefaultStatefulHistogram(Vector values) {
	_values = values;
	delayedInit();
}

/**
 * In addition to adding the new value into the running statistics,
 * remember the value itself.
 */
public void add(double x) {
	super.add(x);
	_values.addElement(new Double(x));
}

/**
 * Returns the ith added value.
 */
public double getValue(int i) {
	// Elements must be Numbers: add stores Doubles, and elements passed in through the constructor
	// are cast the same way.
	return ((Number)_values.elementAt(i)).doubleValue();
}

/**
 * Return the total number of values added to this histogram.
 */
public int totalPopulation() {
	return _values.size();
}
}
