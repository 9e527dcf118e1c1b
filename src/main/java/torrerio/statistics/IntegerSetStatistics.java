package torrerio.statistics;

import java.util.Enumeration;

/*
 * An abstract subclass of SetStatistics that adds a method for extracting
 * integer values from a value generically.
 * 
 */

public abstract class IntegerSetStatistics extends SetStatistics {
/**
 * Compute summary statistics for a set of values.
 * The set of values are held in an Enumeration.
 */
public IntegerSetStatistics(Enumeration values) {
	// Runs inside this constructor, so a subclass's integerExtractValue is called before that
	// subclass's own fields are initialized. The enumeration is consumed.
	while (values.hasMoreElements()) {
		add(integerExtractValue(values.nextElement()));
	}
}

/**
 * Extract the integer value from a generic object.
 */
public abstract int integerExtractValue(Object e);
}
