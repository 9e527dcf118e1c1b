/*
 * Receives method-leave events, filtered through interestedIn before handle.
 */
package torrerio.event;

public interface LeaveHandler {
    void handle(LeaveEvent e);

    boolean interestedIn(LeaveEvent e);
}
