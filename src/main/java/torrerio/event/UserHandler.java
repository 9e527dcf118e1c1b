package torrerio.event;

/**
 * Callback pair for user events: a filter test and a handler.
 */
public interface UserHandler {

    public void handle(UserEvent e);
    public boolean interestedIn(UserEvent e);

}
