/*
 * Abstract timestamped event for a value seen in a thread at a given call depth. It also records
 * the receiving object, the implementing class and the message. All fields are fixed in the
 * constructor; subclasses supply hash().
 */
package torrerio.event;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.values.Value;

public abstract class ValueEvent extends TimestampedEvent {



	final Value _value;
	final JMessage _message;
	final JClass _implementor;
	final JObject _object;
	final JThread _thread;
	final int _depth;


	public ValueEvent(long timestamp, JThread thread, int depth,
		JObject obj, JClass implementor, JMessage message, Value value) {
		super(timestamp);
		_thread = thread;
		_object = obj;
		_implementor = implementor;
		_message = message;
		_value = value;
		_depth = depth;
	}
	
	/**
	 * final, so subclasses cannot change how depth is reported.
	 */
	public final int depth() { return _depth; }
	public abstract String hash();
	public JClass implementor() { return _implementor; }
	public JMessage message() { return _message; }
	public JObject object() { return _object; }
	public JThread thread() { return _thread; }
	public Value value() { return _value; }
	/**
	 * Throws NullPointerException when the event was built with a null value.
	 */
	public String valueAsString() { return value().toString(); }
	
}
