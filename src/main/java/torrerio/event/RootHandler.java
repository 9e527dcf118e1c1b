package torrerio.event;

/** Classes that implement this interface register as listeners
 *  for events of type RootEvent.
 */

public interface RootHandler {

  /** Called when a handler needs to process e. */

  public void handle(RootEvent e);

  /** Should return true if a handler wishes to process e. */

  public boolean interestedIn(RootEvent e);

}
