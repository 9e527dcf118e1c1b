/*
 * Carries a subject object and a status string, and delivers itself through one static registry of
 * StatusHandler objects shared by the whole class. Delivery walks the registry in order and calls
 * handle only on handlers whose interestedIn accepts the event. Registration and removal go
 * through Registrar.
 */
package torrerio.views;

import java.util.Vector;

import torrerio.event.Event;
import torrerio.util.Registrar;

/**
 * Signals a change of a subject's status text.
 */

public class StatusEvent implements Event {
    private Object _subject;
    private String _status;

    /**
     * Stays null until the first register call, which is why deliver checks for null and then does
     * nothing.
     */
    private static Vector _registry; /* of StatusHandler */

    public StatusEvent() {
	this(null, "");
    }
    public StatusEvent(Object subject, String status) {
	_subject = subject;
	_status = status;
    }
    public void deliver() {
	deliver(this);
    }
    public static void deliver(StatusEvent e) {
	StatusHandler h;

	if ( _registry != null ) {
	    for (int i = 0; i < _registry.size(); i++) {
		h = (StatusHandler) _registry.elementAt(i);
		if ( h.interestedIn(e) ) 
		    h.handle(e);
	    }
	}
    }
    public static void register(StatusHandler h) {
	_registry = Registrar.register(h, _registry);
    }
    public static boolean registered(StatusHandler h) {
	return Registrar.registered(h, _registry);
    }
    public static Object registrant(Class c) {
	return Registrar.registrant(c, _registry);
    }
    public String status() {
	return _status;
    }
    public Object subject() {
	return _subject;
    }
    public String toString() {
	return new StringBuffer("StatusEvent: ").append(String.valueOf(subject())).toString();
    }
    public static void unregister(StatusHandler h) {
	Registrar.unregister(h, _registry);
    }
}
