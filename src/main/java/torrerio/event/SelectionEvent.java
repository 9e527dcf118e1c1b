/*
 * Announces a change tied to a SelectionModel, which handlers read through model(). deliver passes
 * the event to each SelectionHandler in the registry that accepts it. It does nothing before the
 * first registration, because the registry starts null.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.models.SelectionModel;
import torrerio.util.Registrar;

public class SelectionEvent implements Event {

  public SelectionEvent() {
    // Leaves the model null; toString then fails, because it calls model().toString().
    this(null);
  }

  /** Create an event
   *  for the given SelectionModel.  */ 
  
  public SelectionEvent(SelectionModel model) {
    _model = model;
  }

  public void deliver() {
    deliver(this);
  }

  public static void deliver(SelectionEvent e) {
    if (_registry != null) {
      for (int i=0; i < _registry.size(); i++) {
        SelectionHandler h = (SelectionHandler) _registry.elementAt(i);
        if (h.interestedIn(e)) {
            h.handle(e);
        }
      }
    }
  }

  public SelectionModel model() {
    return _model;
  }

  private SelectionModel _model;

  /* Event type 'registration booth'. */

  private static Vector _registry;

  public static void register(SelectionHandler h) {
    // Keeps the vector Registrar returns, because the registry starts null.
    _registry = Registrar.register(h, _registry);
  }

  public static boolean registered(SelectionHandler h) {
    return Registrar.registered(h, _registry);
  }

  public static Object registrant(Class c) {
    return Registrar.registrant(c, _registry);
  }

  public String toString() {
    return new StringBuffer("SelectionEvent: ").append(model().toString()).toString();
  }

  public static void unregister(SelectionHandler h) {
    Registrar.unregister(h, _registry);
  }
}
