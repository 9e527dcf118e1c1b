package torrerio.event;

/** Classes that implement this interface register as listeners
 *  for events of type ReturnValueEvent.
 */

public interface ReturnValueHandler {

  /** Called when a handler needs to process e. */

  public void handle(ReturnValueEvent e);

  /** Should return true if a handler wishes to process e. */

  public boolean interestedIn(ReturnValueEvent e);


}
