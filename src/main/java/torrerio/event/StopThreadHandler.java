package torrerio.event;

/** Class that implement this interface register as listeners
 *  for events of type StopThreadEvent.
 */

public interface StopThreadHandler {

  /** Called when a handler needs to process e. */

  public void handle(StopThreadEvent e);

  /** Should return true if a handler wishes to process e. */

  public boolean interestedIn(StopThreadEvent e);
}
