package torrerio.statistics;

/*
 * A CrossStatistic subclass that knows nothing about the objects
 * it compares.  Subclasses will need to be able to extract the values
 * being compared, and assert the correlation and covariance property values.
 * 
 */
 

public class DefaultCrossStatistic extends AbstractCrossStatistic {

/**
 * Always returns 0; subclasses supply the correlation coefficient.
 */
public double correlation(){
	// Always 0 here, so callers see no relationship until a subclass overrides it.
	return 0;
}

/**
 * Always returns 0; subclasses supply the covariance.
 */
public double covariance(){
	return 0;
}

/**
 * Extract the A value for the ith pair; always 0 here.
 */
public double getAValueAt(int i){
	return 0;
}

/**
 * Extract the B value for the ith pair; always 0 here.
 */
public double getBValueAt(int i){
	return 0;
}

/**
 * Always 0 here, so any loop over pairs visits none until a subclass supplies the count.
 */
public int getValueCount(){
	return 0;
}
}
