/*
 * Receives field-at-entry events, filtered through interestedIn before handle.
 */
package torrerio.event;

public interface FieldValueAtEnterHandler {
    void handle(FieldValueAtEnterEvent e);

    boolean interestedIn(FieldValueAtEnterEvent e);
}
