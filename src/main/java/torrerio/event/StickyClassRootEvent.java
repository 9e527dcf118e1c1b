/*
 * Root event for a single object. It keeps its own object field and overrides object() so that
 * RootEvent readers see it. It is delivered through RootEvent's registry.
 */
package torrerio.event;

import torrerio.entities.JObject;

/** this is just a Root event */

public class StickyClassRootEvent extends RootEvent {

  private JObject _object;

  public StickyClassRootEvent(JObject object) {

    _object = object;
  }

  public JObject object() {
    return _object;
  }

  public String toString() {
    // Puts the object's class first when it is known.
    if ((_object != null) && (_object.instanceOf() != null))
      return new StringBuffer("StickyClassRootEvent, obj: ").
                 append(_object.instanceOf().toString()).
                 append(".").
                 append(_object).
                 toString();
    else
      return new StringBuffer("StickyClassRootEvent, obj: ").
                 append(_object).
                 toString();
  }


}
