package torrerio.util;

import torrerio.entities.JObject;

/**
 * OLine is just a convenience container for a line.
 * Like Hashtable, this object should never actually be persisted to disk
 * (only used temporarilly and value objects copied into it).
 */
public class OLine
{
	public JObject _o1, _o2;
	public Integer _type;
	/**
	 * Stays 0 with either constructor.
	 */
	public int _value;

	public OLine()
	{
	}
	public OLine(JObject o1, JObject o2, Integer type)
	{
		_o1 = o1;
		_o2 = o2;
		_type = type;
	}
}
