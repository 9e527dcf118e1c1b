package torrerio.util;

import torrerio.entities.JMessage;

/**
 * MLine is just a convenience container for a line.
 * Like Hashtable, this object should never actually be persisted to disk
 * (only used temporarilly and value objects copied into it).
 */
public class MLine
{
	public JMessage _m1, _m2;
	public Integer _type;
	/**
	 * Stays 0 with either constructor.
	 */
	public int _value;

	public MLine()
	{
	}
	public MLine(JMessage m1, JMessage m2, Integer type)
	{
		_m1 = m1;
		_m2 = m2;
		_type = type;
	}
}
