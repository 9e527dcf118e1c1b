package torrerio.views;

/**
 * Updates the status field of the view.
 */
 
public interface StatusHandler {
    /**
     * Called only after interestedIn has returned true for the same event.
     */
    public void handle(StatusEvent e);
    public boolean interestedIn(StatusEvent e);
}
