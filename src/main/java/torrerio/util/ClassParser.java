package torrerio.util;

/**
 * Parses "package separated by dots" strings.
 * @see torrerio.util
 */

public class ClassParser
{
	/**
	 * Returns the class name from a TorreRio className
	 * 
	 * @param fullclassname
	 * @return String
	 */
	static public String className(String fullclassname)
	{
		return leafName(fullclassname);
	}
	/**
	 * Returns the last item in a dot-separated string.
	 * 
	 * @param fullclassname
	 * @return String
	 */
	static public String leafName(String fullclassname)
	{
		// Forward slash, backslash and dot all count as separators, and the last one found wins.
		// Example: "a/b.C" gives "C".
		int lastslash = Math.max(fullclassname.lastIndexOf('/'),fullclassname.lastIndexOf('\\'));
		int lastdot = fullclassname.lastIndexOf('.');
		lastslash = Math.max(lastslash, lastdot);

		// With no separator, the whole string is the leaf.
		if (lastslash < 0) return fullclassname;
		return fullclassname.substring(lastslash+1);
	}
	/**
	 * Returns the package identifier from a TorreRio className
	 * 
	 * @param fullclassname
	 * @return String
	 */
	static public String packageName(String fullclassname)
	{
		return pathName(fullclassname);
	}
	/**
	 * Returns everything but the last item in a dot-separated string.
	 * 
	 * @param fullclassname
	 * @return String
	 */
	static public String pathName(String fullclassname)
	{
		int lastslash = Math.max(fullclassname.lastIndexOf('/'),fullclassname.lastIndexOf('\\'));
		int lastdot = fullclassname.lastIndexOf('.');
		lastslash = Math.max(lastslash, lastdot);

		// With no separator the result is null, not an empty string.
		if (lastslash < 0) return null;
		// Example: "java.lang.String" gives "java.lang".
		return fullclassname.substring(0, lastslash);
	}
}
