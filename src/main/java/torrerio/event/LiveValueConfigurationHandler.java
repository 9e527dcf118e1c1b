/*
 * Callback contract for LiveValueConfigurationEvent; interestedIn gates each call to handle.
 */
package torrerio.event;

public interface LiveValueConfigurationHandler {

  void handle(LiveValueConfigurationEvent e);

  boolean interestedIn(LiveValueConfigurationEvent e);

}
