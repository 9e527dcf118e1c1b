package torrerio.util;

import java.util.Hashtable;

/**
 * A small cache that accepts a get/put methods and cast keys/values
 * to Objects.  The cache either clears an entry by Round Robin or then
 * accepts a new entry.
 */

public class Cache
{
	/**
	 * As each new entry is added to the cache we fill slot after slot (_nextSlot).
	 * When the cache is full, we evict the entry whose key is stored
	 * in _keys in slot _nextSlot.
	 */
	final int _cacheSize;				// # of entries 
	/**
	 * Holds CacheEntry objects. A capacity of _cacheSize+1 with load factor 1 holds _cacheSize
	 * entries without rehashing.
	 */
	final Hashtable _cache;
	/**
	 * Slot i remembers which key it holds, so eviction knows what to remove.
	 */
	final Object[] _keys;
	int _nextSlot;

	class CacheEntry
	{
		final Object _key;
		final Object _value;
		public CacheEntry(Object key, Object value)
		{
			_key = key;
			_value = value;
		}
		public Object value() { return _value; }
		public String toString()
		{
			return new StringBuffer("KEY: ").append(_key).append(" VALUE: ").append(_value).toString();
		}
	}
	/**
	 * numEntries must be positive; with 0 the modulo in evictIfNecessary throws
	 * ArithmeticException.
	 */
	public Cache(int numEntries)
	{
		_cacheSize = numEntries;
		_cache = new Hashtable((_cacheSize+1), 1);
		_keys = new Object[_cacheSize];
		_nextSlot = 0;
	}
	void addToCache(Object key, Object value)
	{
		if (_cache.containsKey(key))
		{
			_cache.put(key, new CacheEntry(key, value));
			return;
		}
		// Evicts before inserting, so the table never holds more than _cacheSize entries.
		int slot = evictIfNecessary();
		CacheEntry ck = new CacheEntry(key, value);
		_keys[slot] = key;
		_cache.put(key, ck);
	}
	/**
	 * Attempts to get an Object from the cache. If there is no entry
	 * in the cache, the caller's object is added and returned.
	 * 
	 * Otherwise the cache's copy is returned.
	 * @param cache
	 * @param v
	 * @return Object
	 */
	public static Object cache(Cache cache, Object v)
	{
		Object already = cache.get(v);
		if (already == null)
		{
			// Key and value are the same object, so every later equal object resolves to this
			// first instance.
			cache.put(v, v);
			return v;
		}
		else
		{
			return already;
		}
	}
	public void clear()
	{
		_cache.clear();
		for (int i=0; i < _keys.length; i++)
		{
			_keys[i] = null;
		}
	}
	int evictIfNecessary()
	{
		// Eviction starts only once the table is full. Slots fill in order, so with size 3 the
		// fourth put removes the key in slot 0.
		if (_cache.size() == _cacheSize)
		{
			Object key = _keys[_nextSlot];
			_cache.remove(key);
		}
		int slot = _nextSlot;
		_nextSlot = (_nextSlot+1) % _cacheSize;
		return slot;
	}
	public Object get(Object key)
	{
		// A miss returns handleMiss's result, which is null here; handleHit and handleMiss are
		// hooks for subclasses.
		CacheEntry entry = (CacheEntry)_cache.get(key);
		if (entry == null)
		{
			return handleMiss(key);
		}
		return handleHit(entry);
	}
	Object handleHit(CacheEntry entry)
	{
		return entry.value();
	}
	Object handleMiss(Object key)
	{
		return null;
	}
	public void invalidateCache()
	{
		_cache.clear();
		_nextSlot = 0;
	}
	public void put(Object key, Object value)
	{
		addToCache(key, value);
	}
}
