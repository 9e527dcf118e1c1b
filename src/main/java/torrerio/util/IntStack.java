package torrerio.util;

import java.util.EmptyStackException;

/**
 *
 * A simple, auto-growable stack of integers, similar in spirit to
 * java.util.Stack, but for primitive integers.
 *
 * IntStack provides a pooled factory method instead of having a public
 * constructor.
 *
 * Only pop checks for an empty stack; the caller is responsible for
 * ensuring the pops are matched with the pushes.
 */

public class IntStack
{
	protected static final int INITIAL_SIZE = 10;
	protected static final int INCREMENT = 10;

	protected int[] _elements = new int[INITIAL_SIZE];
	protected int _depth = 0;

	protected static final int POOL_SIZE = INITIAL_SIZE;

	/**
	 * The pool is static and shared by all stacks. It holds at most POOL_SIZE (10) stacks.
	 */
	protected static IntStack[] _pool = new IntStack[POOL_SIZE];
	protected static int _poolDepth = 0;

	protected IntStack()
	{
	}
	/**
	 * Resets the stack to length zero, but keeps the current allocated size to (hopefully) save garbage collection.
	 */
	public void clear()
	{
		_depth = 0;
	}
	/**
	 * The recommended way to create an IntStack object. It may return a cached
	 * pre-created IntStack object.
	 * @return an IntStack object
	 */
	public static IntStack create()
	{
		IntStack s = null;

		if (_poolDepth > 0)
		{
			s = _pool[_poolDepth - 1];
			_poolDepth--;
			// A pooled stack comes back empty but keeps its grown array.
			s._depth = 0;
		}
		else
		{
			s = new IntStack();
		}
		return s;
	}
	public int depth()
	{
		return _depth;
	}
	public int peek()
	{
		// No empty check here: on an empty stack, index -1 raises ArrayIndexOutOfBoundsException,
		// not EmptyStackException.
		return _elements[_depth - 1];
	}
	/**
	 * Implement pop differently than Vector or Stack
	 */
	public int pop()
		throws EmptyStackException
	{
		if (_depth == 0)
			throw new EmptyStackException();

		_depth--;
		return _elements[_depth];
	}
	public void push(int i)
	{
		// The array grows by a fixed 10: 10, 20, 30 and so on.
		if (_depth == _elements.length)
		{
			int[] oldElements = _elements;
			_elements = new int[oldElements.length + INCREMENT];
			System.arraycopy(oldElements, 0, _elements, 0, oldElements.length);
		}
		_elements[_depth] = i;
		_depth++;
	}
	/**
	 * The caller is responsible for the stack not having any elements on it.
	 * @pre s is now dead.
	 * @param s an IntStack to recycle
	 */
	public void recycle(IntStack s)
	{
		// Once the pool is full, s is simply dropped. Callers must not use s after recycling,
		// since create may hand it out again.
		if (_poolDepth < POOL_SIZE)
		{
			_pool[_poolDepth] = s;
			_poolDepth++;
		}
	}
	public void replace(int i)
	{
		_elements[_depth-1] = i;
	}
}
