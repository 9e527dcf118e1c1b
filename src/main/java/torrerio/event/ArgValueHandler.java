/*
 * Receives argument-value events; interestedIn is checked before each handle call.
 */
package torrerio.event;

public interface ArgValueHandler {
    void handle(ArgValueEvent e);

    boolean interestedIn(ArgValueEvent e);
}
