package torrerio.util;

/**
 * Finds the divisors of a whole number.
 */

public class Divisors
{
	/**
	 * Returns all positive divisors of n in ascending order, 1 and n included.
	 */
	public static IntegerVector factorize(int n)
	{
		IntegerVector small = new IntegerVector();
		IntegerVector large = new IntegerVector();
		for (int d = 1; d <= n / d; d++)
		{
			if (n % d == 0)
			{
				small.addElement(d);
				if (d != n / d)
					large.addElement(n / d);
			}
		}
		for (int i = large.size() - 1; i >= 0; i--)
			small.addElement(large.elementAt(i));
		return small;
	}
}
