/*
 * Base for the root events. Subclasses such as NativeStackRootEvent add their own data but no
 * deliver, so they share this class's single registry of RootHandler listeners. Subclasses keep
 * private fields of their own and override object(), clazz() or objs(), so calls through a
 * RootEvent reference return the subclass's values.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.util.Registrar;

/** this is just a Root event */

public abstract class RootEvent implements Event {

    private JObject _object;
    private JClass _class;
    private JObject[] _objs;
    private int _type;

    public JClass clazz() {
        return _class;
    }

    public void deliver() {
        deliver(this);
    }

    /**
     * Subclasses without their own deliver end up here, so handlers must tell the root kinds apart
     * inside interestedIn.
     */
    public static void deliver(RootEvent e) {
      
      if (_registry != null) {
        for (int i = 0; i < _registry.size(); i++) {
          RootHandler h = (RootHandler) _registry.elementAt(i);
          if (h.interestedIn(e)) {
            h.handle(e);
          }
        }
      }
    }

    public JObject object() {
      return _object;
    }

    public JObject[] objs() {
      return _objs;
    }

    /** Event listener machinery */

    private static Vector _registry;

    public static void register(RootHandler h) {
        // Keeps the vector Registrar returns, because the registry starts null.
        _registry = Registrar.register(h, _registry);
    }

    public static boolean registered(RootHandler h) {
        return Registrar.registered(h, _registry);
    }

    public static Object registrant(Class c) {
        return Registrar.registrant(c, _registry);
    }

    public String toString() {
        if ((_object != null) && (_object.instanceOf() != null))
            return new StringBuffer("RootEvent - type : ").append(_type).
                    append(" obj: ").
                    append(_object.instanceOf().toString()).
                    append(".").
                    append(_object).
                    toString();
        else
            return new StringBuffer("RootEvent - type : ").append(_type).
                    append(" obj: ").
                    append(_object).
                    toString();
    }

    public int type() {
        return _type;
    }

    public static void unregister(RootHandler h) {
        Registrar.unregister(h, _registry);
    }
}
