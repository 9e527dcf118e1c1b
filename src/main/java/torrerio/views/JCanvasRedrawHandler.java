package torrerio.views;

/**
 * Handlers that JCanvasRedrawEvent.deliver asks about each event and tells to redraw.
 */
public interface JCanvasRedrawHandler {
    // Reexpose the contents of this handler.
	void redraw();
    // Return true if interested in this redraw event.
	boolean interestedIn (JCanvasRedrawEvent e);
}
