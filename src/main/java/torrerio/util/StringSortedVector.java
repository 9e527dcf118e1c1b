package torrerio.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * A Vector whose elements are kept in ascending order of their toString(), when added with
 * addSorted() or after sort(). addElement() still appends at the end.
 */
public class StringSortedVector
	extends Vector
{
	private static final Comparator _byString = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			return o1.toString().compareTo(o2.toString());
		}
	};

	public StringSortedVector()
	{
	}
	/**
	 * Inserts o after all elements whose string is less than or equal to its own.
	 */
	public synchronized void addSorted(Object o)
	{
		String s = o.toString();
		int i = size();
		while (i > 0 && elementAt(i - 1).toString().compareTo(s) > 0)
			i--;
		insertElementAt(o, i);
	}
	/**
	 * Re-sorts all elements by their current toString(); equal strings keep their order.
	 */
	public synchronized void sort()
	{
		Collections.sort(this, _byString);
	}
}
