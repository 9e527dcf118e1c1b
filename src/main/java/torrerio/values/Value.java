/*
 * Contract for recorded values, with exact and three-way equality tests and access to the
 * underlying object.
 */
package torrerio.values;

import torrerio.data.Data;
import torrerio.util.TrinaryLogic;

public interface Value extends Data{
public boolean isJObject();
public boolean isNumeric();
public int size();
	public boolean equals( Value val );
	public TrinaryLogic maybeEquals(Value val);
	public Object value();
}
