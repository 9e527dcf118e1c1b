/*
 * A named property; PropertyValue records refer to it by identity.
 */
package torrerio.models;

public class Property
{

        protected String _name;

        public Property(String name) {
                _name = name;
        }

        public String name() {
                return _name;
        }
}
