package torrerio.event;

/** Classes that implement this interface register as listeners
 *  for events of type NewObjectEvent.
 */

public interface NewObjectHandler {

  /** Called when a handler needs to process e. */

  public void handle(NewObjectEvent e);

  /** Should return true if a handler wishes to process e. */

  public boolean interestedIn(NewObjectEvent e);
}
