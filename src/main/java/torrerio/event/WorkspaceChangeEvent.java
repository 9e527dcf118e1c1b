/*
 * Event reporting that a workspace changed, tagged with an int action code; four constants are
 * defined for that code. Handlers sit in a static registry managed through Registrar. deliver
 * walks it in order and calls handle only on handlers whose interestedIn accepts the event.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.ui.Workspace;
import torrerio.util.Registrar;

public class WorkspaceChangeEvent implements torrerio.event.Event {

    private Workspace _workspace;
    private int _action;

    private static Vector  _registry;

	/**
	 * Action codes start at 1, so zero matches none of the defined actions.
	 */
	public static final int DATA_CHANGE = 1;
	public static final int STRUCTURE_CHANGE = 2;
	public static final int VISUAL_CHANGE = 3;
    public static final int WORKSPACE_NAME_CHANGE = 4;


    public WorkspaceChangeEvent(Workspace workspace, int action) {
        _workspace = workspace;
        _action = action;
    }

    public int action() { return _action; }

    public void deliver() {
        deliver(this);
    }
	public static void deliver(WorkspaceChangeEvent e) {
		// A null registry means nobody has registered yet, so delivery does nothing.
		if (_registry != null) {
			for (int i = 0; i < _registry.size(); i++) {
				WorkspaceChangeHandler h =
                        (WorkspaceChangeHandler)(_registry.elementAt(i));
				if (h.interestedIn(e)) {
					h.handle(e);
				}
			}
		}

	}
    public static void register(WorkspaceChangeHandler h) {
        // The returned registry replaces the field, which starts out null.
        _registry = Registrar.register(h, _registry);
    }

    public static boolean registered(WorkspaceChangeHandler h) {
        return Registrar.registered(h, _registry);
    }

    public static Object registrant(Class c) {
		return Registrar.registrant(c, _registry);
    }

    public String toString() {
        // Only the workspace is printed; the action code is left out.
        return "workspace change event: "+_workspace;
    }

    public static void unregister(WorkspaceChangeHandler h) {
        Registrar.unregister(h, _registry);
    }

    public Workspace workspace() { return _workspace; }
}
