package torrerio.util;

import java.util.Hashtable;

import javax.swing.table.AbstractTableModel;

/**
 * @see torrerio.util
 */

public abstract class AbstractCachedTableModel
	extends AbstractTableModel
{
	/**
	 * The "cache" is implemented as a fixed size Hashtable.
	 * Care needs to be taken to adjust this appropriately given table sizes.
	 * 
	 * There is, one Hashtable per cachable column. So instead of caching
	 * (row,column) pairs, we cache (row) per column.
	 * 
	 * _roundRobinKeys is used for round-robin selection of MyIntegers in the Hashtable.
	 * Each column has up to 50 MyIntegers, one member of this table.
	 * _nextSpot is an array of indices into _roundRobinKeys as to which member is next
	 * (one per column).
	 */
	private final Hashtable[] _cache;
	private final MyInteger[][] _roundRobinKeys;	// roundrobin for a few integers
	private static final int _cacheSize = 50;
	private int[] _nextSpot;

	/**
	 * One shared probe key is reused for every lookup, so a cache hit allocates nothing.
	 */
	private final MyInteger _key;

	private final int _columnOffset;
	private final int _cachedColumnCount;

	/**
	 * With offset 0, columns 0 to columnCount-1 are cached.
	 */
	public AbstractCachedTableModel(int columnCount)
	{
		this(columnCount, 0);
	}
	public AbstractCachedTableModel(int cachedColumnCount, int columnOffset)
	{
		super();

		_cachedColumnCount = cachedColumnCount;
		_columnOffset = columnOffset;

		_cache = new Hashtable[cachedColumnCount];
		_nextSpot = new int[cachedColumnCount];

		_roundRobinKeys = new MyInteger[cachedColumnCount][_cacheSize];

		_key = new MyInteger(0);

		for (int i=0; i < cachedColumnCount; i++)
		{
			/**
			 * The following makes a table that will not rehash,
			 * based on the caches size.
			 */
			_cache[i] = new Hashtable((_cacheSize+1), 1);
			_nextSpot[i] = 0;
			for(int j=0; j < _cacheSize; j++)
			{
				_roundRobinKeys[i][j] = new MyInteger(0);
			}
		}
	}
	/**
	 * Subclasses supply the uncached value here; column is the table's real column index, not the
	 * cache index.
	 */
	public abstract Object baseGetValueAt(int row, int column);

	/**
	 * Gets selected metric value from cache--
	 * the Hashtable at the column specified, using the row
	 * to access the hashtable.
	 * 
	 * If not already in the Hashtable then we ask the base class
	 * to add this value fetch by the row.
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int realColumn)
	{
		Object value = null;
		// Shifts to a cache index. Example: offset 2 makes realColumn 5 cache column 3, and
		// realColumn 1 gives -1, which is not cached.
		int column = realColumn - _columnOffset;

		if (column < 0 || column >= _cachedColumnCount)
		{
			// The real column is passed on, never the shifted one.
			value = baseGetValueAt(row, realColumn);
		}
		else
		{
			// MyInteger hashes and compares by value, so the probe finds the stored key that holds
			// the same row.
			_key.setValue(row);
			value = _cache[column].get(_key);
			// A null value cannot be told apart from a miss, so a null cell is fetched from the
			// base on every call.
			if (value == null) 
			{
				/**
				 * This would be the inefficient call to the base class everytime.
				 */
				value = baseGetValueAt(row, realColumn);
				_roundRobinKeys[column][_nextSpot[column]].setValue(row);
				_cache[column].put(_roundRobinKeys[column][_nextSpot[column]],value);
				// The slot index wraps: (49+1) % 50 = 0, so each column cycles through its 50
				// MyIntegers.
				_nextSpot[column] = (_nextSpot[column]+1) % _cacheSize;
			}
		}
		return value;
	}
	/**
	 * Call this when the underlying data changes, or getValueAt keeps returning the old cached
	 * values.
	 */
	public void invalidateCache()
	{
		for (int i=0; i < _cachedColumnCount; i++)
		{
			_cache[i].clear();
			_nextSpot[i] = 0;
			for(int j=0; j < _cacheSize; j++)
			{
				_roundRobinKeys[i][j].setValue(0);
			}
		}
	}
}
