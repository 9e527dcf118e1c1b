package torrerio.util;

public class FuzzyStringCompare
{
	static final String DEFAULT_WILDCARD = "*";

	public static boolean fuzzySuffixEquals(String wildcard, String string, String pattern)
	{
		// Exact equality is checked first, so a pattern still matches a string identical to it.
		if (pattern.equals(string)) return true;

		/**
		 * Only the parts before the first wildcard are compared;
		 * whatever follows the wildcard is ignored.
		 */
		int wildcardIndex = pattern.indexOf(wildcard);
		// The length check keeps substring in range. Example: pattern "ab*" matches "abc" but not
		// "a".
		if (wildcardIndex >= 0 && wildcardIndex <= string.length())
		{
			String patternPrefix = pattern.substring(0, wildcardIndex);
			String stringPrefix = string.substring(0, wildcardIndex);
			return patternPrefix.equals(stringPrefix);
		}
		else
		{
			return false;
		}
	}

	public static boolean fuzzySuffixEquals(String string, String pattern)
	{
		return fuzzySuffixEquals(DEFAULT_WILDCARD, string, pattern);
	}
	/**
	 * Calls fuzzyequals in a case insensitive and disfavoring an exact match.
	 */
	public static boolean fuzzyEquals(String string, String pattern)
	{
		return fuzzyEquals(false, false, string, pattern);
	}
	/**
	 * Calls fuzzyequals in a case insensitive mode.
	 */
	public static boolean fuzzyEquals(boolean exact, String string, String pattern)
	{
		return fuzzyEquals(false, exact, string, pattern);
	}
	/**
	 *
	 * @param caseSensitive
	 * @param exact
	 * @param string
	 * @param pattern
	 * @return boolean
	 */
	public static boolean fuzzyEquals(boolean caseSensitive, boolean exact, String string, String pattern)
	{
		// Both sides are lowered together so that case never decides a match.
		if (!caseSensitive)
		{
			string = string.toLowerCase();
			pattern = pattern.toLowerCase();
		}
	
		if (exact)
		{
			return string.equals(pattern);
		}

		if (pattern.indexOf(DEFAULT_WILDCARD) != -1)
		{
			return fuzzySuffixEquals(DEFAULT_WILDCARD, string, pattern);
		}
		else
		{
			// Without a wildcard this is a substring test: "lang" matches "java.lang.String".
			if (string.indexOf(pattern) >= 0) return true;
		}
		return false; 
	}
}
