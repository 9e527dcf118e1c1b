package torrerio.util;

/**
 * @see torrerio.util
 */

public abstract class AbstractCachedNumberAccessibleTableModel
	extends AbstractCachedTableModel
	implements NumberAccessible
{
	/**
	 * Constructor for AbstractCachedNumberAccessibleTableModel.
	 * @param cachedColumnCount
	 * @param columnOffset
	 */
	public AbstractCachedNumberAccessibleTableModel(
		int cachedColumnCount,
		int columnOffset)
	{
		// Columns from columnOffset up to columnOffset+cachedColumnCount-1 are cached; all others
		// go straight to baseGetValueAt.
		super(cachedColumnCount, columnOffset);
	}
}
