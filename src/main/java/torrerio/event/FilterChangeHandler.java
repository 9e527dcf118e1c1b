package torrerio.event;

/**
 * Receives filter change notices, filtered through interestedIn before handle.
 */
public interface FilterChangeHandler {
    void handle(FilterChangeEvent e);

    boolean interestedIn(FilterChangeEvent e);
}
