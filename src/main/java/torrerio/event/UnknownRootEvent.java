/*
 * Event carrying one object, which may be null, for a root whose kind is not known; toString adds
 * the object's instanceOf() class when it has one.
 */
package torrerio.event;

import torrerio.entities.JObject;

public class UnknownRootEvent extends RootEvent {

	private JObject _object;


	public UnknownRootEvent(JObject object) {
		_object = object;
	}

	/**
	 * Return the object of this event.
	 */
	public JObject object() { return _object; }
	

	public String toString() {
		// Both null checks are needed: a null object or a null class would otherwise fail the
		// toString call.
		if (_object != null && _object.instanceOf() != null) {
			return "UnknownRootEvent, obj: " +
				_object.instanceOf().toString() + "." + _object;
		} else {
			return "UnknownRootEvent, obj: "+_object;
		}
	}

}
