/*
 * Callback contract for NewClassEvent; interestedIn gates each call to handle.
 */
package torrerio.event;

public interface NewClassHandler {

  void handle(NewClassEvent e);

  boolean interestedIn(NewClassEvent e);

}
