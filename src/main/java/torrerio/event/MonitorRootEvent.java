package torrerio.event;

import torrerio.entities.JObject;

/* MonitorRootEvent events represent a root for the following reasons:
 * - It is in a monitor region
 */

public class MonitorRootEvent extends RootEvent {

  private JObject _object;

  public MonitorRootEvent(JObject object) {

    _object = object;
  }

  public JObject object() {
    return _object;
  }

  /**
   * Prefixes the object's class when it is known, giving "Cls.obj"; otherwise prints the object
   * alone.
   */
  public String toString() {
    if ((_object != null) && (_object.instanceOf() != null))
      return new StringBuffer("MonitorRootEvent, obj: ").
                 append(_object.instanceOf().toString()).
                 append(".").
                 append(_object).
                 toString();
    else
      return new StringBuffer("MonitorRootEvent, obj: ").
                 append(_object).
                 toString();
  }

}
