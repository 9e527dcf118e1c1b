package torrerio.views;

import java.util.Vector;

import torrerio.util.Registrar;

////////////////////////////////////////////////////////////////////////////
//
// class JCanvasRedrawEvent
//
// Notifies registered JCanvas redraw handlers that the visual
// information displayed by a JCanvas object has changed and needs
// to be drawn again.
//
////////////////////////////////////////////////////////////////////////////
public class JCanvasRedrawEvent {

    /**
     * Canvas whose content changed; handlers can read it through jcanvas() when deciding interest.
     */
    private JCanvas _canvas;

    // Registered handlers.
    private static Vector _registry;

    // Create a redraw event for the given canvas.
    public JCanvasRedrawEvent (JCanvas canvas) {
        _canvas = canvas;
    }

    // Deliver this event to all interested registered handlers.
    public void deliver() { deliver (this);	}

    // Deliver received events to all interested registered handlers.
    public static void deliver (JCanvasRedrawEvent e) {
        // The registry stays null until the first register call, so delivering before then does
        // nothing.
        if (_registry == null) return;
        for (int i = 0; i < _registry.size(); i++) {
            JCanvasRedrawHandler h =
                    (JCanvasRedrawHandler) _registry.elementAt(i);
            // Handlers are visited in registry order, and only those whose interestedIn returns
            // true are redrawn.
            if (h.interestedIn(e)) h.redraw();
            }
    }
    public JCanvas jcanvas() { return _canvas; }

    // Register a redraw handler.
    public static void register (JCanvasRedrawHandler h) {
        _registry = Registrar.register (h, _registry);
    }

    // Determine if the given redraw handler is registered.
    public static boolean registered (JCanvasRedrawHandler h) {
        return Registrar.registered (h, _registry);
    }

    // Get the object registered for the given class type, or null.
    public static Object registrant (Class c) {
        return Registrar.registrant (c, _registry);
    }

    // Print a description of this event.
    public String toString() { return "JCanvasRedrawEvent"; }

    // Unregister a redraw handler.
    public static void unregister (JCanvasRedrawHandler h) {
        Registrar.unregister (h, _registry);
    }
}
