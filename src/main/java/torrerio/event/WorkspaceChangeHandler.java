package torrerio.event;

/**
 * Callback pair for workspace change events: a filter test and a handler.
 */
public interface WorkspaceChangeHandler {

    public void handle(WorkspaceChangeEvent e);
    public boolean interestedIn(WorkspaceChangeEvent e);

}
