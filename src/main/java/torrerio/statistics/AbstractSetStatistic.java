package torrerio.statistics;

/**
 * Computes statistics relating to the given data. This is the simplest kind of statistic,
 * as all it requires is a set of values.
 * 
 * @see AbstractStatistic
 */
public abstract class AbstractSetStatistic extends AbstractStatistic {

	/**
	 * Returns the n-th value in the set of values whose statistics you want to compute.
	 */
	abstract public double getValueAt(int n);

	/**
	 * @return the size of the set
	 */
	abstract public int getValueCount();

	/**
	 * The main setup routine. Adds all values to the set of values whose statistics
	 * are being computed.
	 */
	public void setup() {
		// Never clears first, so calling setup() twice counts every value twice.
		for (int i = 0; i < getValueCount(); i++)
			add(getValueAt(i));
	}
}
