/*
 * Event carrying an optional subject object, delivered at once to registered UpdateHandlers.
 * Handlers sit in one static registry shared by all instances, managed through Registrar. deliver
 * walks the registry in order and calls handle only on handlers whose interestedIn accepts the
 * event.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.util.Registrar;

public class UpdateEvent implements torrerio.event.Event {

	private Object _subject;

    private static Vector  _registry;

    public UpdateEvent() {
        this(null);
    }
    public UpdateEvent(Object subject) {
        _subject = subject;
    }

    public void deliver() {
        deliver(this);
    }
	public static void deliver(UpdateEvent e) {
		// The registry stays null until the first register call, so delivering before that does
		// nothing.
		if (_registry != null) {
			for (int i = 0; i < _registry.size(); i++) {
				UpdateHandler h =
						(UpdateHandler)(_registry.elementAt(i));
				if (h.interestedIn(e)) {
					h.handle(e);
				}
			}
		}

	}
    public static void register(UpdateHandler h) {
        // register's result replaces the field, since the registry starts out null.
        _registry = Registrar.register(h, _registry);
    }

    public static boolean registered(UpdateHandler h) {
        return Registrar.registered(h, _registry);
    }

    public static Object registrant(Class c) {
		return Registrar.registrant(c, _registry);
    }
    public Object subject() { return _subject; }

    public String toString() {
        // Prints the subject through string concatenation, so a null subject shows as "null".
        return "UpdateEvent: "+subject();
    }

    static public void unregister(UpdateHandler h) {
        Registrar.unregister(h, _registry);
    }
}
