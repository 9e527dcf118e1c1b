/*
 * Collects generation boundaries and GC roots from events it registers for on construction. Each
 * GenerationEvent appends its timestamp and slides an old/new time window forward, so the new
 * window spans the last two boundaries. Each RootEvent is sorted by its concrete type into a list
 * of root objects. For root kinds tied to a thread, a parallel list holds that thread at the same
 * index. Lookups say whether an object is a root of a kind and return the owning thread where one
 * is kept, and allRootObjects walks every root list in turn.
 */
package torrerio.models;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.event.GenerationEvent;
import torrerio.event.GenerationHandler;
import torrerio.event.JNIGlobalRootEvent;
import torrerio.event.JNILocalRootEvent;
import torrerio.event.JavaStackRootEvent;
import torrerio.event.MonitorRootEvent;
import torrerio.event.NativeStackRootEvent;
import torrerio.event.RootEvent;
import torrerio.event.RootHandler;
import torrerio.event.StickyClassRootEvent;
import torrerio.event.ThreadRootEvent;
import torrerio.event.UnknownRootEvent;

public class GenerationModel implements
                GenerationHandler, RootHandler
{

        private final String                  _name;
        private final Vector                  _gens;
        private final Vector                  _JNIGlobalRootObjects = new Vector();
        /**
         * Index i of this list and of _JavaStackRootThreads describe one root. The JNI local,
         * thread and native stack lists pair up the same way.
         */
        private final Vector                  _JavaStackRootObjects;
        private final Vector                  _JavaStackRootThreads;
        private final Vector                  _JNILocalRootObjects;
        private final Vector                  _JNILocalRootThreads;
        final Vector                          _unknownRootObjects = new Vector();
        final Vector                          _monitorRootObjects = new Vector();
        final Vector                          _stickyClassRootObjects = new Vector();
        final Vector                          _threadRootObjects = new Vector();
        final Vector                          _threadRootThreads = new Vector();
        final Vector                          _nativeStackRootObjects = new Vector();
        final Vector                          _nativeStackRootThreads = new Vector();
        /**
         * Counts generation events. The new window stays open-ended at Integer.MAX_VALUE until a
         * second generation arrives, and _minoldtime is never reassigned, so minOldTime always
         * reports 0.
         */
        private int                           _nrgen;
        private long                          _minoldtime = 0;
        private long                          _maxoldtime = 0;
        private long                          _minnewtime = 0;
        private long                          _maxnewtime = Integer.MAX_VALUE;
        private long                          _firstgen = 0;

        public GenerationModel(String name) {
                _name = name;
                _gens = new Vector();

                _JavaStackRootObjects = new Vector();
                _JavaStackRootThreads = new Vector();

                _JNILocalRootObjects = new Vector();
                _JNILocalRootThreads = new Vector();

                // Registration comes after every list exists, so handlers never see an unset list.
                GenerationEvent.register(this);
                RootEvent.register(this);
        }

        /**
         * Returns the index of the first boundary that is not earlier than timestamp, or the
         * number of boundaries if there is none. With boundaries 10, 20, 30: 20 gives 1, 25 gives
         * 2, 40 gives 3, and an empty model gives 0.
         */
        public int generation(long timestamp) {
                int i;
                for (i = 0; i < _gens.size() && timestamp > timestamp(i); i++)
                        ;
                return i;
        }

        /**
         * The first event only records _firstgen. Each later event moves the new window's end into
         * both the old window's end and the new window's start. With boundaries 100, 200, 300:
         * after 200, old ends at 100 and new spans 100 to 200; after 300, old ends at 200 and new
         * spans 200 to 300.
         */
        public void handle(GenerationEvent e) {
                _gens.addElement(new Long(e.timestamp()));
                _nrgen++;
                if (_nrgen == 1)
                        _firstgen = e.timestamp();
                else if (_nrgen == 2) {
                        _maxoldtime = _minnewtime = _firstgen;
                        _maxnewtime = e.timestamp();
                } else {
                        _maxoldtime = _minnewtime = _maxnewtime;
                        _maxnewtime = e.timestamp();
                }
        }

        /**
         * Dispatch is by instanceof, in this order, and a RootEvent of none of these types is
         * dropped. Object and thread are appended together so the paired indexes stay aligned.
         */
        public void handle(RootEvent e) {
                if (e instanceof JNIGlobalRootEvent) {
                        _JNIGlobalRootObjects
                                        .addElement(((JNIGlobalRootEvent) e)
                                                        .object());
                } else if (e instanceof JavaStackRootEvent) {
                        JavaStackRootEvent event = (JavaStackRootEvent) e;
                        JObject jo = event.object();
                        JThread jt = event.thread();
                        _JavaStackRootObjects.addElement(jo);
                        _JavaStackRootThreads.addElement(jt);
                } else if (e instanceof JNILocalRootEvent) {
                        JNILocalRootEvent event = (JNILocalRootEvent) e;
                        JObject jo = event.object();
                        JThread jt = event.thread();
                        _JNILocalRootObjects.addElement(jo);
                        _JNILocalRootThreads.addElement(jt);
                } else if (e instanceof UnknownRootEvent) {
                        _unknownRootObjects
                                        .addElement(((UnknownRootEvent) e)
                                                        .object());
                } else if (e instanceof MonitorRootEvent) {
                        _monitorRootObjects.addElement(((MonitorRootEvent) e)
                                        .object());
                } else if (e instanceof ThreadRootEvent) {
                        ThreadRootEvent event = (ThreadRootEvent) e;
                        JObject jo = event.object();
                        JThread jt = event.thread();
                        _threadRootObjects.addElement(jo);
                        _threadRootThreads.addElement(jt);
                } else if (e instanceof StickyClassRootEvent) {
                        _stickyClassRootObjects
                                        .addElement(((StickyClassRootEvent) e)
                                                        .object());
                } else if (e instanceof NativeStackRootEvent) {
                        NativeStackRootEvent event = (NativeStackRootEvent) e;
                        JObject jo = event.object();
                        JThread jt = event.thread();
                        _nativeStackRootObjects.addElement(jo);
                        _nativeStackRootThreads.addElement(jt);
                }
        }

        public boolean interestedIn(GenerationEvent e) {
                return true;
        }

        public boolean interestedIn(RootEvent e) {
                return true;
        }

        /**
         * indexOf finds the first entry that is equal to o, so an object recorded more than once
         * yields the thread of its earliest record. null means o is not a root of this kind.
         */
        public JThread findThread(Vector objects, Vector threads, JObject o) {
                int index = objects.indexOf(o);
                if (index < 0)
                        return null;
                else
                        return (JThread) threads.elementAt(index);
        }

        /**
         * The thread-root and native-stack-root checks below work the same way.
         */
        public JThread isJavaStackRoot(JObject o) {
                return findThread(_JavaStackRootObjects, _JavaStackRootThreads,
                                o);
        }

        public JThread isJNILocalRoot(JObject o) {
                return findThread(_JNILocalRootObjects, _JNILocalRootThreads, o);
        }

        /**
         * Each enumeration reads the Vector itself, not a copy.
         */
        public Enumeration javaStackRoots() {
                return _JavaStackRootObjects.elements();
        }

        /**
         * JNI global, unknown, monitor and sticky class roots keep no thread, so their checks
         * return only a boolean.
         */
        public boolean isJNIGlobalRoot(JObject obj) {
                return _JNIGlobalRootObjects.contains(obj);
        }

        public Enumeration JNIGlobalRoots() {
                return _JNIGlobalRootObjects.elements();
        }

        public Enumeration JNILocalRoots() {
                return _JNILocalRootObjects.elements();
        }

        public long maxNewTime() {
                return _maxnewtime;
        }

        public long maxOldTime() {
                return _maxoldtime;
        }

        public long minNewTime() {
                return _minnewtime;
        }

        public long minOldTime() {
                return _minoldtime;
        }

        public String name() {
                return _name;
        }

        public int numberOfGenerations() {
                return _gens.size();
        }

        public long timestamp(int index) {
                return ((Long) _gens.elementAt(index)).longValue();
        }

        public Enumeration unknownRoots() {
                return _unknownRootObjects.elements();
        }

        public Enumeration monitorRoots() {
                return _monitorRootObjects.elements();
        }

        public Enumeration stickyClassRoots() {
                return _stickyClassRootObjects.elements();
        }
        
        public Enumeration nativeStackRoots() {
                return _nativeStackRootObjects.elements();
        }
        
        public Enumeration threadRoots() {
                return _threadRootObjects.elements();
        }

        public boolean isUnknownRoot(JObject obj) {
                return _unknownRootObjects.contains(obj);
        }

        public boolean isMonitorRoot(JObject obj) {
                return _monitorRootObjects.contains(obj);
        }

        public boolean isStickyClassRoot(JObject obj) {
                return _stickyClassRootObjects.contains(obj);
        }
        
        public JThread isThreadRoot(JObject obj) {
                return findThread(_threadRootObjects, _threadRootThreads, obj);
        }

        public JThread isNativeStackRoot(JObject obj) {
                return findThread(_nativeStackRootObjects, _nativeStackRootThreads, obj);
        }
        
        public Enumeration allRootObjects() {
                return new RootObjectEnumerator();
        }
        
        /**
         * Chains the eight root-list enumerations, Java stack roots first and native stack roots
         * last, moving on when one runs out.
         */
        protected class RootObjectEnumerator implements Enumeration {
                
                Enumeration[] _all;
                int _current;
                
                protected RootObjectEnumerator() {
                        _all = new Enumeration[] {
                                javaStackRoots(),
                                JNILocalRoots(),
                                JNIGlobalRoots(),
                                unknownRoots(),
                                monitorRoots(),
                                threadRoots(),
                                stickyClassRoots(),
                                nativeStackRoots(),
                        };
                        _current = 0;
                }

                /**
                 * Moves _current past empty or used-up lists before answering, and nextElement
                 * relies on that position, so each nextElement should follow a true
                 * hasMoreElements. With list sizes 0, 2 and 1, the first call skips to the second
                 * list, and after its two elements the next call moves to the third.
                 */
                public boolean hasMoreElements() {
                        while (_current < _all.length) {
                                if (_all[_current].hasMoreElements())
                                        break;
                                _current++;
                        }
                        if (_current < _all.length)
                                if (_all[_current].hasMoreElements())
                                        return true;
                        return false;
                }
                /**
                 * Reads from whichever list hasMoreElements last settled on.
                 */
                public Object nextElement() {
                        return _all[_current].nextElement();
                }
        }

}
