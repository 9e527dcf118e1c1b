package torrerio.statistics;

/*
 * A concrete subclass of AbstractHistogram that doesn't know
 * anything about which sort of objects it will contain
 */
 
public class DefaultHistogram extends AbstractHistogram {
	
	/**
	 * All bucket layout is delegated to setup in the superclass.
	 */
	public DefaultHistogram(int numBuckets, int numValues, double minValue, double maxValue){
		setup(numBuckets, numValues, minValue, maxValue);
	}	
}
