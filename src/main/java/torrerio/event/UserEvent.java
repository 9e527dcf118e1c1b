/*
 * Timestamped event carrying a free-text content string, delivered at once to UserHandlers. It
 * keeps a static handler registry managed through Registrar. deliver loops over the registry in
 * registration order and calls handle only where interestedIn returns true.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.util.Registrar;

public class UserEvent extends TimestampedEvent {

	private String _content;

    private static Vector _registry;

    public UserEvent(long timestamp, String content) {
        super(timestamp);
		_content = content;
    }

	public String content() { return _content; }

    public void deliver() {
        deliver(this);
    }
	public static void deliver(UserEvent e) {
		// A null registry means no handler has registered yet, so delivery does nothing.
		if (_registry != null) {
			for (int i = 0; i < _registry.size(); i++) {
				UserHandler h =
						(UserHandler)(_registry.elementAt(i));
				if (h.interestedIn(e)) {
					h.handle(e);
				}
			}
		}

	}
    public static void register(UserHandler h) {
        // The returned registry replaces the field, which starts out null.
        _registry = Registrar.register(h, _registry);
    }

    public static boolean registered(UserHandler h) {
        return Registrar.registered(h, _registry);
    }

    public static Object registrant(Class c) {
		return Registrar.registrant(c, _registry);
    }

    public String toString() {
    	// The timestamp is printed as its raw long value.
    	return "user event: "+Long.toString(timestamp())+" "+_content;
    }

    public static void unregister(UserHandler h) {
        Registrar.unregister(h, _registry);
    }
}
