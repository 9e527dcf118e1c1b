package torrerio.statistics;

/**
 * Computes statistics relating two sets of values. This is used to correlate two variables
 * to see how they interact.
 * 
 * @see AbstractStatistic
 */
public abstract class AbstractCrossStatistic extends AbstractStatistic {
	private SetStatistics A;

	private SetStatistics B;

	/**
	 * Runs only once: A doubles as the computed flag, so values changed after the first call to
	 * correlationCoefficient() or covariance() are not picked up. The products a*b go into this
	 * statistic, so mean() becomes the mean of the products.
	 */
	private void computeStats() {
		if (A == null) {
			A = new SetStatistics();
			B = new SetStatistics();
			for (int i = 0; i < getValueCount(); i++) {
				double a = getAValueAt(i);
				double b = getBValueAt(i);
				add(a * b);
				A.add(a);
				B.add(b);
			}
		}
	}

	/**
	 * Returns the AB correlation coefficient.
	 * @return the AB correlation coefficient
	 */
	public double correlationCoefficient() {
		computeStats();
		// A or B with no spread gives SD 0, and the division then yields NaN or an infinity.
		return covariance() / (A.SD() * B.SD());
	}

	/**
	 * Returns the AB covariance.
	 * @return the AB covariance
	 */
	public double covariance() {
		computeStats();
		// Covariance as mean of products minus product of means. For A = {1, 2} and B = {2, 4}: (2
		// + 8) / 2 - 1.5 * 3 = 0.5.
		return mean() - A.mean() * B.mean();
	}

	/**
	 * @return the n-th value in the A set
	 */
	public abstract double getAValueAt(int n);

	/**
	 * @return the n-th value in the B set
	 */
	public abstract double getBValueAt(int n);

	/**
	 * @return the size of the set
	 */
	public abstract int getValueCount();
}
