package torrerio.statistics;

/*
 * The interface for any distribution of real numbers,
 * that can be interrogated for summary statistics.
 * 
 */
 
public interface Statistic {
	/**
	 * Return the largest value in the distribution.
	 */
	public double max();
	
	/**
	 * Return the mean of values in the distribution.
	 */
	public double mean();
	
	/**
	 * Return the smallest value in the distribution.
	 */
	public double min();

	/**
	 * Return the total number of values in the distribution.
	 */
	public int num();

	/**
	 * Return the standard deviation of values in the distribution.
	 */
	public double SD();

	/**
	 * Return the variance of values in the distribution.
	 */
	public double variance();
}
