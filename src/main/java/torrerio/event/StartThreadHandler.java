package torrerio.event;

/** Classes that implement this interface register as listeners
 *  for events of type <code>StartThreadEvent</code>.
 */

public interface StartThreadHandler {

  /** Called when a handler needs to process e. */

  public void handle(StartThreadEvent e);

  /** Should return true if a handler wishes to process e. */

  public boolean interestedIn(StartThreadEvent e);
}
