package torrerio.statistics;

/**
 * Summary statistics over a set of values, added one by one with add() or all at once.
 */
public class SetStatistics extends AbstractStatistic {

	public SetStatistics() {
	}

	/**
	 * Compute summary statistics for the given values.
	 */
	public SetStatistics(int[] values) {
		for (int i = 0; i < values.length; i++)
			add(values[i]);
	}
}
