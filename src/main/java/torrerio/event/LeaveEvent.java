/*
 * Records a thread leaving a call at a given depth and sends it to LeaveHandler instances. Like
 * EnterEvent, it keeps a vector created once and never replaced, and a counter limits how many
 * leading entries deliver visits. Fields are public and mutable, and the no-argument constructor
 * yields timestamp zero, a null thread and depth zero.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JThread;
import torrerio.util.Registrar;

public class LeaveEvent extends TimestampedEvent 
{
  public JThread _thread;
  public int _depth;
  /**
   * Stays zero until setOverheadTime is called.
   */
  public long _overheadTime;
  
  /**
   * register passes this same vector to Registrar and discards whatever Registrar returns.
   */
  static final Vector _registry = new Vector();
  
  /**
   * Each register call adds one and each unregister call subtracts one; deliver trusts this count
   * as the number of usable entries.
   */
  static int _numRegistered = 0;

  public LeaveEvent()
  {
    this(0, null, 0);
  }

  public LeaveEvent(long timestamp, JThread thread, int depth)
  {
    super(timestamp);
    _thread = thread;
    _depth = depth;
  }
  
  public void deliver()
  {
    deliver(this);
  }
  
  public static void deliver(LeaveEvent e)
  {
    LeaveHandler h;
    
    // Visits indices 0 to _numRegistered-1, so a count of three reaches exactly the first three
    // vector entries.
    for(int i = 0; i < _numRegistered; ++i) {
      h = (LeaveHandler) _registry.elementAt(i);
      if(h.interestedIn(e))
	h.handle(e);
    }
  }
  
  public final int depth()
  {
    return _depth;
  }

  /**
   * Get the amount of time taken for processing this event.
   */
  public long getOverheadTime()
  {
    return _overheadTime;
  }

  public static void register(LeaveHandler h)
  {
    ++_numRegistered;
    Registrar.register(h, _registry);
  }

  public static boolean registered(LeaveHandler h)
  {
    return Registrar.registered(h, _registry);
  }

  public static Object registrant(Class c)
  {
    return Registrar.registrant(c, _registry);
  }

  /**
   * Set the amount of time used to process this event.
   */
  public void setOverheadTime(long overheadTime)
  {
    _overheadTime = overheadTime;
  }

  public final JThread thread()
  {
    return _thread;
  }

  public String toString()
  {
    return "LeaveEvent: " + timestamp() + " " + _thread;
  }

  public static void unregister(LeaveHandler h)
  {
    --_numRegistered;    
    Registrar.unregister(h, _registry);
  }
}
