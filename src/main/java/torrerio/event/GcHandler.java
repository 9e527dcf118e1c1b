package torrerio.event;

/**
 * Receives garbage-collection events, filtered through interestedIn before handle.
 */
public interface GcHandler {
    void handle(GcEvent e);

    boolean interestedIn(GcEvent e);
}
