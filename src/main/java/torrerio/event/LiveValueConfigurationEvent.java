/*
 * Carries notices that a filter was added, removed or changed to the LiveValueConfigurationHandler
 * objects that have registered. Callers use a static broadcast method, which builds an event
 * tagged with one of four type codes and calls deliver. deliver walks the static registry and
 * passes the event to every handler whose interestedIn accepts it. Handlers tell the kinds apart
 * with the is... predicates, then read the filter and, for the two update kinds, the property.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.filters.Filter;
import torrerio.filters.FilterProperty;
import torrerio.util.Registrar;

public class LiveValueConfigurationEvent implements Event {


  /**
   * One of the four codes below. It is set once and compared by the is... predicates.
   */
  final int _eventType;
  final Filter _filter;
  /**
   * Null for add and remove events, because those use the two-argument constructor.
   */
  final FilterProperty _property;
  
  /* Event Types */

  static final int FILTER_ADD = 0;
  static final int FILTER_REMOVE = 1;
  static final int FILTER_UPDATE = 2;
  static final int INTERACTIVE_FILTER_UPDATE = 3;

  /**
   * Package-private, so outside code creates these events only through the broadcast methods.
   */
  LiveValueConfigurationEvent(int eventType, Filter filter) {
    this(eventType, filter, null);
  }

  LiveValueConfigurationEvent(int eventType, Filter filter, FilterProperty property) {
    _eventType = eventType;
    _filter = filter;
    _property = property;
  }

  public static void broadcastFilterAdd(Filter filter) {
    
    new LiveValueConfigurationEvent(FILTER_ADD, filter).deliver();
  }

  public static void broadcastFilterRemove(Filter filter) {
    
    new LiveValueConfigurationEvent(FILTER_REMOVE, filter).deliver();
  }

  public static void broadcastFilterUpdate(Filter filter, FilterProperty property) {
    
    new LiveValueConfigurationEvent(FILTER_UPDATE, filter, property).deliver();
  }
  
  public static void broadcastInteractiveFilterUpdate(Filter filter, FilterProperty property) {
    
    new LiveValueConfigurationEvent(INTERACTIVE_FILTER_UPDATE, filter, property).deliver();
  }
  
  public void deliver() {
    deliver(this);
  }

  /**
   * Does nothing while the registry is still null. Once it exists, each handler is asked in vector
   * order.
   */
  public static void deliver(LiveValueConfigurationEvent e) {
    if (_registry != null)
      for (int i = 0; i < _registry.size(); i++) {
        LiveValueConfigurationHandler h = (LiveValueConfigurationHandler) _registry.elementAt(i);
        if (h.interestedIn(e)) {
          h.handle(e);
        }
      }
  }

  public Filter getFilter() {
    return _filter;
  }

  public FilterProperty getProperty() {
    return _property;
  }

  public boolean isFilterAddEvent() {
    if (_eventType == FILTER_ADD) return true;
    else return false;
  }

  public boolean isFilterRemoveEvent() {
    if (_eventType == FILTER_REMOVE) return true;
    else return false;
  }

  public boolean isFilterUpdateEvent() {
    if (_eventType == FILTER_UPDATE) return true;
    else return false;
  }

  public boolean isInteractiveFilterUpdateEvent() {
    if (_eventType == INTERACTIVE_FILTER_UPDATE) return true;
    else return false;
  }

  
  /** Event listener machinery */
  
  static Vector _registry;

  /**
   * Keeps whatever vector Registrar returns, because the registry starts null and register is
   * where it is assigned.
   */
  public static void register(LiveValueConfigurationHandler h) {
    _registry = Registrar.register(h, _registry);
  }

  public static boolean registered(LiveValueConfigurationHandler h) {
    return Registrar.registered(h, _registry);
  }

  public static Object registrant(Class c) {
    return Registrar.registrant(c, _registry);
  }

  public static void unregister(LiveValueConfigurationHandler h) {
    Registrar.unregister(h, _registry);
  }
  
}
