/*
 * Receives field-at-exit events, filtered through interestedIn before handle.
 */
package torrerio.event;

public interface FieldValueAtExitHandler {
    void handle(FieldValueAtExitEvent e);

    boolean interestedIn(FieldValueAtExitEvent e);
}
