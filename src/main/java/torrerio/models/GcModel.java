/*
 * Records garbage-collection activity reported as GcEvents. It registers itself for all such
 * events on construction and appends collected objects, start timestamps and stop timestamps to
 * three separate lists in arrival order. Callers read each list back by index, and the count
 * methods bound the valid indexes.
 */
package torrerio.models;

import java.util.Vector;

import torrerio.entities.JObject;
import torrerio.event.GcEvent;
import torrerio.event.GcHandler;

public class GcModel implements GcHandler
{
        private Vector  _collected_objects = new Vector(100);
        private Vector  _startTimes = new Vector();
        private Vector  _stopTimes = new Vector();
        private String  _name;

        public GcModel(String name) {
                _name = name;
                GcEvent.register(this);
        }

        /**
         * Timestamps are boxed as Long on arrival and unboxed here. i must be below
         * numberOfGcStarts(). The start and stop lists fill independently, so their counts can
         * differ.
         */
        public long GcStartTime(int i) {
                return ((Long) _startTimes.elementAt(i)).longValue();
        }

        public long GcStopTime(int i) {
                return ((Long) _stopTimes.elementAt(i)).longValue();
        }

        /**
         * Events of any other type are ignored.
         */
        public void handle(GcEvent e) {
                if (e.type() == GcEvent.OBJECTCOLLECTED)
                        _collected_objects.addElement(e.object());
                else if (e.type() == GcEvent.GCSTART)
                        _startTimes.addElement(new Long(e.timestamp()));
                else if (e.type() == GcEvent.GCSTOP)
                        _stopTimes.addElement(new Long(e.timestamp()));
        }

        public boolean interestedIn(GcEvent e) {
                return true;
        }

        public String name() {
                return _name;
        }

        public int numberOfGcStarts() {
                return _startTimes.size();
        }

        public int numberOfGcStops() {
                return _stopTimes.size();
        }

        public int numberOfObjects() {
                return _collected_objects.size();
        }

        public JObject object(int i) {
                return (JObject) _collected_objects.elementAt(i);
        }
}
