package torrerio.event;

/** This interface allows apps to listen for MonitorContention
 *  events.  Users call the register()
 *  method of MonitorContentionEvent to register an object that
 *  implement this interface.  */

public interface MonitorContentionHandler {

  /**
   * handle is called only after interestedIn has returned true for e.
   */
  public void handle(MonitorContentionEvent e);

  public boolean interestedIn(MonitorContentionEvent e);

}
