/*
 * Callback pair for update events: a filter test and a handler.
 */
package torrerio.event;

public interface UpdateHandler {

    public void handle(UpdateEvent e);
    public boolean interestedIn(UpdateEvent e);

}
