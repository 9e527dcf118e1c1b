/*
 * Callback contract for PropertyValueEvent; interestedIn gates each call to handle.
 */
package torrerio.event;

public interface PropertyValueHandler {

  void handle(PropertyValueEvent e);

  boolean interestedIn(PropertyValueEvent e);

}
