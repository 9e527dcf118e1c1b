/*
 * Base event holding a timestamp; timestamp() is final, so subclasses cannot redefine it.
 */
package torrerio.event;

public abstract class TimestampedEvent implements Event {

  public long _timestamp;

  public TimestampedEvent(long timestamp) {
    _timestamp = timestamp;
  }

  public final long timestamp() {
    return _timestamp;
  }
}
