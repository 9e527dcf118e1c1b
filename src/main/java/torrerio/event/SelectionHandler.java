/*
 * Callback contract for SelectionEvent; interestedIn gates each call to handle.
 */
package torrerio.event;

public interface SelectionHandler {

  public void handle(SelectionEvent e);
  
  public boolean interestedIn(SelectionEvent e);
  
}
