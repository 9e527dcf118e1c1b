/*
 * Keeps every UserEvent in arrival order after registering for them on construction, and gives
 * each event's content and timestamp by index.
 */
package torrerio.models;

import java.util.Vector;

import torrerio.event.UserEvent;
import torrerio.event.UserHandler;

public class UserEventModel implements UserHandler {
	private Vector _userevents;
	private String _name;

	public UserEventModel(String name) {
		_userevents = new Vector();
		_name = name;
		UserEvent.register(this);
	}

	/**
	 * Index i follows arrival order; an index out of range throws from Vector.elementAt.
	 */
	public String content(int i) {
		UserEvent e = (UserEvent) _userevents.elementAt(i);
		return e.content();
	}

	public void handle(UserEvent e) {
		_userevents.addElement(e);
	}

	public boolean interestedIn(UserEvent e) {
		return true;
	}

	public String name() {
		return _name;
	}

	public int size() {
		return _userevents.size();
	}

	public long timestamp(int i) {
		UserEvent e = (UserEvent) _userevents.elementAt(i);
		return e.timestamp();
	}
}
