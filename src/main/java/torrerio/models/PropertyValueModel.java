/*
 * Turns each accepted PropertyValueEvent into a PropertyValue, reusing one Property per name
 * through a table kept by this model. Events are accepted only while values are enabled. Each
 * constructor call points the static VALUE at that model's own VALUE property, so VALUE belongs to
 * the most recently built model.
 */
package torrerio.models;

import java.util.Hashtable;

import torrerio.event.PropertyValueEvent;
import torrerio.event.PropertyValueHandler;
import torrerio.main.Torrerio;

public class PropertyValueModel implements PropertyValueHandler {

        protected String _name;
        protected Hashtable _properties;
        public static final int BEFORE = 0, AFTER = 1;
        public static Property VALUE = null;

        public PropertyValueModel(String name) {
                _name = name;
                _properties = new Hashtable();
                PropertyValueEvent.register(this);
                VALUE = findOrCreateProperty("VALUE");
        }

        protected Property findOrCreateProperty(String name) {
                Property property = (Property) _properties.get(name);
                if (property == null) {
                        property = new Property(name);
                        _properties.put(name, property);
                }
                return property;
        }
        public void handle(PropertyValueEvent e) {
                Property property = findOrCreateProperty(e.propertyName());
                // The result is not kept here; the PropertyValue constructor adds it to the shared
                // list and to its object.
                new PropertyValue(e.timestamp(), property, e.object(), e.value());
        }

        /**
         * Events are accepted only while Torrerio.valuesEnabled() is true.
         */
        public boolean interestedIn(PropertyValueEvent e) {
                return Torrerio.valuesEnabled();
        }
}
