/*
 * Turns a trace, read record by record from a Reader, into model objects and delivered Event
 * instances. readPacket reads the header on its first call; after that each call reads one type
 * byte and hands the record to a parse method. That method reads the record's fields, converts its
 * timestamp through readTimestamp and convertTime, updates the shared tables of objects, classes,
 * array classes, threads and per-thread call depth, and delivers events. The parse methods depend
 * on earlier records: a class must be defined before it is loaded or used, a thread before its
 * methods are entered, and an object before most records that name it. When getNoProcess() is true
 * the parse methods still read their fields, so the stream stays aligned, but most of them skip
 * the table updates and events. cleanupAfterLoadCompletion releases the tables once loading is
 * over.
 */
package torrerio.trace;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.Slice;
import torrerio.entities.Access;
import torrerio.entities.Burst;
import torrerio.entities.JArray;
import torrerio.entities.JArrayClass;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.event.ArgValueEvent;
import torrerio.event.BOBEvent;
import torrerio.event.EOBEvent;
import torrerio.event.EnterEvent;
import torrerio.event.Event;
import torrerio.event.FieldValueAtEnterEvent;
import torrerio.event.FieldValueAtExitEvent;
import torrerio.event.GcEvent;
import torrerio.event.GenerationEvent;
import torrerio.event.JNIGlobalRootEvent;
import torrerio.event.JNILocalRootEvent;
import torrerio.event.JavaStackRootEvent;
import torrerio.event.LeaveEvent;
import torrerio.event.MonitorRootEvent;
import torrerio.event.NativeStackRootEvent;
import torrerio.event.NewObjectEvent;
import torrerio.event.NotTracingMonitorContentionEvent;
import torrerio.event.PropertyValueEvent;
import torrerio.event.ReturnValueEvent;
import torrerio.event.StickyClassRootEvent;
import torrerio.event.ThreadRootEvent;
import torrerio.event.TraceProgressEvent;
import torrerio.event.UnknownRootEvent;
import torrerio.event.UserEvent;
import torrerio.event.WhileTracingMonitorContentionEvent;
import torrerio.main.Torrerio;
import torrerio.models.TreeModel;
import torrerio.tasks.TransformationRegistry;
import torrerio.ui.LiveConfiguration;
import torrerio.util.MyInteger;
import torrerio.util.SignatureParser;
import torrerio.values.ArgumentsTupleValue;
import torrerio.values.ArrayTupleValue;
import torrerio.values.BooleanValue;
import torrerio.values.ByteValue;
import torrerio.values.CharacterValue;
import torrerio.values.ColorJObjectValue;
import torrerio.values.DefaultJObjectValue;
import torrerio.values.DoubleValue;
import torrerio.values.FieldsTupleValue;
import torrerio.values.FinalValue;
import torrerio.values.FloatValue;
import torrerio.values.IntegerValue;
import torrerio.values.JObjectValue;
import torrerio.values.LongValue;
import torrerio.values.NullValue;
import torrerio.values.ShortValue;
import torrerio.values.StringValue;
import torrerio.values.UnknownValue;
import torrerio.values.Value;

/**
 * Reads one trace connection. _buffer supplies the bytes, and the version read in readHeader
 * decides the layout and field widths of every later record. Version checks appear throughout:
 * versions 6 to 8 carry tick timestamps with a start offset and overhead fields, versions 7 and 8
 * change how created objects and arrays are filled in, and version 3 adds access shorts to class
 * load entries.
 */
public class BufferTransceiver extends Transceiver {

   // these definitions allow us to specially handle overhead time
   // this can be controlled by setting properties on the Java command line
   // as the three definitions indicate.
   final boolean _ignoreAllOverhead = (System.getProperty("IGNORE_ALL_OVERHEAD") != null);
   final boolean _ignoreInvokeeOverhead = (System.getProperty("IGNORE_INVOKEE_OVERHEAD") != null) || _ignoreAllOverhead;
   /**
    * Read in parseJavaMethodLeave and readHeader. When set, a leave record does not assign its
    * overhead to the shared staticLeaveEvent, and the header's invoker-blamed overhead is zeroed
    * before it reaches Slice.
    */
   final boolean _ignoreInvokerOverhead = (System.getProperty("IGNORE_INVOKER_OVERHEAD") != null) || _ignoreAllOverhead;	

   /**
    * Per-thread state for widening 32-bit timestamps in convertTime, indexed by tid: the last low
    * word seen and the number of wraparounds so far. Both arrays are static, so every
    * BufferTransceiver shares them; readHeader reallocates them with _maxThreads entries and
    * cleanupAfterLoadCompletion nulls them.
    */
   private static long[] _prevTimeLow;
   private static int[]  _prevTimeHigh;
   /**
    * Slack subtracted from the previous low word before the comparison in convertTime; at 0, any
    * timestamp smaller than the previous one on the same thread counts as a wraparound.
    */
   private static final int WRAPAROUND_MARGIN = 0;
    /**
     * Shared event instances that parseWideJavaMethodEnter and parseJavaMethodLeave refill and
     * deliver instead of allocating one per record; a receiver that keeps the reference sees its
     * fields overwritten by the next such record.
     */
    static EnterEvent staticEnterEvent = new EnterEvent();
    static LeaveEvent staticLeaveEvent = new LeaveEvent();
    private boolean skip = false;
    private Hashtable defered = new Hashtable();
    private int skipstack = 0;
    private Hashtable skiptable = new Hashtable();

    /**
     * Drops the lookup tables and the per-thread timestamp arrays so they can be collected. Call
     * it only after the last packet: the parse methods dereference these fields and would then
     * throw NullPointerException.
     */
    void cleanupAfterLoadCompletion() {
        _allJObjects = null;
        _allJThreads = null;
       _allJThreadDepths = null;
       _cachedThreadKey = null;
       _cacheInt = null;
      _allJClasses = null;
      _allJArrayClasses = null;
      _prevTimeLow = null;
      _prevTimeHigh = null;
    }
    
    /**
     * Largest converted timestamp of any Java or native method leave; parseEOBEvent stretches the
     * end of the burst to at least this value.
     */
    long _latestLeaveTime = 0L;
    /**
     * True if we have seen the first invocation of this burst yet.
     */
    boolean _seenFirstInvocationInBurst = false;
    /**
     * Verbose switches read once in the constructor from system properties: echo prints record
     * contents, echo_refs reference and root records, echo_gen generation records, and echo_values
     * value records.
     */
    final boolean echo;
    final boolean echo_refs;
    final boolean echo_gen;
    final boolean echo_values;

    /**
     * Set by readPacket after readHeader returns, so the header is read once per instance.
     */
    boolean _headerRead = false;
    /**
     * Set from the POP_LITE property; parseExtensiveClassLoad then still reads every method and
     * field entry but records none of them in the JClass.
     */
    boolean _popLite = false;
    /**
     * Set by readHeader for versions 5 to 8. It makes readTimestamp read 8-byte stamps and strip
     * the start offset, and makes convertTime skip the 32-bit wraparound logic.
     */
    boolean _sixtyFourBitTimestamps = false;
    /**
     * Tick rate from the extended header of versions 6 to 8; it is the divisor in both
     * tick-to-nanosecond conversions.
     */
    int _ticksPerMicrosecond;
    /**
     * Start offset subtracted by fixupTimestamp64. readHeader keeps it non-negative: a start that
     * is negative as a signed long is moved into _slopTicks and this field becomes 0.
     */
    long _startTicks;
    /**
     * Part of the start offset above 2^63 when the raw start was negative as a signed long,
     * otherwise 0; fixupTimestamp64 chooses its branch by whether this is 0.
     */
    long _slopTicks;
    Date _vmStartTime;
    Date _connectionStartTime;
    int _version;
    /**
     * Table sizes from the header. _maxClasses bounds the valid cids for _allJClasses and
     * _allJArrayClasses; _maxThreads bounds the tids whose 32-bit timestamps get wraparound
     * handling.
     */
    int _maxClasses;
    int _maxThreads;
    /**
     * Type byte of the last record readPacket dispatched without error, quoted in the
     * premature-EOF and corrupted-trace messages.
     */
    int _lastevent = 0;

    /**
     * Source of the bytes parsed here; the constructor rejects null. readHeader sets its tid width
     * and byte order, so no record may be parsed before the header.
     */
    final Reader _buffer;
    /**
     * Opened on the first printControlStream call.
     */
    Writer _output;
    PrintStream _logStream;

    /**
     * Live objects by oid. Lookups reuse the mutable _cacheInt as the key to avoid allocating,
     * while inserts use a new MyInteger; storing _cacheInt itself would let a later setValue
     * change a key already inside the table.
     */
    Hashtable _allJObjects = new Hashtable();
    JClass[] _allJClasses;
    /**
     * Array classes keyed by the cid of their element class, created by parseArrayClassDefined on
     * first use and reused by later records with that cid.
     */
    JArrayClass[] _allJArrayClasses;
    /**
     * Threads and their current call depth by tid. allJThreads_set fills both tables under one key
     * and allJThreads_reset removes from both, so a tid is either in both tables or in neither.
     */
    Hashtable _allJThreads = new Hashtable();
    Hashtable _allJThreadDepths = new Hashtable();

    /**
     * Reusable lookup keys: _cachedThreadKey for the two thread tables, _cacheInt for
     * _allJObjects. Each helper sets the value right before its get or remove.
     */
    MyInteger _cachedThreadKey = new MyInteger(0);
    MyInteger _cacheInt = new MyInteger();
    
    static final int NULL_TAG = -9;  // oid tag for a null reference
    static final int UNKNOWN_OID_TAG = -8;  // oid tag for an unknown object
    
    /**
     * Records the reader and reads the property switches; the header itself is not read here but
     * by the first readPacket call.
     */
    public BufferTransceiver(String name, Reader buffer, int index) throws
        Exception {
        super(name);
        _buffer = buffer;
        _output = null;
        if (_buffer == null) {
            throw new Exception("Must provide a valid Reader.");
        }
        echo = (System.getProperty("VERBOSE_LOAD") != null);
        echo_refs = (System.getProperty("VERBOSE_REFS") != null);
        echo_gen = (System.getProperty("VERBOSE_GEN") != null);
        echo_values = (System.getProperty("VERBOSE_VALUES") != null);
        _popLite = (System.getProperty("POP_LITE") != null);
        if (_popLite) {
            System.err.println("Pop lite mode");
        }
   }

    
    /**
     * Returns null when no object with this oid is live.
     */
    JObject allJObjects_get(int oid) {
        _cacheInt.setValue(oid);
        return (JObject) _allJObjects.get(_cacheInt);
    }

    /**
     * Current depth of a thread, equal to the enters minus the leaves parsed for it. The tid must
     * have been registered by allJThreads_set; otherwise the lookup yields null and getValue
     * throws NullPointerException.
     */
    int allJThreadDepths_get(int tid) {
        _cachedThreadKey.setValue(tid);
        MyInteger previous = (MyInteger) _allJThreadDepths.get(_cachedThreadKey);
        return previous.getValue();
    }
    
    /**
     * Returns the depth before the increment, which the enter event then reports: for a thread at
     * depth 0 the event reports 0 and the table holds 1 afterwards.
     */
    int  allJThreadDepths_postIncr(int tid) {
        _cachedThreadKey.setValue(tid);
        MyInteger previous = (MyInteger) _allJThreadDepths.get(_cachedThreadKey);
        int previousValue = previous.getValue();
        previous.incr(1);
        return previousValue;
    }

    /**
     * Decrements first and returns the new value, so a leave reports the same depth as its enter:
     * from 1 the table goes to 0 and the leave reports 0.
     */
    int allJThreadDepths_preDecr(int tid) {
        _cachedThreadKey.setValue(tid);
        MyInteger previous = (MyInteger) _allJThreadDepths.get(_cachedThreadKey);
        previous.incr(-1);
        return previous.getValue();
    }
        
    /**
     * Returns null for a tid never defined or already removed by a thread exit.
     */
    JThread allJThreads_get(int tid) {
        _cachedThreadKey.setValue(tid);
        return (JThread) _allJThreads.get(_cachedThreadKey);
    }
    
    /**
     * Called on thread exit; afterwards the tid can be taken again by a new thread define record.
     */
    void allJThreads_reset(int tid) {
        _cachedThreadKey.setValue(tid);
        _allJThreads.remove(_cachedThreadKey);
        _allJThreadDepths.remove(_cachedThreadKey);
    }
     
    /**
     * Registers a new thread with depth 0. One new key object serves both tables, kept apart from
     * _cachedThreadKey, whose value later lookups keep changing.
     */
    void allJThreads_set(int tid, JThread thread) {
        MyInteger key = new MyInteger(tid);
        _allJThreads.put(key, thread);
        _allJThreadDepths.put(key, new MyInteger(0));
    }
            

    /**
     * Checked whatever the JVM's -ea setting; a false condition throws a RuntimeException naming
     * the method and condition, which propagates out of readPacket unless a catch on the way, as
     * in parse_values or parseValueEvent, stops it.
     */
    void assert_(boolean cond, String method, String condString) {
        if (cond) {
            return;
        }
        throw new RuntimeException("Assertion failure in method: " +
                                   method +
                                   " with this condition: " +
                                   condString);
    }

    /**
     * Try to avoid parsing errors by backing out some state changes
     * at the beginning of an in-progress data packet.
     */
    void backOutStateChanges() {
        // Restores the minimum and maximum time to what they were before the last convertTime call
        // that moved them; only one step back is kept.
        _maxTime = _previousMaxTime;
        _minTime = _previousMinTime;
    }

    // convert "ticks" from __int32 to nanoseconds
    int convertFromTicksToTime32(int timestamp_32) {
      // versions other than 6-8 are passed through unchanged
      if ( (_version != VERSION_6) &&
           (_version != VERSION_7) &&
           (_version != VERSION_8) )
      {
         // Other versions return the value as given. For versions 6 to 8 it is scaled as 1000 *
         // ticks / _ticksPerMicrosecond: at 2000 ticks per microsecond, 5000 ticks give 2500 ns,
         // and the int cast truncates any fraction toward zero.
         return timestamp_32;
      }
      else
      {
         // this is a delta, not absolute time
         return (int)( 1000d * (((double)timestamp_32)
                               / (double)_ticksPerMicrosecond) );
      }
   }

   // convert "ticks" from __int64 to nanoseconds
   long convertFromTicksToTime64(long timestamp_64) {
      // Same scaling as the 32-bit variant but in long: at 1500 ticks per microsecond, 3000 ticks
      // give 2000 ns; the double division keeps fractions until the final cast drops them.
      if ( (_version != VERSION_6) &&
           (_version != VERSION_7) &&
           (_version != VERSION_8) )
      {
         return timestamp_64;
      }
      else {
         return (long)( 1000d * (((double)timestamp_64)
                                / ((double)_ticksPerMicrosecond)) );
      }
   }

    // Converts time values from 32-bit to 64-bit,
    // with control for 32- or 64-bit timestamps.
    private long convertTime(long input_timestamp, int tid) {
        // The input is the output of readTimestamp. tid selects the wraparound state; callers pass
        // -1 for records without a thread, which skips widening just like a tid at or beyond
        // _maxThreads.
        long timestamp;
        if (sixtyFourBitTimestamps()) {
            // Trace file got raw timestamps from underlying platform.
            timestamp = input_timestamp;
        } else if (tid < 0 || tid >= _prevTimeLow.length) {
            // Out-of-range tids, including -1, get no high word, so their stamps stay within 32
            // bits.
            timestamp = input_timestamp;
        } else {
            // 32-bit timestamps: keep a per-thread high word and
            // increment it whenever the low word goes backwards,
            // which we take to be a wraparound
            if (input_timestamp < (_prevTimeLow[tid] - WRAPAROUND_MARGIN)) {
                // Example: previous low word 4294967000 on thread 3, new low word 200. 200 is
                // smaller, so the high word becomes 1 and the result is 2^32 + 200 = 4294967496.
                _prevTimeHigh[tid]++;
            }
            _prevTimeLow[tid] = input_timestamp;
            timestamp = ((long) _prevTimeHigh[tid] << 32) + input_timestamp;
        }
        
        // track the beginning and the end of time
        // of the entire trace
        if (timestamp > _maxTime) {
            // The old extremes are saved for backOutStateChanges. Because of the else, one call
            // moves at most one of the two bounds.
            _previousMaxTime = _maxTime;
            _maxTime = timestamp;
        } else if (timestamp < _minTime) {
            _previousMinTime = _minTime;
            _minTime = timestamp;
        }
        return timestamp;
    }
	
    // reinterpret a signed 32-bit integer as an unsigned value in a 64-bit long
    // implements Java type (long)((unsigned __int32)timestamp_32)
    long convertTime_signedToUnsigned(int timestamp) {
        long unsignedTimestamp;
        if (timestamp >= 0) {
            unsignedTimestamp = timestamp;
        } else {
            // Adding 2^32 restores the unsigned reading of a negative int: -1 becomes 4294967295
            // and Integer.MIN_VALUE becomes 2147483648.
            unsignedTimestamp = timestamp + 0x0000000100000000L;
        }
        
        return unsignedTimestamp;
    }

    /**
     * True for versions 4, 6, 7 and 8. The answer selects createJObjectWithSize for arrays, the
     * UTF read for string values, the element-class assertion in parseArrayClassDefined and,
     * through traceIsBigEndian, whether a big-endian platform switches the Reader to big-endian.
     */
    public boolean is_JVMPI_trace() {
        if (_version == VERSION_4 || _version == VERSION_6 || _version == VERSION_7 || _version == VERSION_8) {
            return true;
        }
        return false;
    }

    // convert timestamp_64 to timestamp as nanoseconds
    long fixupTimestamp64(long timestamp_64) {

       // remove the starting offset
       // timestamps are reported as unsigned (which Java doesn't do)
       long startOver63 = _slopTicks;
       // Each branch computes the unsigned 64-bit difference stamp minus start, where the start is
       // held either in _startTicks or, when it was 2^63 or more, as _slopTicks above 2^63; the
       // tick count is then converted to nanoseconds. 2^63 does not fit in a long, so it is added
       // as two halves of 2^62.
       long startUnder63;
       if (timestamp_64 < 0)
       {
          long thisOver63;
          long two_to_62 = 1L;
          two_to_62 = two_to_62 << 62;
          // For a negative stamp this yields its unsigned value minus 2^63. Example: a start of
          // 2^63 + 10 gives _slopTicks 10; a stamp of 2^63 + 25 gives 25 here, and the return
          // below yields 25 - 10 = 15 ticks.
          thisOver63 = timestamp_64 + two_to_62 + two_to_62;
          if (startOver63 == 0)
          {
             // _slopTicks expected to be 0
             startUnder63 = -(_startTicks - two_to_62 - two_to_62);
             // Here the start is below 2^63, so (stamp - 2^63) + (2^63 - start) is the plain
             // unsigned difference.
             return (convertFromTicksToTime64(thisOver63 + startUnder63) );
          }
          return (convertFromTicksToTime64(thisOver63 - startOver63) );
       }
       else
       {
          // Stamp below 2^63: with a start below 2^63 ordinary subtraction suffices; with a start
          // at or above it, adding 2^64 minus the start gives the same result modulo 2^64.
          if (startOver63 == 0)
          {
             // _slopTicks expected to be 0
             // just use startTicks
             return convertFromTicksToTime64(timestamp_64 - _startTicks);
          }
          else
          {
             long two_to_62 = 1L;
             two_to_62 = two_to_62 << 62;
             startUnder63 = -(startOver63 - two_to_62 - two_to_62);
             return (convertFromTicksToTime64(timestamp_64 + startUnder63) );
          }
       }
   }

    
    /**
     * Parses the array class define event.
     */
    void parseArrayClassDefined() {
        JObject object;
        
        // Record layout: timestamp, oid of the class object, element cid, then an int size. The
        // timestamp is converted before the getNoProcess check, so skipped records still move the
        // trace's minimum and maximum time.
        long iticks = readTimestamp();

        long ticks = convertTime(iticks, -1);
        
        int oid = _buffer.readOid();
        int cid = _buffer.readCid();
        int card = _buffer.readInt();
        if (echo)
            System.out.println("oid " + oid + " cid " + cid + " size " + card);
        
        if (getNoProcess()) {
            return;
        }
        
        // For versions other than 4, 6, 7 and 8 the element class must already be defined; JVMPI
        // traces may name an empty cid, which gives an array class built from -1.
        JClass elementClass = _allJClasses[cid];

        if(!is_JVMPI_trace()) {
            assert_(elementClass != null,
                    "parseArrayClassDefined",
                    "elementClass!=null, was " + cid);
        }

        // Cached by element cid, so every array class define for the same element class shares one
        // JArrayClass.
        JArrayClass clas = _allJArrayClasses[cid];
        if (clas == null) {
            if (elementClass == null) {
                // no element class is known
                clas = new JArrayClass(-1);
            }
            else {
                clas = new JArrayClass(elementClass);
            }
            assert_(clas != null, "parseArrayClassDefined", "clas!=null");
            _allJArrayClasses[cid] = clas;
        }

        _cacheInt.setValue(oid);
        object = (JObject) _allJObjects.get(_cacheInt);
        if (echo) {
            System.out.println("ArrayClassDefine: cid=" + cid + " oid=" + oid);
        }
        // An oid already in the table is left as it is and no event is sent.
        if (object == null) {
            if (is_JVMPI_trace()) {
            	object = clas.createJObjectWithSize(oid, null, card);
            }
            else {
            	object = clas.createJObject(oid, null, card);
            }
            object.creationTime(ticks);
            _allJObjects.put(new MyInteger(oid), object);
            Event newobjectevent = new NewObjectEvent(ticks, object, clas);
            object.creationTime(ticks);
            newobjectevent.deliver();
        }
    }

    /**
     * Parses the array created event.
     */
    void parseArrayCreated() {
        JArrayClass clas;
        JObject object;
        JThread caller;

        // Record layout: timestamp, element type byte, oid, element count, tid. The array class
        // comes from the type byte through JClass.getArrayClass, not from a cid.
        long iticks = readTimestamp();
        int type = _buffer.readByte();
        int oid = _buffer.readOid();

        int card = _buffer.readInt();
        int tid = _buffer.readTid();
        if (echo) {
            System.out.println("ArrayCreated " + type + " " + oid + " " +
                               card + " " + tid);
        }
        if (getNoProcess()) {
            return;
        }
        long ticks = convertTime(iticks, tid);
        // The creating thread must have been defined by an earlier thread define record.
        caller = allJThreads_get(tid);
        assert_(caller != null, "parseArrayCreated", "thread!=null");
        // Check for unintialized TID.
        assert_(tid != NULL_TID, "parseArrayCreated", "tid!=NULL_TID");

        // see if this JObject already exists
        _cacheInt.setValue(oid);
        object = (JObject) _allJObjects.get(_cacheInt);

       // In versions 7 and 8 only the creation time and thread are filled in and no NewObjectEvent
       // is sent; an oid not yet defined leaves object null and fails with NullPointerException.
       if ( (_version == VERSION_7) || (_version == VERSION_8) )
       {
           // the object is expected to exist already
           object.creationTime(ticks);
           object.creatingThread(caller);
       }
       else {
            // get the Java class for this array JObject
            clas = JClass.getArrayClass(type);
            // Check for null class.
            assert_(clas != null, "parseArrayCreated", "clas!=null");

            // For other versions an oid already known keeps its existing creation data; a new one
            // is created with this thread as creator and announced.
            if (object == null) {
                if (is_JVMPI_trace()) {
                    object = clas.createJObjectWithSize(oid, caller, card);
                } else {
                    object = clas.createJObject(oid, caller, card);
                }
                object.creationTime(ticks);
                _allJObjects.put(new MyInteger(oid), object);
                Event newobjectevent = new NewObjectEvent(ticks,
                                                          object,
                                                          clas);
                object.creationTime(ticks);
                object.creatingThread(caller);
                newobjectevent.deliver();
            }
        }
    }

    /**
     * Parses the array define event.
     */
    private void parseArrayDefined() {
        // Same layout as an array create record without the tid, so the array has no creating
        // thread.
        long iticks = readTimestamp();
        int type = _buffer.readByte();
        int oid = _buffer.readOid();
        int card = _buffer.readInt();
        
        if (getNoProcess()) {
            return;
        }
        long ticks = convertTime(iticks, -1);
	
        JArrayClass clas = JClass.getArrayClass(type);
        assert_(clas != null,
                "parseArrayDefined",
                "clas!=null " + type);
	
        // yes the object may exist
        _cacheInt.setValue(oid);
        JObject object = (JObject) _allJObjects.get(_cacheInt);
        if (echo)
            System.out.println("ArrayDefine: type=" + type + " oid=" +
                               oid);
        if (object == null) {
            if (is_JVMPI_trace()) {
                object = clas.createJObjectWithSize(oid, null, card);
            } else {
                object = clas.createJObject(oid, null, card);
            }
            object.creationTime(ticks);
            _allJObjects.put(new MyInteger(oid), object);
            Event newobjectevent = new NewObjectEvent(ticks, object, clas);
            object.creationTime(ticks);
            if (_version != VERSION_7) {
            }
            newobjectevent.deliver();
        }
    }

    /**
     * Parses the array refs event.
     */
    private void parseArrayRefs() {
        JObject parent = null;
        JObject child;
        
        // Record layout: parent oid, child count, then that many child oids, where -1 marks an
        // empty slot. Unlike object refs, existing references are neither cleared nor trimmed, and
        // the parent must already be known when records are processed.
        int oid = _buffer.readOid();
        if (echo_refs) {
            System.out.println("parent=" + oid);
        }
		
        if (!getNoProcess()) {
            _cacheInt.setValue(oid);
            parent = (JObject) _allJObjects.get(_cacheInt);
        }
		
        int nb_kids = _buffer.readInt();
        if (echo_refs) {
            System.out.println("nb kids = " + nb_kids);
        }
		
        // The pre-decrement reads exactly nb_kids oids; a count of 0 or less reads none.
        while (--nb_kids >= 0) {
            oid = _buffer.readOid();
            if (oid == -1) {
                continue;
            }
			
            if (!getNoProcess()) {
                _cacheInt.setValue(oid);
                child = (JObject) _allJObjects.get(_cacheInt);
                parent.addRef(child);
            }
        }
    }

    /**
     * Parses the begin-of-burst event.
     */
    private void parseBOBEvent() {
        long ticks;

        // Runs even when getNoProcess() is true. Unless bursts accumulate, the tree model is
        // cleared so the new burst starts from an empty view.
        LiveConfiguration liveConfig = Torrerio.getLiveConfiguration();
	if (!liveConfig.getAccumulateBursts()) {
	    TreeModel lTreeModel = 
		(TreeModel) Torrerio.getComponent("torrerio.models.TreeModel");
            lTreeModel.reset();
	}

        long iticks = readTimestamp();
        ticks = convertTime(iticks, -1);

        // The burst is tagged with the packet count so far; clearing _seenFirstInvocationInBurst
        // below lets the next method enter set the burst's start time.
        Burst.startBurst(_nrpackets, ticks);
        System.out.println("[Burst " + Burst.numBurstsSoFar() + " begin]");
        if (System.getProperty("TORRERIO_DEBUG") != null) {
            System.out.println("Burst began at time " + ticks);
        }
        _seenFirstInvocationInBurst = false;
        Event event = new BOBEvent(ticks);
        event.deliver();
    }

    /**
     * Parses the class define event; when withThread is true the
     * event also carries the id of the defining thread.
     */
    private void parseClassDefine(boolean withThread) {
        JObject classObject;
        // Record layout: timestamp, cid, oid of the class object and, for the variant with a
        // thread, a tid. The thread is looked up before the getNoProcess check and stays null for
        // NULL_TID or an unknown tid.
        long iticks = readTimestamp();
        int cid = _buffer.readCid();
        int oid = _buffer.readOid();
        JThread thread = null;
        if (withThread) {
            int tid = _buffer.readTid();
            if (tid != NULL_TID) {
                thread = allJThreads_get(tid);
            }
        }
        if (getNoProcess()) return;
        long ticks = convertTime(iticks, -1);
        
        if (echo)
            System.out.println("Class Define: cid=" + cid + " oid=" + oid);
        
        _cacheInt.setValue(oid);
        classObject = (JObject) _allJObjects.get(_cacheInt);
        if (classObject == null) {
            assert_(classObject == null,
                    "parseClassDefine",
                    "classObject==null; cid=" + cid + "; oid=" + oid);
        }
        // A fresh JClass is made for each define, overwriting both the class object stored under
        // the oid and the slot at cid. The later load record for this cid fills in the name, size,
        // methods and fields.
        JClass jclas = new JClass();
        classObject = jclas.createClassObject();
        classObject.creationTime(ticks);
        if (withThread) {
            classObject.creatingThread(thread);
        }
        _allJObjects.put(new MyInteger(oid), classObject);
        _allJClasses[cid] = jclas;
    }

    /**
     * Parses the class evolved event.
     */
    private void parseClassEvolved() {
        JClass jclas = null;
        // Record layout: timestamp, cid to fill, instance size, class name, method count, name and
        // signature per method, field count, name and signature per field. The entries are read
        // even when getNoProcess() is true so the next record starts in the right place.
        long iticks = readTimestamp();
        // Read cid for the old class that is being replaced.
        int cid = _buffer.readCid();
        // Read the size of the new class.
        int size = _buffer.readShort();
        // Read the name of the new class.
        String name = _buffer.readString();
        
        // Read the number of methods in the new class.
        int nbMethods = _buffer.readMid();
        if (!getNoProcess()) {
            convertTime(iticks, -1);
            // Linear search over every known JClass by name; the matching JClass object itself is
            // reset and reused for the new definition, and no match throws.
            Enumeration enumeration = JClass.all();
            while (enumeration.hasMoreElements()) {
                // Find the known class that has the name
                // of the new class. This must be the old class that
                // is being overwritten with the new class being loaded.
                jclas = (JClass) enumeration.nextElement();
                if (name.equals(jclas.name())) {
                    break;
                } else
                    jclas = null;
            }
            
            if (jclas == null) {
                throw new RuntimeException("Cannot find the Evolved Class " + name);
            }
            
            // Reset the JClass instance to make sure data from the old class
            // that got replaced already, do not contaminate the new class.
            jclas.reset();
            // Set up the new class that replaces the original class.
            jclas.instanceSize(size);
            // The target cid must be free, for example after a class unload cleared it.
            assert_(_allJClasses[cid] == null,
                    "parseClassEvolved",
                    "_allJClasses[cid]==null");
            _allJClasses[cid] = jclas;
        }
        // Methods get default access, since evolve records carry no access shorts.
        for (int m = 0; m < nbMethods; m++) {
            name = _buffer.readString();
            
            // Read the method signature.
            String sig = _buffer.readString();
            
            if (!getNoProcess()) {
                jclas.setMessage(m, Access.default_access(), name, sig);
            }
        }
        
        // Read the number of fields in the evolved class.
        int nbFields = _buffer.readFid();
        if (!getNoProcess()) jclas.setNumFields(nbFields);
        
        for (int f = 0; f < nbFields; f++) {
            // Read field name.
            name = _buffer.readString();
            
            // Read field signature.
            String sig = _buffer.readString();

            if (!getNoProcess()) {
                jclas.addField(f, Access.default_access(), name, sig);
            }
        }
    }

    /**
     * Parses the class load event.
     */
    private void parseClassLoad() {
        long ticks = 0;
        int cid;
        int size;
        String name;
        int nbMethods;
        int nbFields;
        JClass jclas = null;
        
        // Record layout: timestamp, cid, size, name, a method count read with readByte (the wide
        // and extensive loads use readMid), per method an optional access, name and signature,
        // then a field count and the fields the same way. The cid must have been filled by a class
        // define record, because its JClass is used directly.
        long iticks = readTimestamp();
        // Read the cid.
        cid = _buffer.readCid();
        // Read the size of the class.
        size = _buffer.readShort();
        // Read the class name.
        name = _buffer.readString();
        // Read the methods count.
        nbMethods = _buffer.readByte();
        if (echo) System.out.println("Class Loaded: " + name + " cid=" + cid
                                     + "methods=" + nbMethods);
        
        if (!getNoProcess()) {
            ticks = convertTime(iticks, -1);
            jclas = _allJClasses[cid];
            jclas.setNbOfMessages(nbMethods);
            jclas.name(name);
            jclas.instanceSize(size);
            jclas.setLoadTime(ticks);
        }
        
        // Only version 3 carries access shorts; other versions keep the default access for every
        // method and field.
        short access = Access.default_access();
        for (int m = 0; m < nbMethods; m++) {
            if (_version == VERSION_3) {
                // Read the method access.
                access = _buffer.readShort();
            }
            
            // Read the method name.
            name = _buffer.readString();
            
            // Read the method signature.
            String sig = _buffer.readString();
            
            if (!getNoProcess()) {
                jclas.setMessage(m, access, name, sig);
            }
        }
        
        // Read the fields count.
        nbFields = _buffer.readFid();
        if (!getNoProcess()) jclas.setNumFields(nbFields);
        for (int f = 0; f < nbFields; f++) {
            if (_version == VERSION_3) {
                // Read field access.
                access = _buffer.readShort();
            }
            
            // Read field name.
            name = _buffer.readString();
            
            // Read field signature.
            String sig = _buffer.readString();
            
            if (!getNoProcess()) {
                jclas.addField(f, access, name, sig);
            }
        }
        // The class object is announced at the load time; ticks stays 0 when the record is
        // skipped, but then no event is sent.
        if (!getNoProcess()) {
            JObject classObject = jclas.getClassObject();
            new NewObjectEvent(ticks, classObject, jclas).deliver();
        }
    }

    /**
     * Parses the class unload event.
     */
    private void parseClassUnload() {
        int cid;
        long ticks;
        // Record layout: timestamp and cid. The class must still be in its slot; afterwards the
        // slot is null, so later records with this cid fail their class checks until a new define
        // fills it, while the class object stays in _allJObjects.
        long iticks = readTimestamp();
        // Read cid for the class that has been unloaded.
        cid = _buffer.readCid();
        if (getNoProcess()) {
            return;
        }
        ticks = convertTime(iticks, -1);
        
        if (echo) System.out.println("Cid=" + cid);
        JClass clazz = _allJClasses[cid];
        assert_(clazz != null, "parseClassUnload", "clazz!=null");
        clazz.setUnloadTime(ticks);
        JObject classObject = clazz.getClassObject();
        // The class object is reported as collected through its class and as a GcEvent, the same
        // way a reclaimed object is.
        clazz.objectCollected(classObject, ticks);
        Event gcEvent = new GcEvent(ticks, classObject);
        gcEvent.deliver();
        _allJClasses[cid] = null;
    }
    
    /**
     * Record layout, with no timestamp: a flag saying whether tracing was active, the monitor oid,
     * the tid and a long wait time. A missing thread or monitor is reported and the record
     * dropped. While tracing, the event carries the depth of the innermost open method: after one
     * enter the table holds 1 and the event reports 0.
     */
    void parseMonitorContention() {
        boolean whileTracing = _buffer.readBoolean();
        int oid = _buffer.readOid();
        int tid = _buffer.readTid();
        long waitTime = _buffer.readLong();
        
        if (!getNoProcess()) {
            JThread thread = allJThreads_get(tid);
            JObject monitor = allJObjects_get(oid);
            if (thread == null || monitor == null) {
                if (thread == null && monitor == null) {
                    System.err.println("Warning: monitor contention event, couldn't find thread and monitor object");
                }
                else if (monitor == null) {
                    System.err.println("Warning: monitor contention event, couldn't find  monitor object");
                }
                else {
                    System.err.println("Warning: monitor contention event, couldn't find thread object");
                }
                return;
            }
            
            if (whileTracing) {
                int depth = allJThreadDepths_get(tid) - 1;
                new WhileTracingMonitorContentionEvent(thread,
                        depth,
                        monitor,
                        waitTime)
                        .deliver();
            }
            else {
                new NotTracingMonitorContentionEvent(thread,
                        monitor,
                        waitTime)
                        .deliver();
            }
        }
    }

    /**
     * Parses the end-of-burst event.
     */
    private void parseEOBEvent() {
        // Runs even when getNoProcess() is true. The end time is converted before being raised to
        // the latest leave.
        long iticks, ticks;
        iticks = readTimestamp();

        ticks = convertTime(iticks, -1);
        // Make sure the lifetime of the burst is at least
        // as long as its last method leave.
        ticks = Math.max(ticks, _latestLeaveTime);
        
        Event event = new EOBEvent(ticks);
        // The burst is closed in Burst before listeners receive the EOBEvent, and the size
        // statistics are sent after them.
        Burst.endCurrentBurst(_nrpackets, ticks);
        new TraceProgressEvent(TraceProgressEvent.CURRENT, _nrpackets).deliver();
        System.out.println("[Burst " + Burst.numBurstsSoFar() + " end]");
        if (System.getProperty("TORRERIO_DEBUG") != null) {
            System.out.println("Burst ended at time " + ticks);
        }
	event.deliver();
        // Convey size of burst statistics
        new TraceProgressEvent
            (TraceProgressEvent.EOB, 
             Burst.current().eventDuration(),
             Burst.current().timeDuration()).deliver();
    }
   
    /**
     * Names the four value event types for messages; any other tag is reported by its number.
     */
    private static String eventTypeToString(byte eventType) {
        switch (eventType) {
          case ArgValueEvent:
              return "Method Arguments";
        case ReturnValueEvent:
            return("Method Return Value");
        case FieldValueAtEnterEvent:
            return("Field Values at Enter");
        case FieldValueAtExitEvent:
            return("Field Values at Exit");
        case PropertyValueEvent:
            return("Property Value");
        default:
            return "Unknown event type with this tag: " + eventType;
        }
    }
    
    /**
     * Reads one oid and wraps it: NULL_TAG gives the shared NullValue, UNKNOWN_OID_TAG the shared
     * UnknownValue, an array a reference-only ArrayTupleValue with no elements, one dimension and
     * size 0, any other object a DefaultJObjectValue. When getNoProcess() is true every oid but
     * NULL_TAG yields null without a lookup. An oid missing from the table fails the assertion.
     */
    private Value parseOid() {
       int oid = _buffer.readOid();
        if (getNoProcess() && oid != NULL_TAG) {
            return(null);
        }
        if (oid == NULL_TAG) {
            return NullValue.sharedInstance();
        } else if (oid == UNKNOWN_OID_TAG) {
            return UnknownValue.sharedInstance();
        } else {
            _cacheInt.setValue(oid);
            JObject object = (JObject) _allJObjects.get(_cacheInt);
            if (object == null) {
                assert_(object != null, "parseOid", "object != null for OID " + oid);
            }
            if (object instanceof JArray) {
                return ArrayTupleValue.create(DefaultJObjectValue.create(object), 
                                               new Value[0],
                                               (short)1,
                                               0);
            }
            else {
               return DefaultJObjectValue.create(object);
            }
        }
    }


    /**
     * Parses one value of the type given by the type tag.
     */
    private Value parse_value(long ticks, byte byteType) throws IOException {
        Value value;
        char type = (char) byteType;
        if (echo_values) {
            System.err.println("---------- value of type '" + type + "'");
        }
        // The tag is a field-signature character ('Z', 'B', 'C', 'S', 'I', 'F', 'J', 'D', 'L') or
        // one of two extra tags: '8' is an oid followed by an int handed to java.awt.Color, '9' a
        // string with its owning oid. '[' throws because parse_values reads arrays itself.
        switch(type) {
        case 'L': 
           {
           value = parseOid();
           break;
           }
        case '8':
            {
                int oid = _buffer.readOid();
                Color color = new Color(_buffer.readInt());
                _cacheInt.setValue(oid);
                JObject object = (JObject) _allJObjects.get(_cacheInt);
                value = new ColorJObjectValue(object, color);
                break;
            }
        // The owning oid is looked up without checking getNoProcess(); an unknown oid gives a null
        // owner.
        case '9': {
                int oid = _buffer.readOid();
                _cacheInt.setValue(oid);
                JObject object = (JObject) _allJObjects.get(_cacheInt);
                // Version 8 has substring capabilities.
                int count = 0;
                int offset = 0;
                if (_version == VERSION_8) {
                    count = _buffer.readInt();
                    offset = _buffer.readInt();
                }
                String string;
                if (is_JVMPI_trace()) {
                    string = _buffer.readUTF();
                    // Version 8 may send a whole string plus a window on it. Example: "abcdef"
                    // with offset 2 and count 3 gives "cde"; with count 10 the window is clipped
                    // to the 4 remaining characters, giving "cdef". A negative count or offset
                    // keeps the whole string.
                    if(_version == VERSION_8 && (offset != 0 || count != string.length())) {
                        if (count >= 0 && offset >= 0) {
                            int maxSize = Math.min(string.length() - offset, count);
                            string = string.substring(offset, offset + maxSize);
                        }
                    }
                    
                } else {
                    // Non-JVMPI traces use readString, and the version 8 window is applied only to
                    // UTF strings.
                    string = _buffer.readString();
                }
                value = StringValue.create(object, string);
                break;
            }
        case 'Z':
            value = BooleanValue.create(_buffer.readBoolean());
            break;
        case 'B':
            value = ByteValue.create((byte)_buffer.readByte());
            break;
        case 'C':
            value = CharacterValue.create(_buffer.readChar());
            break;
        case 'S':
            value = ShortValue.create(_buffer.readShort());
            break;
        case 'I':
            value = IntegerValue.create(_buffer.readInt());
            break;
        case 'F':
            value = FloatValue.create(_buffer.readFloat());
            break;
        case 'J':
            value = LongValue.create(_buffer.readLong());
            break;
        case 'D':
            value = DoubleValue.create(_buffer.readDouble());
            break;
        case '[':
            throw new RuntimeException("I'm not supposed to find an array!");
        default:
            throw new RuntimeException("in parse_value, I don't know that type: " +
                                       SignatureParser.toString(type) +
                                       " RAW was: '" + type + "'");
        }	
        return value;
	
    }
    
   
    /**
     * Parses a simple array of values of the same type, i.e. int[] or Date[].
     */
    private Value[] parse_array_value(long ticks,
                                  int array_size,
                                  int array_disp,
                                  byte array_elmt_type,
                                  short array_ndim,
                                  Value objValue) throws IOException
    {
       // Reads array_disp elements, the number actually sent in the record, not array_size; each
       // element goes through parse_value, so an element type of '[' throws. Example: an int array
       // of size 100 with 10 sent elements reads 10 ints.
       Vector parsed = new Vector();
       for (int i = 0; i < array_disp; i++ ) {
         parsed.addElement(parse_value(ticks, array_elmt_type));
       }
       Value[] contents = new Value[parsed.size()];
       parsed.copyInto(contents);
       
        return(contents);
    }
     
    /**
     * Parses tuple of values.
     */
    private Value[] parse_values(short numValues,
                             long ticks,
                             int cid,
                             int oid,
                             int mid,
                             int tid,
                             String name,
                             byte eventType) throws IOException {
        byte type;
        Value value;

       // One slot per declared value, filled in order; a slot whose scalar parse failed holds
       // null.
       Value[] values = new Value[numValues];
       // A value that fails is reported after the loop, so the values after it are still read
       // and the next record starts where it should.
       RuntimeException failure = null;

      for (short i = 0; i < numValues; i++) {
          // Each value starts with its own type byte, so values of mixed types can follow each
          // other.
          type = (byte) _buffer.readByte();
            if (type == '[') {
                
               // Array layout: reference oid, element type byte, dimension count, then, for a
               // non-null reference only, the array size, the number of sent elements and the
               // elements. A null reference carries nothing after the dimension count.
               Value objValue = parseOid();
               byte array_elmt_type = (byte) _buffer.readByte();
               short array_ndim = _buffer.readShort();

                if (echo_values)
                    System.out.print("ARRAY: " + objValue + " *** " +
                                     SignatureParser.toString((char)
                                                              array_elmt_type)
                                     + " *** " + array_ndim + " *** ");
                // the array reference itself may be null
                if (objValue == NullValue.sharedInstance()) {
                    value = NullValue.sharedInstance();
                    if (echo_values)
                        System.out.println("value is NULL");
                }
                else {
                   int array_size = _buffer.readInt();
                   int array_disp = _buffer.readInt();
                   if (echo_values) {
                      System.out.println(array_size + " >>> " + array_disp);
                   }
                   
                    Value[] contents =
                        parse_array_value(ticks,
                                          array_size,
                                          array_disp,
                                          array_elmt_type,
                                          array_ndim,
                                          objValue);

                    // The tuple keeps the declared size next to the possibly shorter element list.
                    value = ArrayTupleValue.create(objValue, 
                                                   contents,
                                                   array_ndim,
                                                   array_size);
                }
            }
            else if (type == SignatureParser.SIGNATURE_FINAL_FIELD) {
               // an uninitialized final field
               value = FinalValue.sharedInstance();
           }
            else {
                // Only scalar values are guarded; a failure while reading an array or its
                // reference propagates at once. A failed scalar prints the class and method named
                // by cid and mid when they resolve, and the last failure is thrown once every
                // value has been read.
                try {
                    value = parse_value(ticks, type);
                }
                catch(RuntimeException e) {
                    JClass clazz = _allJClasses[cid];
                    JMessage m = clazz.getMethod(mid);
                    try {
                        System.out.println("VALUE " +
                                           SignatureParser.toString((char)type) + " " +
                                           numValues + " from " +
                                           clazz.name() + "." + m.name()
                                           + " numargs: " + SignatureParser.numArgs(m.signature()));
                          }
                    catch(Exception e1) {}
                    failure = new RuntimeException("On value #" + (i + 1) +
                                                   " got exception. " + e);
                    value = null;
                }
            }
            values[i] = value;
        }
        if (failure != null) {
            throw failure;
        }
        return values;
    }
    
    /**
     * Parses one of the value events.
     */
    private void parseValueEvent(byte eventType) throws IOException {
        long ticks;
        long iticks;
        Value value;
        int tid, cid, mid, oid;
        String name;
        Event event;
        
        _numValueEvents++;
        
        short numValues;
        boolean done = false;
        name = "UNKNOWN NAME";
        // Record layout: timestamp, cid, oid, tid, then a property name or a mid, then a value
        // count for argument and field events (one value otherwise), then the values. A cid, tid
        // or mid of -1 means absent, and an oid of -1 selects the class object of cid.
        iticks = readTimestamp();
        cid = _buffer.readCid();
        oid = _buffer.readOid();
        tid = _buffer.readTid();
        
        mid = -1;  // only used for some value events
        // Converted before the values are read and before the getNoProcess check, so skipped value
        // records still update the wraparound state and time bounds.
        ticks = convertTime(iticks, tid);
        
        if (echo_values) {
            System.out.println("VALUE EVENT");
        }
        if (eventType == PropertyValueEvent) {
            name = _buffer.readString();
        }
        else {
            mid = _buffer.readMid();
        }
        
        if ((eventType == FieldValueAtEnterEvent)||
            (eventType == FieldValueAtExitEvent)||
            (eventType == ArgValueEvent)) {
            numValues = _buffer.readShort();
        }
        else {
            numValues = 1;
        }

       Value[] values;
       // Any exception while reading the values is logged and the whole event discarded; the
       // method then returns normally, so readPacket returns true for this record.
       try {
           values = parse_values
                                (numValues,
                                 ticks,
                                 cid,
                                 oid,
                                 mid,
                                 tid,
                                 name,
                                 eventType);
        }
        catch(Exception e) {
            System.err.println("I got an exception trying to parse " + numValues + " values." +
                               " Class object? " + (oid == -1) +
                               ". Discarding this " + eventTypeToString(eventType) + " event." +
                               " Exception was: " + e);
            e.printStackTrace(System.err);
            return;
        }
        // The values are read before this check so a skipped record is still consumed in full.
        if (getNoProcess()) {
            return;
        }
        
        JClass clazz = null;
        JObject object = null;
        JMessage method = null;
        JThread thread = null;
        
        if (tid != -1) {
            thread = allJThreads_get(tid);
        }
        if (cid != -1) {
            clazz = _allJClasses[cid];
        }
        if ((mid != -1) && (clazz != null)) {
            method = clazz.getMethod(mid);
        }
        // An oid of -1 needs the class to be known, because the class object comes from clazz.
        if (oid == -1) {
            object = clazz.getClassObject();
        }
        else if (oid != -1) {
            _cacheInt.setValue(oid);
            object = (JObject) _allJObjects.get(_cacheInt);
        }
        
        switch(eventType) {
        case ArgValueEvent: // method arguments
            _nr_arg_packets++;
            // These events need all four pieces of context; a missing one throws a
            // RuntimeException out of readPacket.
            if ((thread == null) || (clazz == null) || 
                (method == null) || (object == null)) {
                throw new RuntimeException("DOH! Arg Value Event has " +
                                           thread + " " + clazz + " " +
                                           method + " " + object + " " + oid);
            }
            if (echo_values) {
                System.out.println("AVE with :" + thread + ": :" +
                                   clazz + ": :" + method + ": :" + object +
                                   ": :" + oid);
            }
            // Arguments, return values and fields at enter carry the depth of the innermost open
            // method, one less than the table value: after a single enter the table holds 1 and
            // the event reports 0.
            int depth = allJThreadDepths_get(tid) - 1;
            ArgumentsTupleValue argsTupleValue = new ArgumentsTupleValue(values);
            event = new ArgValueEvent(ticks, thread,
                                      depth, object, clazz, method,
                                      argsTupleValue);
            event.deliver();
            break;
            
        case ReturnValueEvent: // method return value
            _nr_return_packets++;
            if ((thread == null) || (clazz == null) || 
                (method == null) || (object == null)) {
                throw new RuntimeException("DOH! Return Value Event has " +
                                           thread + " " + clazz + " " +
                                           method + " " + object + " " + oid);
            }
            value = values[0];
            if (echo_values) {
                System.out.println("RVE with :" + thread + ": :" +
                                   clazz + ": :" + method + ": :" + object +
                                   ": :" + oid);
            }
            depth = allJThreadDepths_get(tid) - 1;
            event = new ReturnValueEvent(ticks, thread,
                                         depth, object, clazz, method, value);
            event.deliver();
            break;
            
        case FieldValueAtEnterEvent: // field values at enter
        case FieldValueAtExitEvent: // field values at exit
            _nr_field_packets++;
            if ((thread == null) || (clazz == null) || 
                (method == null) || (object == null)) {
                throw new RuntimeException("DOH! Field Value Event has " +
                                           thread + " " + clazz + " " +
                                           method + " " + object + " " +
                                           oid);
            }
            
            short which = 0;
            if (echo_values) {
                System.out.println("FVE " +
                                   (eventType == FieldValueAtEnterEvent ? "at enter" :
                                    "at exit") +
                                   " with :" + thread + ": :" + clazz + ": :" +
                                   method + ": :" + object + ": :" + oid);
            }
            FieldsTupleValue fieldsTupleValue = new FieldsTupleValue(values);
            if (eventType == FieldValueAtEnterEvent) {
                depth = allJThreadDepths_get(tid) - 1;
                event = new FieldValueAtEnterEvent(ticks, thread,
                                                   depth, object, clazz, method, fieldsTupleValue);
                event.deliver();
            }
            else {
                // Exit field values use the table value as it stands: if the leave record for that
                // method has already been parsed, the depth is back to the enter's depth,
                // otherwise it is one higher.
                depth = allJThreadDepths_get(tid);
                event = new FieldValueAtExitEvent(ticks, thread,
                                                  depth, object, clazz, method, fieldsTupleValue);
                event.deliver();
            }
            break;
            
        case PropertyValueEvent: // property value
            _nr_property_packets++;
            if ((thread == null) || (clazz == null) || (object == null)) {
                System.err.println("DOH! Property Value Event has " +
                                   thread + " " + clazz + " " + object);
                return;
            }
            for (int i=0; i<values.length; i++) { // for each value
                value = values[i];
                depth = allJThreadDepths_get(tid);
                event = new PropertyValueEvent(ticks, thread,
                                               depth, name, object, clazz, value);
                event.deliver();
            }
            break;
            
        default:
            System.err.println("Unknown value tag: " +
                               eventTypeToString(eventType));
            break;
        }
    }

    /**
     * Parses the extensive class load event.
     */
    private void parseExtensiveClassLoad() {
       parseExtensiveClassLoad(false);
    }

   /**
    * Parses the extended extensive class load event.
    */
   private void parseExtendedExtensiveClassLoad() {
      // The extended format adds an access short after each method and field entry.
      parseExtensiveClassLoad(true);
   }

    /**
     * Parses the extensive class load event. <br>
     * Boolean argument of this function switches regular and extended behaviour.
     */
    private void parseExtensiveClassLoad(boolean handleExtendedFormat) {
        int cid;
        int size;
        String name;
        int nbMethods;
        int nbFields;
        long ticks = 0;
        JClass jclas = null;
	
        // Record layout: timestamp, cid, size, name, a mid-width method count and the methods, a
        // fid-width field count and the fields, a superclass cid, a cid-width interface count and
        // that many interface cids. Every entry is read whether or not it is recorded, because
        // getNoProcess() and _popLite only suppress the JClass updates.
        long iticks = readTimestamp();
        // Read the cid.
        cid = _buffer.readCid();
        // Read the size of the class.
        size = _buffer.readShort();
        // Read the class name.
        name = _buffer.readString();
        // Read the methods count.
        nbMethods = _buffer.readMid();
	
        if (!getNoProcess()) {
            ticks = convertTime(iticks, -1);
            if (echo)
                System.out.println((handleExtendedFormat ? "EXTENDED " : "") +
                                   "ExtensiveClass Loaded: " + name + " cid=" + cid +
                                   " at time " + ticks);
            // The cid must already be defined. Under _popLite the name, size, load time,
            // superclass and interfaces are still recorded; only methods and fields are left out.
            jclas = _allJClasses[cid];
            if (!_popLite) {
                jclas.setNbOfMessages(nbMethods);
            }
            jclas.name(name);
            jclas.instanceSize(size);
            // a zero timestamp means the load time is unknown
            jclas.setLoadTime(iticks == 0 ? -1 : ticks);
        }
	
        short access = Access.default_access();
        for (int m = 0; m < nbMethods; m++) {
            if (_version == VERSION_3) {
                // Read the method access.
                access = _buffer.readShort();
            }
            // Read the method name.
            name = _buffer.readString();
            // Read the method signature.
            String sig = _buffer.readString();
            // In the extended format the access short follows the signature and replaces any
            // version 3 access read before the name.
            if (handleExtendedFormat) {
                access = _buffer.readShort();
            }
	    
            if (!getNoProcess() && !_popLite) {
                jclas.setMessage(m, access, name, sig);
            }
        }
        
	// Read the fields count.
        nbFields = _buffer.readFid();
        if (!getNoProcess() && !_popLite) {
            jclas.setNumFields(nbFields);
        }
        // Buffers for versions 6 to 8, which renumber fields; each is sized for the case where
        // every field is static or every field is instance.
        short[] staticAccess = new short[nbFields];
        String[] staticName = new String[nbFields];
        String[] staticSig = new String[nbFields];
        short[] instanceAccess = new short[nbFields];
        String[] instanceName = new String[nbFields];
        String[] instanceSig = new String[nbFields];
        int staticCount = 0;
        int instanceCount = 0;
        for (int f = 0; f < nbFields; f++) {
            if (_version == VERSION_3) {
                // Read field access.
                access = _buffer.readShort();
            }
            
            // Read field name.
            name = _buffer.readString();
            
            // Read field signature.
            String sig = _buffer.readString();
            if (handleExtendedFormat) {
                access = _buffer.readShort();
            }
            
            if (!getNoProcess() && !_popLite) {
                if ( (_version == VERSION_6) || (_version == VERSION_7) || (_version == VERSION_8) ) {
                   if (Access.isStatic(access)) {
                      staticAccess[staticCount] = access;
                      staticName[staticCount] = name;
                      staticSig[staticCount] = sig;
                      staticCount++;
                   }
                   else {
                      instanceAccess[instanceCount] = access;
                      instanceName[instanceCount] = name;
                      instanceSig[instanceCount] = sig;
                      instanceCount++;
                   }
                }
                else {  // prior to version 6: pass fields through in the order given
                    jclas.addField(f, access, name, sig);
                }
            }
        }
        // in versions 6+, add all instance fields first,
        // then all static ones
        if ((_version == VERSION_6) || (_version == VERSION_7) || (_version == VERSION_8))
        {
           // Example: fields read as s (static), a, b get indices a = 0, b = 1, s = 2.
           if (!getNoProcess() && !_popLite) {
              for (int f = 0; f < instanceCount; f++) {
                 jclas.addField(f, instanceAccess[f], instanceName[f], instanceSig[f]);
              }
              for (int f = 0; f < staticCount; f++) {
                 jclas.addField(f + instanceCount, staticAccess[f], staticName[f], staticSig[f]);
              }
           }
        }
	
        // record superclass class pointer
        int supercid = _buffer.readCid();
        JClass superclass = null;
        if (!getNoProcess()) {
            // Superclass cid 0, the @Unknown slot, and any cid whose slot is empty both leave the
            // superclass null.
            if (supercid != 0) {
                superclass = _allJClasses[supercid];
            }
            jclas.superclass(superclass);
        }
	
        // record interfaces
        int nbInterfaces = _buffer.readCid();
        // The count is read with the cid width; interface cids whose slot is empty are dropped
        // without notice.
        for (int i = 0; i < nbInterfaces; i++) {
            int ifcid = _buffer.readCid();
            if (!getNoProcess()) {
                JClass ifclass = _allJClasses[ifcid];
                if (ifclass != null) {
                    jclas.addInterface(ifclass);
                }
            }
        }
	
        // The class object is announced only after its superclass and interfaces are set.
        if (!getNoProcess()) {
            JObject classObject = jclas.getClassObject();
            new NewObjectEvent(ticks, classObject, jclas).deliver();
        }
    }
    
    /**
     *  Parses the GC unknown root event.
     */
    private void parseGC_UnknownRoot() {
        if (echo_refs) System.out.println("UNKNOWNROOT");
        // Record: one oid. As with the monitor and sticky class roots, an oid not in the table is
        // ignored.
        int oid = _buffer.readOid();
	
        if (!getNoProcess()) {
            _cacheInt.setValue(oid);
            JObject jo = (JObject) _allJObjects.get(_cacheInt);
            if (jo != null)
                new UnknownRootEvent(jo).deliver();
        }
    }

    /**
     *  Parses the GC monitor root event.
     */
    private void parseGC_MonitorRoot() {
        if (echo_refs) System.out.println("MONITORROOT");
        int oid = _buffer.readOid();

        if (!getNoProcess()) {
            _cacheInt.setValue(oid);
            JObject jo = (JObject) _allJObjects.get(_cacheInt);
            if (jo != null)
                new MonitorRootEvent(jo).deliver();
        }
    }
/**
 * Parses the GC sticky class root event.
 */
private void parseGC_StickyClassRoot() {
	if (echo_refs) System.out.println("STICKYCLASSROOT");
	int oid = _buffer.readOid();

	if (!getNoProcess()) {
		_cacheInt.setValue(oid);
		JObject jo = (JObject) _allJObjects.get(_cacheInt);
		if (jo != null)
			new StickyClassRootEvent(jo).deliver();
	}
}
/**
 * Parses the GC thread root event: a thread holds a reference to an object.
 */
private void parseGC_ThreadRoot() {
    // Record: tid then oid. The tid check runs before the getNoProcess test, so it applies to
    // skipped records too; an unknown thread or object drops the root without notice.
    if (echo_refs) System.out.println("THREADROOT");
    
    // Read tid.
    int tid = _buffer.readTid();
   // Check that tid has been properly initialized.
   assert_(tid != NULL_TID, "parseGC_NativeStackRoot", "tid!=NULL_TID");
    // Read oid.
    int oid = _buffer.readOid();
    
    if (!getNoProcess()) {
        _cacheInt.setValue(oid);
        JObject jo = (JObject) _allJObjects.get(_cacheInt);
        JThread thread = allJThreads_get(tid);
        if ((jo != null) && (thread != null)) {
            new ThreadRootEvent(jo, thread).deliver();
        }
    }
}

/**
 * Parses the GC native stack root event.
 */
private void parseGC_NativeStackRoot() {
  // Same layout and checks as the thread root record; only the echoed record name goes to standard
  // error instead of standard output.
  if (echo_refs) System.err.println("NATIVESTACKROOT");
    
    // Read tid.
    int tid = _buffer.readTid();
   // Check that tid has been properly initialized.
   assert_(tid != NULL_TID, "parseGC_NativeStackRoot", "tid!=NULL_TID");
    // Read oid.
    int oid = _buffer.readOid();
    
    if (!getNoProcess()) {
        _cacheInt.setValue(oid);
        JObject jo = (JObject) _allJObjects.get(_cacheInt);
        JThread thread = allJThreads_get(tid);
        if ((jo != null) && (thread != null)) {
            new NativeStackRootEvent(jo, thread).deliver();
        }
    }
}
    /**
     *  Parses the GC Java stack root event.
     */
    private void parseGC_JavaStackRoot() {
        // Same layout as the thread root: tid then oid, and both must be known for the event to be
        // sent.
        if (echo_refs) System.out.println("JAVASTACKROOT");
        
        // Read tid.
        int tid = _buffer.readTid();
        // Check that tid has been properly initialized.
        assert_(tid != NULL_TID, "parseGC_JavaStackRoot", "tid!=NULL_TID");
        // Read oid.
        int oid = _buffer.readOid();
        
        if (!getNoProcess()) {
            _cacheInt.setValue(oid);
            JObject jo = (JObject) _allJObjects.get(_cacheInt);
            JThread thread = allJThreads_get(tid);
            if ((jo != null) && (thread != null)) {
                new JavaStackRootEvent(jo, thread).deliver();
            }
        }
    }

    /**
     *  Parses the GC JNI global root event.
     */
    private void parseGC_JNI_GlobalRoot() {
        // Record: one oid with no thread.
        if (echo_refs) System.out.println("GLOBALROOT");
        int oid = _buffer.readOid();
        if (!getNoProcess()) {
            _cacheInt.setValue(oid);
            JObject jo = (JObject) _allJObjects.get(_cacheInt);
            
            if (jo != null) {
                new JNIGlobalRootEvent(jo).deliver();
            }
        }
    }
    /**
     *  Parses the GC JNI local root event.
     */
    private void parseGC_JNI_LocalRoot() {
        // Record: tid then oid; unlike the other stack roots, the tid is checked only when the
        // record is processed.
        if (echo_refs) System.out.println("JNILOCALROOT");
        
        // Read tid.
        int tid = _buffer.readTid();
        
        // Read oid.
        int oid = _buffer.readOid();
        
        if (!getNoProcess()) {
            assert_(tid != NULL_TID, "parseGC_JNI_LocalRoot", "tid!=NULL_TID");
            _cacheInt.setValue(oid);
            JObject jo = (JObject) _allJObjects.get(_cacheInt);
            JThread thread = allJThreads_get(tid);
            if ((jo != null) && (thread != null)) {
                new JNILocalRootEvent(jo, thread).deliver();
            }
        }
    }
    
    /**
     *  Parses the GC static root event.
     */
    private void parseGC_StaticRoot() {
        if (echo_refs) System.out.println("CLASSROOT");
        
        JClass jclas = null;
        JObject parent = null;
        // Record: cid of the class, then oids of the objects its statics refer to, ended by -1.
        // The class object's references are rebuilt from scratch: cleared here, filled from the
        // list, then trimmed.
        int cid = _buffer.readCid();
	
        if (cid == -1) {
            Event event = new GenerationEvent(_maxTime);
            event.deliver();
            assert_(jclas != null, "parseGC_StaticRoot", "jclas!=null");
        }
	
        // NULL_CID leaves parent null, so the list is still read but nothing is recorded.
        if (!getNoProcess() && (cid != NULL_CID)) {
            jclas = _allJClasses[cid];
            assert_(jclas != null, "parseGC_StaticRoot", "jclas!=null");
            parent = jclas.getClassObject();
            parent.clearRefs();
        }
	
        int oid = _buffer.readOid();
        while (oid != -1) {
            if (!getNoProcess()) {
                _cacheInt.setValue(oid);
                JObject child = (JObject) _allJObjects.get(_cacheInt);
                // Unknown children are skipped, whereas object refs stop at the first unknown
                // child.
                if (child != null && parent != null) {
                    parent.addRef(child);
                }
            }
            oid = _buffer.readOid();
        }
        if (parent != null) {
            parent.trimRefsToSize();
        }
    }
    /**
     *   Parses the GC start event.
     */
    private void parseGCStart() {
        long ticks;
        
        // Converted before the getNoProcess check, so a skipped GC start or stop still moves the
        // trace's time bounds.
        long iticks = readTimestamp();
        ticks = convertTime(iticks, -1);
        if (!getNoProcess()) {
            // 1 marks GC start
            new GcEvent(ticks, GcEvent.GCSTART).deliver();
        }
    }
    /**
     *   Parses the GC stop event.
     */
    private void parseGCStop() {
        long ticks;
        long iticks = readTimestamp();
	
        ticks = convertTime(iticks, -1);
        if (!getNoProcess()) {
            // 2 marks GC finish
            new GcEvent(ticks, GcEvent.GCSTOP).deliver();
        }
    }
    /**
     * Parses the generation event.
     */
    private void parseGeneration() {
        long ticks;
        // Delivered even when getNoProcess() is true. This event carries the record's own time,
        // while several error paths deliver a GenerationEvent at _maxTime instead.
        long iticks = readTimestamp();
	
        ticks = convertTime(iticks, -1);
        if (echo_gen) System.out.println("Generation at " + ticks);
	
        GenerationEvent event = new GenerationEvent(ticks);
        event.deliver();
    }
    
    private void parseGlobalProfileEvent() {
    }

    /**
     * Parses the Java method enter event.
     */
    private void parseJavaMethodEnter() {
        long ticks;
        int tid, cid, oid;
        JThread thread;
        JClass clazz;
        JObject object;
        JMessage message = null;
        Event event;
	
        // Record layout: timestamp, tid, cid, a one-byte mid, oid, and a short that is read and
        // dropped. The thread, the class and, unless oid is -1, the object must already be known.
        long iticks = readTimestamp();
        tid = _buffer.readTid();
        cid = _buffer.readCid();
        int mid = _buffer.readByte();
        oid = _buffer.readOid();
        _buffer.readShort();  // unused
	
        if (getNoProcess()) {
            return;
        }
	
        ticks = convertTime(iticks, tid);
        _cachedThreadKey.setValue(tid);
        
        // The first enter after a begin-of-burst record sets the burst's start time; later enters
        // pass their time to Burst.updateCurrentStartTime.
        if (!_seenFirstInvocationInBurst) {
            _seenFirstInvocationInBurst = true;
            Burst.setCurrentStartTime(ticks);
        }
        else {
            Burst.updateCurrentStartTime(ticks);
        }
        
        assert_(tid != NULL_TID, "parseJavaMethodEnter", "tid!=NULL_TID");
        thread = allJThreads_get(tid);
        assert_(thread != null, "parseJavaMethodEnter", "thread!=null");
        clazz = _allJClasses[cid];
        if (clazz == null) {
            System.out.println(cid);
        }
        assert_(clazz != null, "parseJavaMethodEnter", "clazz!=null");
        message = clazz.getMethod(mid);
	
        if (echo) {
            System.out.println("Java Enter: " + clazz + ":" + message);
        }
	
        // An oid of -1 is a static call, charged to the class object.
        if (oid == -1) {
            object = clazz.getClassObject();
        } else {
            _cacheInt.setValue(oid);
            object = (JObject) _allJObjects.get(_cacheInt);
        }
        // Entering a class constructor marks the object as a class object; entering from a thread
        // other than the creating one marks it as used by several threads.
        if (message.isClassConstructor()) {
            object.setClassObject(true);
        }
        if (thread != object.creatingThread()) {
            object.multipleThreads(true);
        }
        // The event gets the depth before the increment; a new EnterEvent is allocated here,
        // unlike the wide Java enter, which refills staticEnterEvent.
        int depth = allJThreadDepths_postIncr(tid);
        event = new EnterEvent(ticks, thread, depth, object, clazz, message);
        event.deliver();
    }
    /**
     * Parses the Java method leave event.
     */
    private void parseJavaMethodLeave() {
        JThread thread;
        long ticks;
        
        long iticks = readTimestamp();

       // Overhead field layout: version 6 sends an int, versions 7 and 8 a long, earlier versions
       // none.
       long leaveOverhead_64 = 0;

       if (_version == VERSION_6) {
          // this can report a negative value;
          // treat that as exactly 1 tick
          int leaveOverhead_32 = _buffer.readInt();
          if (leaveOverhead_32 < 0) {
             leaveOverhead_64 = 1;
          }
          else {
             leaveOverhead_64 = leaveOverhead_32;
          }
       }
       else if ((_version == VERSION_7) || (_version == VERSION_8)) {
          leaveOverhead_64 = _buffer.readLong();
       }
              
        int tid = _buffer.readTid();

       if ( (_version != VERSION_6) &&
            (_version != VERSION_7) &&
            (_version != VERSION_8) )
       {
          // versions before 6 carry four more ints that are skipped
          _buffer.readInt();
          _buffer.readInt();
          _buffer.readInt();
          _buffer.readInt();
       }
	
        if (getNoProcess()) {
            return;
        }
	
        ticks = convertTime(iticks, tid);
        // Kept so the end-of-burst time is not earlier than the last leave.
        if (ticks > _latestLeaveTime) {
            _latestLeaveTime = ticks;
        }
        assert_(tid != NULL_TID, "parseJavaMethodLeave", "tid!=NULL_TID");
        thread = allJThreads_get(tid);
        assert_(thread != null, "parseJavaMethodLeave", "thread!=null");
        if (echo) {
            System.out.println("Java Leave " + thread + " at time " + ticks);
        }

        // A depth below 0 is only reported here, while the native leave fails an assertion for it.
        int depth = allJThreadDepths_preDecr(tid); 
        if (allJThreadDepths_get(tid) < 0) {
            System.err.println("In parseJavaMethodLeave, allJThreadDepths_get(tid) < 0! Instead: " + allJThreadDepths_get(tid) + " in thread " + thread);
        }

        // reuse a static LeaveEvent instead of allocating a new one
        staticLeaveEvent._timestamp = ticks;
        staticLeaveEvent._thread = thread;
        staticLeaveEvent._depth = depth;

        // Only versions 6 to 8 assign _overheadTime, and _ignoreInvokerOverhead skips the
        // assignment. Example: 4000 ticks at 2000 ticks per microsecond give 2000 ns of overhead.
        if ( (_version == VERSION_6) ||
             (_version == VERSION_7) ||
             (_version == VERSION_8) )
        {
           long leaveOverheadTime = convertFromTicksToTime64(leaveOverhead_64);
           if (!_ignoreInvokerOverhead) {
              staticLeaveEvent._overheadTime = leaveOverheadTime;
           }
        }

        // deliver the event
        staticLeaveEvent.deliver();
        
    }

    private void parseMethodProfileEvent() {
    }

    /**
     * Parses the native method enter event.
     */
    private void parseNativeMethodEnter() {
        long ticks;
        long iticks;
        int tid, cid, oid;
        JThread thread;
        JClass clazz;
        JObject object = null;
        JMessage message = null;
        Event event;
	
        // Same as the Java enter except that no short follows the oid.
        iticks = readTimestamp();
        tid = _buffer.readTid();
        cid = _buffer.readCid();
        int mid = _buffer.readByte();
        oid = _buffer.readOid();
        
        if (getNoProcess()) {
            return;
        }
	
        ticks = convertTime(iticks, tid);
        _cachedThreadKey.setValue(tid);
        
        if (!_seenFirstInvocationInBurst) {
            _seenFirstInvocationInBurst = true;
            Burst.setCurrentStartTime(ticks);
        }
        else {
            Burst.updateCurrentStartTime(ticks);
        }
        assert_(tid != NULL_TID, "parseNativeMethodEnter", "tid!=NULL_TID");
        thread = allJThreads_get(tid);
        assert_(thread != null, "parseNativeMethodEnter", "thread!=null");
        clazz = _allJClasses[cid];
        if (clazz == null) {
            System.out.println(cid);
        }
        assert_(clazz != null, "parseNativeMethodEnter", "clazz!=null");
        message = clazz.getMethod(mid);

        if (oid != -1) {
            _cacheInt.setValue(oid);
            object = (JObject) _allJObjects.get(_cacheInt);
        }
        else {
            object = clazz.getClassObject();
        }
        
        if (message.isClassConstructor()) {
            object.setClassObject(true);
        }
        if (thread != object.creatingThread()) {
            object.multipleThreads(true);
        }
        
        int depth = allJThreadDepths_postIncr(tid);
        event = new EnterEvent(ticks, thread, depth, object, clazz, message);
        event.deliver();
    }

    /**
     * Parses the native method leave event.
     */
    private void parseNativeMethodLeave() {
        long ticks;
        int tid;
        JThread thread;
        long iticks;
        Event event;
	
        iticks = readTimestamp();
        // Record layout: timestamp, tid and two ints that are read and dropped; no overhead is
        // carried.
        tid = _buffer.readTid();
       // two ints follow that are skipped
       _buffer.readInt();
       _buffer.readInt();
	
        if (getNoProcess()) {
            return;
        }
	
        ticks = convertTime(iticks, tid);
        if (ticks > _latestLeaveTime) {
            _latestLeaveTime = ticks;
        }
        assert_(tid != NULL_TID, "parseNativeMethodLeave", "tid!=NULL_TID");
        thread = allJThreads_get(tid);
        assert_(thread != null, "parseNativeMethodLeave", "thread!=null");


        // Unlike the Java leave, this allocates a new LeaveEvent and treats a negative depth as an
        // assertion failure.
        int depth = allJThreadDepths_preDecr(tid);
        assert_(allJThreadDepths_get(tid) >= 0, "parseNativeMethodLeave", "allJThreadDepths_get(tid) >= 0");
       
       event = new LeaveEvent(ticks, thread, depth);
        event.deliver();
    }

    /**
     * Parses the object created event.
     */
    private void parseObjectCreated() {
        JThread thread;
        JClass clas;
        JObject object;
        int oid;
        int cid;
        int tid;
        long ticks;
        // Record layout: timestamp, oid, cid, tid. The thread and the class must already be
        // defined.
        long iticks = readTimestamp();
	
        oid = _buffer.readOid();
        cid = _buffer.readCid();
        tid = _buffer.readTid();
	
        if (getNoProcess()) {
            return;
        }
	
        ticks = convertTime(iticks, tid);
        assert_(tid != NULL_TID, "parseObjectCreated", "tid!=NULL_TID");
        thread = allJThreads_get(tid);
        assert_(thread != null, "parseObjectCreated", "thread!=null");
        clas = _allJClasses[cid];
	
        assert_(clas != null, "parseObjectCreated", "clas!=null");
	
        // see if this JObject already exists
        _cacheInt.setValue(oid);
        object = (JObject) _allJObjects.get(_cacheInt);
        if (echo) {
            System.out.println("ObjectCreate cid= " + cid + " oid=" + oid + " tid=" + tid);
        }
        // A new oid is created with this thread as creator and announced by a NewObjectEvent.
        if (object == null) {
            object = clas.createJObject(oid, thread);
            object.creationTime(ticks);
            _allJObjects.put(new MyInteger(oid), object);
            Event newobjectevent = new NewObjectEvent(ticks, object, clas);
            object.creationTime(ticks);
            object.creatingThread(thread);
            newobjectevent.deliver();
        }
        // for versions 7 and 8, fill in creation data of an already known object
        else if ((_version == VERSION_7) || (_version == VERSION_8)) {
            object.creationTime(ticks);
            object.creatingThread(thread);
        }
    }

    /**
     * Parses the object defined event.
     */
    private void parseObjectDefined() {
        JClass clas;
        JObject object;
        // Record layout: timestamp, oid, cid. A cid of -1 delivers a GenerationEvent at the
        // current maximum time and then throws through the assertion.
        long iticks = readTimestamp();
	
        int oid = _buffer.readOid();
        int cid = _buffer.readCid();
        if (getNoProcess()) {
            return;
        }
        long ticks = convertTime(iticks, -1);
	
        if (echo) {
            System.out.println("ObjectDefined cid= " + cid + " oid=" + oid);
        }
	
        if (cid == -1) {
            Event event = new GenerationEvent(_maxTime);
            event.deliver();

            assert_(false,
                    "parseObjectDefined",
                    "clas!=null, " + cid + " >> " + oid);
     }
	
        clas = _allJClasses[cid];

        // cid 0 and cids with an empty slot both map to JClass.unknown, so the object is still
        // tracked.
        if (clas == null | cid == 0) {
            clas = JClass.unknown;
        }
	
        // see if this JObject already exists
        _cacheInt.setValue(oid);
        object = (JObject) _allJObjects.get(_cacheInt);
	
        // Unlike the created record, no thread is known here; an existing oid is left as it is.
        if (object == null) {
            // creates object AND records it for lookup
            object = clas.createJObject(oid, null);
            object.creationTime(ticks);
            _allJObjects.put(new MyInteger(oid), object);
            Event newobjectevent = new NewObjectEvent(ticks, object, clas);
            object.creationTime(ticks);
            if (_version != VERSION_7) {
            }
            newobjectevent.deliver();
        }
    }

    /**
     * Parses the object reclaimed event.
     */
    private void parseObjectReclaimed() {
        JClass clas;
        long ticks;
	
        // Record layout: timestamp, oid. An oid not in the table is ignored; otherwise the object
        // is removed, reported to its class as collected and announced as a GcEvent.
        long iticks = readTimestamp();
        ticks = convertTime(iticks, -1);
        // Set reference for the JObject being collected.
        int oid = _buffer.readOid();
        if (getNoProcess()) {
            return;
        }
        _cacheInt.setValue(oid);
        JObject object = (JObject) _allJObjects.get(_cacheInt);
        if (object == null) {
            return;
        }
        assert_(object != null, "parseObjectReclaimed", "object != null");
        _allJObjects.remove(_cacheInt);
        clas = object.instanceOf();
        assert_(clas != null, "parseObjectReclaimed", "clas != null");
        clas.objectCollected(object, ticks);
        Event gcEvent = new GcEvent(ticks, object);
        gcEvent.deliver();
    }

    /**
     * Parses the object refs event.
     */
    private void parseObjectRefs() {
        JObject parent = null;
        JObject child;
        int oid;
	
        // Record layout: parent oid, then child oids ending with -1. The parent must be known; its
        // references are rebuilt from the list.
        oid = _buffer.readOid();
        if (echo_refs) System.out.println("Parent=" + oid);
	
        if (!getNoProcess()) {
            _cacheInt.setValue(oid);
            parent = (JObject) _allJObjects.get(_cacheInt);
            parent.clearRefs();
        }
	
        oid = _buffer.readOid();
        if (echo_refs) System.out.println("\t\tref=" + oid);
	
        while (oid != -1) {
            if (!getNoProcess()) {
                _cacheInt.setValue(oid);
                child = (JObject) _allJObjects.get(_cacheInt);
                // The first unknown child ends processing: a GenerationEvent at _maxTime is sent,
                // the rest of the list is read up to its -1, and the parent keeps the children
                // added so far, without the final trim.
                if (child == null) {
                    Event event = new GenerationEvent(_maxTime);
                    event.deliver();
                    while (oid != -1) {
                        oid = _buffer.readOid();
                    }
                    return;
                }
                parent.addRef(child);
            }
            oid = _buffer.readOid();
            if (echo_refs) System.out.println("\t\tref=" + oid);
        }
	
        if (!getNoProcess()) {
            parent.trimRefsToSize();
        }
    }

    /**
     * Parses the property value event.
     */
    private void parsePropertyValueEvent()
        throws IOException {
        long ticks;
        // Record layout: timestamp, property name, oid, tid, a type byte and one value. The value
        // is read before the getNoProcess check so a skipped record is consumed in full.
        long iticks = readTimestamp();
        String name = _buffer.readString();
        int oid = _buffer.readOid();
        int tid = _buffer.readTid();
        byte type = (byte)  _buffer.readByte();
        Value value = parse_value(iticks, type);

        if (getNoProcess()) {
            return;
        }
        if (echo_values) {
            System.err.println("Property Value Event. tag='" + name + "' >>> " +
                               "type='" + SignatureParser.toString((char) type) + "' >>> " +
                               "value='" + value + "' >>> " +
                               "threadId=" + tid);
        }
        ticks = convertTime(iticks, tid);
        JThread thread = null;
        JClass clazz = null;
        JObject object = null;
        // A tid or oid of -1 means no thread or no object; any other value must be known. With no
        // thread the depth is 0; otherwise the current depth is used without subtracting one.
        if (tid != -1) {
            thread = allJThreads_get(tid);
            assert_(thread != null, "parsePropertyValueEvent", "thread != null");
        }
        if (oid != -1) {
            _cacheInt.setValue(oid);
            object = (JObject) _allJObjects.get(_cacheInt);
            assert_(object != null, "parsePropertyValueEvent", "object != null");
        }
        if (object != null) {
            clazz = object.instanceOf();
        }
        int depth = (thread != null) ? allJThreadDepths_get(tid) : 0;
        Event event = new PropertyValueEvent(ticks, thread, depth,
                                             name, object, clazz, value);
        event.deliver();
    }

    /**
     * Parses the thread define event.
     * It is shared between this method and parseExtendedThreadDefine().
     */
    private JThread parseThreadDefine() {
        JClass clas;
        JObject object;
        JThread thread;
        int cid;
        int oid;
        String name;
        long ticks;
	
        // Read ticks.
        long iticks = readTimestamp();
        // Read the thread id.
        int tid = _buffer.readTid();
        // Read the thread object id.
        oid = _buffer.readOid();
        // Read the thread object cid.
        cid = _buffer.readCid();
        // Read the name of the thread.
        name = _buffer.readString();
	
        if (echo) System.out.println("ticks=" + iticks + "tid=" + tid +
                                     "oid=" + oid + "cid=" + cid + "name=" + name);
        if (getNoProcess()) {
            return null;
        }
        ticks = convertTime(iticks, tid);
	
        // Check that tid has been properly initialized.
        assert_(tid != NULL_TID, "parseThreadDefine", "tid!=NULL_TID");
	
        // Look up the Java class that corresponds
        // to the cid of the thread object.
        clas = _allJClasses[cid];
        if (echo) System.out.println("Thread Define: " + name);
        assert_(clas != null, "parseThreadDefine", "clas!=null");
	
        // see if this JObject already exists
        _cacheInt.setValue(oid);
        object = (JObject) _allJObjects.get(_cacheInt);
        // The thread object is created without a creating thread if it is not known yet.
        if (object == null) {
            // Create the object corresponding to this thread.
            object = clas.createJObject(oid, null);
            object.creationTime(ticks);
            _allJObjects.put(new MyInteger(oid), object);
            Event newobjectevent = new NewObjectEvent(ticks, object, clas);
            object.creationTime(ticks);
            newobjectevent.deliver();
        }
	
        // Create the new thread.
        thread = new JThread(name, object);
        thread.setStartTime(ticks);
        // The tid must be free: a second define for a live tid fails the assertion, so reusing a
        // tid needs a thread exit first.
        assert_(allJThreads_get(tid) == null, "parseThreadDefine", "allJThreads(tid) == null");
        // Record the thread.
        allJThreads_set(tid, thread);
        return thread;
    }

    /**
     * Parses the thread exit event.
     */
    private void parseThreadExit() {
        JThread thread;
        // Record layout: timestamp, tid. The tid check runs even for skipped records. After the
        // stop time is set, the tid's thread and depth entries are removed, so later records
        // naming it fail their thread checks.
        long iticks = readTimestamp();
	
        // Read the thread id.
        int tid = _buffer.readTid();
        assert_(tid != NULL_TID, "parseThreadExit", "tid!=NULL_TID");
        if (getNoProcess()) {
            return;
        }
        thread = allJThreads_get(tid);
        assert_(thread != null, "parseThreadExit", "thread!=null");
	
        long ticks = convertTime(iticks, tid);
        // Exit the thread and remove it from the current table of threads.
        if (echo) System.err.println("Thread Exit of thread " + thread);
        thread.setStopTime(ticks);
        allJThreads_reset(tid);
    }

    /**
     * Parses the thread name change event.
     */
    private void parseThreadNameChange() {
        JThread thread;
        // Record layout: timestamp, tid, new name. The thread must be live; an unknown tid gives a
        // null thread and setName throws NullPointerException.
        long iticks = readTimestamp();
        // Read the thread id.
        int tid = _buffer.readTid();
        String name = _buffer.readString();
        if (getNoProcess()) {
            return;
        }
        convertTime(iticks, tid);
        assert_(tid != NULL_TID, "parseThreadNameChange", "tid!=NULL_TID");
        thread = allJThreads_get(tid);
        thread.setName(name);
    }

    /**
     * Parses the extended thread define event, which adds the calling
     * context (object, method and thread) to a thread define.
     */
    private void parseExtendedThreadDefine() {
        // Layout after the thread define fields: the calling oid as a tagged value, then cid, mid
        // and tid of the caller. The calling object is null for an unknown oid, the class null for
        // NULL_CID or an empty slot, the method null when the class is null, and the thread null
        // for NULL_TID.
        JThread the_new_thread = parseThreadDefine();
        Value calling_obj = parseOid();
        int calling_cid = _buffer.readCid();
        int calling_mid = _buffer.readMid();
        int calling_tid = _buffer.readTid();
	
        if (getNoProcess()) {
            return;
        }
	
        JObject calling_object;
        if (calling_obj instanceof UnknownValue) {
            calling_object = null;
        }
        else {
            calling_object = ((JObjectValue) calling_obj).getJObject();
        }
	
        JClass calling_clazz;
        if (calling_cid == NULL_CID)
        {
            calling_clazz = null;
        }
        else {
            calling_clazz = _allJClasses[calling_cid];
        }
	
        JMessage calling_method;
        if (calling_clazz == null) {
            calling_method = null;
        }
        else {
            calling_method = calling_clazz.getMethod(calling_mid);
        }
	
        JThread calling_thread;
        if (calling_tid == NULL_TID)
        {
            calling_thread = null;
        }
        else {
            calling_thread = allJThreads_get(calling_tid);
        }
	
        the_new_thread.setCallingContext(calling_thread,
                                         calling_object,
                                         calling_method);
	
        if (echo) {
            System.err.println("EXTENDED THREAD DEFINE:: " +
                               calling_clazz + "." + calling_method +
                               " new thread=" + the_new_thread +
                               " calling thread=" + calling_thread);
        }
    }

    /**
     * Parses the thread start event.
     */
    private void parseThreadStart() {
        // Record layout: timestamp, tid. No event is sent; converting the time only updates the
        // thread's wraparound state and the trace bounds.
        long iticks = readTimestamp();
       // Read the thread id.
        int tid = _buffer.readTid();
        convertTime(iticks, tid);
        assert_(tid != NULL_TID, "parseThreadStart", "tid!=NULL_TID");
    }

    /**
     * Parses the user event.
     */
    private void parseUserEvent() {
        long ticks;
        Event event;
        // Record layout: timestamp, message string. A message starting with "r" also delivers an
        // EOBEvent and one starting with "p" a BOBEvent at the same time; unlike the burst
        // records, these neither start nor end a burst in Burst.
        long iticks = readTimestamp();
        String msg = _buffer.readString();
	
        if (getNoProcess()) {
            return;
        }
	
        ticks = convertTime(iticks, -1);
        event = new UserEvent(ticks, msg);
        event.deliver();
	
        if (msg.startsWith("r")) {
	    System.err.println("r EOB Event from User event");
            event = new EOBEvent(ticks);
            event.deliver();
        } else if (msg.startsWith("p")) {
	    System.err.println("p BOB Event from User event");
            event = new BOBEvent(ticks);
            event.deliver();
        }
    }

    /**
     * Parses the extended user event.
     */
    private void parseExtUserEvent() throws IOException {
        long ticks;
        // Record layout: timestamp, sub-event byte, sub-event body. The time is converted even
        // when getNoProcess() is true.
        long iticks = readTimestamp();
	
        ticks = convertTime(iticks, -1);
        int sub_eventType = _buffer.readByte();
        switch(sub_eventType) {
        case ExtUserEvent_value: // value sub-event
            parse_Value_ExtUserEvent(ticks);
            break;
        default:
            System.err.println("Unknown subevent of ExtUserEvent: " + sub_eventType);
            break;
        }
    }

    /**
     * Parses the value sub-event of the extended user event.
     */
    private void parse_Value_ExtUserEvent(long ticks) throws IOException {
        byte tag, kind_of_value;
        Vector values;
        JClass clazz;
        JObject object;
        JThread thread;
        JMessage method;
        int oid, tid, cid, mid;
        int depth;
        String name;
        Value value;
        Event event;
	
        _numValueEvents++;
	
        boolean done = false;
        oid = -1;
        tid = -1;
        cid = -1;
        mid = -1;
        name = "UNKNOWN NAME";
        // Body: a kind byte, then tagged fields in any order until VALUE_LIST_TAG, which is
        // followed by the value list. A field whose tag never appears stays -1, and the name stays
        // "UNKNOWN NAME".
        kind_of_value = (byte) _buffer.readByte();
        while (!done) {
            tag = (byte) _buffer.readByte();
            switch (tag) {
            case NAME_TAG:
                name = _buffer.readString();
                break;
		
            case OID_TAG:
                oid = _buffer.readOid();
                break;
		
            case TID_TAG:
                tid = _buffer.readTid();
                break;
		
            case MID_TAG:
                mid = _buffer.readMid();
                break;
		
            case CID_TAG:
                cid = _buffer.readCid();
                break;
		
            case VALUE_LIST_TAG:
                values = parse_values_VERSION_3(cid, oid, mid, tid, name, kind_of_value);
                done = true;
		
                clazz = null;
                object = null;
                method = null;
                thread = null;
		
                if (tid != -1) {
                    thread = allJThreads_get(tid);
                }
                if (cid != -1) {
                    clazz = _allJClasses[cid];
                }
                if ((mid != -1) && (clazz != null)) {
                    method = clazz.getMethod(mid);
                }
                if (oid != -1) {
                    _cacheInt.setValue(oid);
                    object = (JObject) _allJObjects.get(_cacheInt);
                }
		
                switch(kind_of_value) {
                case PROPERTY_VALUE_TAG:
                    if ((thread == null) || (clazz == null) || (object == null)) {
                        System.err.println("DOH! Property Value Event has " +
                                           thread + " " + clazz + " " + object);
                        // done is already true, so continue ends the loop and the event is
                        // dropped.
                        continue;
                    }
                    Enumeration e = values.elements();
                    while (e.hasMoreElements()) {
                        value = (Value) e.nextElement();
                        depth = allJThreadDepths_get(tid);
                        event = new PropertyValueEvent(ticks, thread,
                                                       depth, name, object, clazz, value);
                        event.deliver();
                    }
                    break;
		    
                // Only property values are handled; for any other kind the values are read but
                // discarded.
                default:
                    System.err.print("Unknown value tag: " + kind_of_value);
                    return;
                }
                break;
		
            default:
                throw new RuntimeException("Unknown tag: " + tag +
                                           " at event " + _numValueEvents);
            }
        }
    }
    
    // CONSTANT VALUES
    final byte FINAL_TAG = 48;
    /**
     * Tag bytes of the extended user event value format; FINAL_TAG ends a value list.
     */
    final byte PROPERTY_VALUE_TAG = 51;
    final byte NAME_TAG = 52;
    final byte OID_TAG = 53;
    final byte VALUE_TAG = 60;
    final byte TID_TAG = 61;
    final byte MID_TAG = 62;
    final byte CID_TAG = 63;
    final byte VALUE_LIST_TAG = 64;
    
    private Vector parse_values_VERSION_3(int cid,
                                    int oid,
                                    int mid,
                                    int tid,
                                    String name,
                                    byte kind_of_value) throws IOException {
        byte tag, type;
        Object value;
        // Reads VALUE_TAG entries until FINAL_TAG, and any other tag throws. The array layout here
        // is sent-element count, dimension count, size and element type, in a different order from
        // parse_values, and an array entry is an Object[] of arrays rather than a Value.
        Vector values = new Vector();
        boolean done = false;
        value = new Integer(-222);
	
        while (!done) {
            tag = (byte) _buffer.readByte();
            if (tag == VALUE_TAG) {
                type = (byte) _buffer.readByte();
                if (type == '[') {
                   int array_disp = _buffer.readInt();
                    short array_ndim = _buffer.readShort();
                    int array_size = _buffer.readInt();
                    byte array_elmt_type = (byte) _buffer.readByte();
                    value = parse_array_value_VERSION_3(array_size,
                                                    array_disp,
                                                    array_elmt_type,
                                                    array_ndim);
                }
                else {
                    value = parse_value_VERSION_3(type);
                }
                values.addElement(value);
            }
            else if (tag == FINAL_TAG) {
                done = true;
            }
            else {
                throw new RuntimeException("Unknown tag: " + tag + " at event " + _numValueEvents);
            }
        }
        return values;
    }
   
    private Value parse_value_VERSION_3(byte type) throws IOException {
        Value value;
	
        // Older value format: 'L' carries a long rather than an oid, and '9' a string with no
        // owning object. An unknown type prints a warning and yields UnknownValue without reading
        // a payload.
        switch(type) {
        case 'Z':
            value = BooleanValue.create(_buffer.readBoolean());
            break;
        case 'B':
            value = ByteValue.create((byte) _buffer.readByte());
            break;
        case 'C':
            value = CharacterValue.create(_buffer.readChar());
            break;
        case 'S':
            value = ShortValue.create(_buffer.readShort());
            break;
        case 'I':
            value = IntegerValue.create(_buffer.readInt());
            break;
        case 'J':
            value = LongValue.create(_buffer.readLong());
            break;
        case 'L':
            value = LongValue.create(_buffer.readLong());
            break;
        case 'F':
            value = FloatValue.create(_buffer.readFloat());
            break;
        case 'D':
            value = DoubleValue.create(_buffer.readDouble());
            break;
        case '9':
           value = StringValue.create(null, _buffer.readString());
            break;
            
        case '[':
            throw new RuntimeException("I'm not supposed to find an array!");
	
        default:
            System.err.println("Doh! I don't know that type: " + (char) type);
            value = UnknownValue.sharedInstance();
            break;
        }	
        return value;
    }
    
    private Object parse_array_value_VERSION_3(int array_size,
                                         int array_disp,
                                         byte array_elmt_type,
                                         short array_ndim)
        throws IOException {
        // An array_disp equal to NULL_TAG stands for a null array, with no element data following.
        if (array_disp == NULL_TAG) {
            return null;
            
        }
	
        int count = array_disp;
        // Reads array_ndim groups of array_disp elements each: with 2 dimensions and 3 elements,
        // six values are read into two 3-element arrays.
        Object[] array = new Object[array_ndim];
	
        for (int j = 0; j < array_ndim; j++) {
            Vector parsed = new Vector();
            for (int i = 0; i < count; i++ ) {
                parsed.addElement(parse_value_VERSION_3(array_elmt_type));
            }
            Object[] innerArray = new Object[parsed.size()];
            parsed.copyInto(innerArray);
            array[j] = innerArray;
        }
        return array;
    }

    /**
     * Parses the wide class load event.
     */
    private void parseWideClassLoad() {
        int cid;
        int size;
        String name;
        int nbMethods;
        int nbFields;
        JClass jclas;
	
        // Same layout as the plain class load except that the method count has mid width; the
        // access-short and getNoProcess rules match parseClassLoad.
        long iticks = readTimestamp();
        // Read the cid.
        cid = _buffer.readCid();
        // Read the size of the class.
        size = _buffer.readShort();
        // Read the class name.
        name = _buffer.readString();
        // Read the methods count.
        nbMethods = _buffer.readMid();
	
        if (getNoProcess()) {
            // The methods and fields are still read, so that the next record is read from its start.
            for (int m = 0; m < nbMethods; m++) {
                if (_version == VERSION_3) _buffer.readShort();
                _buffer.readString();
                _buffer.readString();
            }
            nbFields = _buffer.readFid();
            for (int f = 0; f < nbFields; f++) {
                if (_version == VERSION_3) _buffer.readShort();
                _buffer.readString();
                _buffer.readString();
            }
            return;
        }
	
        long ticks = convertTime(iticks, -1);
        if (echo) System.out.println("WideClass Loaded: " + name + " cid=" + cid);
        jclas = _allJClasses[cid];
        jclas.setNbOfMessages(nbMethods);
        jclas.name(name);
        jclas.instanceSize(size);
        jclas.setLoadTime(ticks);
        short access = Access.default_access();
        for (int m = 0; m < nbMethods; m++) {
            if (_version == VERSION_3) {
                // Read the method access.
                access = _buffer.readShort();
            }
            // Read the method name.
            name = _buffer.readString();
            // Read the method signature.
            String sig = _buffer.readString();
            jclas.setMessage(m, access, name, sig);
        }
        nbFields = _buffer.readFid();
        jclas.setNumFields(nbFields);
        for (int f = 0; f < nbFields; f++) {
            if (_version == VERSION_3) {
                // Read field access.
                access = _buffer.readShort();
            }
            
            // Read field name.
            name = _buffer.readString();
            
            // Read field signature.
            String sig = _buffer.readString();
            
            jclas.addField(f, access, name, sig);
        }
        JObject classObject = jclas.getClassObject();
        new NewObjectEvent(ticks, classObject, jclas).deliver();
    }
    
    /**
     * Parses the wide Java method enter event.
     */
    private void parseWideJavaMethodEnter() {
        long ticks;
        int tid, cid, oid;
        short ln;
        JThread thread;
        JClass clazz;
        JObject object;
        JMessage message = null;
	
        long iticks = readTimestamp();

       // Only version 6 sends an enter overhead, an int read before the tid, and a negative value
       // is taken as one tick. Versions 7 and 8 send none, so their events get an overhead of 0.
       long enterOverhead_64 = 0;
       if (_version == VERSION_6) {
          int enterOverhead_32 = _buffer.readInt();

          // a negative overhead is treated as exactly 1 tick
          if (enterOverhead_32 < 0) {
             enterOverhead_64 = 1;
          }
          else {
             enterOverhead_64 = enterOverhead_32;
          }
       }

        // Then tid, cid, a mid-width method id, oid and the call's line number.
        tid = _buffer.readTid();
        cid = _buffer.readCid();
        int mid = _buffer.readMid();
        oid = _buffer.readOid();
        ln = _buffer.readShort();  // line number
	
        if (echo) System.out.println("tid " + tid + " cid " + cid + " mid "
                                     + mid + " oid " + oid + " ln " + ln);
	
        if (getNoProcess()) {
            return;
        }
	
        ticks = convertTime(iticks, tid);
        _cachedThreadKey.setValue(tid);
        
        if (!_seenFirstInvocationInBurst) {
            _seenFirstInvocationInBurst = true;
            Burst.setCurrentStartTime(ticks);
        }
        else {
            Burst.updateCurrentStartTime(ticks);
        }

        assert_(tid != NULL_TID, "parseWideJavaMethodEnter", "tid!=NULL_TID");
        thread = allJThreads_get(tid);
        clazz = _allJClasses[cid];
        assert_(thread != null, "parseWideJavaMethodEnter", "thread!=null");
        if (clazz == null) {
            System.out.println(cid);
        }
        assert_(clazz != null, "parseWideJavaMethodEnter", "clazz!=null");
        message = clazz.getMethod(mid);
        assert_(message != null, "parseWideJavaMethodEnter", "message != null");
	
        if (oid == -1) {
            object = clazz.getClassObject();
        } else {
            _cacheInt.setValue(oid);
            object = (JObject) _allJObjects.get(_cacheInt);
        }

       // Unlike the other enter records, an unknown object is created here with the entering
       // thread as creator and announced.
       if (object == null)
       {
          // the object is not known yet; create it now
          object = clazz.createJObject(oid, thread);
          object.creationTime(ticks);
          _allJObjects.put(new MyInteger(oid), object);
          Event newobjectevent = new NewObjectEvent(ticks, object, clazz);
          object.creationTime(ticks);
          object.creatingThread(thread);
          newobjectevent.deliver();
       }

        if (message.isClassConstructor()) {
            object.setClassObject(true);
        }
        if (thread != object.creatingThread()) {
            object.multipleThreads(true);
        }

       // fill in the creation time from the first constructor call
       if (message.isConstructor())
       {
          // Entering a constructor of an object whose creation time is still 0 records this time
          // and thread as its creation.
          if (object.creationTime() == 0) {
             object.creationTime(ticks);
             object.creatingThread(thread);
          }
       }

        if (echo) System.out.println("WideJava Enter: " +
                                     clazz + ":" + message +
                                     " on object " +
                                     object.instanceOf() +
                                     ":" + object +
                                     " in thread " + thread +
                                     " in thread " + thread + " at time "
                                     + ticks);
	
        // The enter reports the depth before the increment. staticEnterEvent is refilled instead
        // of allocated, and it is the only enter event here that carries a line number.
        int depth = allJThreadDepths_postIncr(tid);

        // reuse a static EnterEvent instead of allocating a new one
        staticEnterEvent._timestamp = ticks;
        staticEnterEvent._thread = thread;
        staticEnterEvent._depth = depth;
        staticEnterEvent._object = object;
        staticEnterEvent._implementor = clazz;
        staticEnterEvent._message = message;
        staticEnterEvent._lineNumber = ln;

        // Versions before 6 do not assign _overheadTime.
        if ( (_version == VERSION_6) ||
             (_version == VERSION_7) ||
             (_version == VERSION_8) )
        {
           enterOverhead_64 = convertFromTicksToTime64(enterOverhead_64);

           staticEnterEvent._overheadTime = enterOverhead_64;
        }
        
        staticEnterEvent.deliver();
    }


    /**
     * Parses the wide native method enter event.
     */
    private void parseWideNativeMethodEnter() {
        long ticks;
        long iticks;
        int tid, cid, oid;
        JThread thread;
        JClass clazz;
        JObject object = null;
        JMessage message = null;
        Event event;
	
        iticks = readTimestamp();
        // Record layout: timestamp, tid, cid, a mid-width method id, oid; no line number and no
        // overhead. The object must already be known unless oid is -1.
        tid = _buffer.readTid();
       cid = _buffer.readCid();

        int mid = _buffer.readMid();
        oid = _buffer.readOid();
	
        if (getNoProcess()) {
            return;
        }

	
        ticks = convertTime(iticks, tid);
        _cachedThreadKey.setValue(tid);
        
        if (!_seenFirstInvocationInBurst) {
            _seenFirstInvocationInBurst = true;
            Burst.setCurrentStartTime(ticks);
        }
        else {
            Burst.updateCurrentStartTime(ticks);
        }
        assert_(tid != NULL_TID, "parseWideNativeMethodEnter", "tid!=NULL_TID");
        thread = allJThreads_get(tid);
        assert_(thread != null, "parseWideNativeMethodEnter", "thread!=null");
        clazz = _allJClasses[cid];
        assert_(clazz != null, "parseWideNativeMethodEnter", "clazz!=null");
        message = clazz.getMethod(mid);
	
        if (oid != -1) {
            _cacheInt.setValue(oid);
            object = (JObject) _allJObjects.get(_cacheInt);
        }
        else {
            object = clazz.getClassObject();
        }
	
        if (message.isClassConstructor()) {
            object.setClassObject(true);
        }

        if (thread != object.creatingThread()) {
            object.multipleThreads(true);
        }

       // fill in the creation time from the first constructor call
       if (message.isConstructor())
       {
          if (object.creationTime() == 0) {
             object.creationTime(ticks);
             object.creatingThread(thread);
          }
       }
	
        if (echo) System.out.println("WideNativeMethodEnter " +
                                     clazz + "." + message +
                                     " on object " +
                                     object.instanceOf() +
                                     ":" + object +
                                     " in thread " + thread + " at time " + iticks);
        int depth = allJThreadDepths_postIncr(tid);
        event = new EnterEvent(ticks, thread, depth, object, clazz, message);
        event.deliver();
    }


    boolean platformIsBigEndian() {
        // True for four listed platform types; it affects the byte order only through
        // traceIsBigEndian, which also requires a JVMPI trace.
        if ( (_platformType == AixPPC) ||
             (_platformType == S390) ||
             (_platformType == Linux_390) ||
             (_platformType == SOLARIS_SPARC) )
   		{
           return true;
        }
        return false;
    }
    
    public boolean printControlStream(String s) {
       // Opens data.ctl in the working directory on first use and keeps it open; a failure leaves
       // _output null, so the next call tries again. Each string is flushed as soon as it is
       // written.
       if (_output == null) {
            try {
                _output = new FileWriter(new DataOutputStream(
                        new FileOutputStream("data.ctl")));
            } catch (FileNotFoundException ex) {
                _output = null;
                System.err.println("Could not open control stream data.ctl");
                return false;
            }
        }
        _output.writeString(s);
        _output.flush();
        return true;
    }
    
    public boolean printLog(String s) {
        // Opens torrerio.log with automatic flushing on first use; a failure returns false and the
        // next call tries again.
        if (_logStream == null) {
            try {
                _logStream = new PrintStream(
                        new FileOutputStream("torrerio.log"), true);
            }
            catch (IOException e) {
                System.err.println("Could not open log file torrerio.log");
                return false;
            }
        }
        _logStream.println(s);
        return true;
    }

    public void readHeader() throws Exception {
        // Header layout: version int; for binary versions a platform int; event count; three extra
        // ints for version 3; maximum thread count; maximum class count; then, for versions 6 to
        // 8, an extended part with timing data. An unsupported version throws a RuntimeException,
        // which readPacket reports as a corrupted trace.
        _platformType = UNKNOWN_PLATFORM;  // unknown platform
        _version = _buffer.readInt();
  
        // 48879 (0xBEEF) marks the ASCII trace format
        if (_version != BEEF)
        {
           if (_version == VERSION_1) {
              _platformType = _buffer.readInt();
           }
           else if (_version == VERSION_2) {
              _platformType = _buffer.readInt();
           }
           else if (_version == VERSION_3) {
              _platformType = _buffer.readInt();
           }
           else if (_version == VERSION_4) {
              _platformType = _buffer.readInt();
           }
           // now with 64-bit timestamps
           else if (_version == VERSION_5) {
              _platformType = _buffer.readInt();
              _sixtyFourBitTimestamps = true;
           }
           else if ( (_version == VERSION_6) ||
                     (_version == VERSION_7) ||
                     (_version == VERSION_8) )
           {
              _platformType = _buffer.readInt();
              _sixtyFourBitTimestamps = true;
           }
           else {
              throw new RuntimeException("Invalid version in Header: " +
                 _version);
           }
        }

        if (_version != BEEF)
        {
           System.err.println("trace format: version " + _version);
           System.err.println("application JVM platform: " + getPlatformType());
        }
        else
        {
           System.err.println("ASCII trace format");
        }

        if (echo) {
           System.out.println("Version= " +
                              (_version == BEEF ? "ascii format" : _version + "") +
                              ", platform = " +
                              _platformType);
        }
        _nbEvents = _buffer.readInt();
        
        if (_version == VERSION_3) {
            _buffer.readInt();
            _buffer.readInt();
            _buffer.readInt();
        }
        int totalMaxThreads = _buffer.readInt();
        // At most 256 thread slots get wraparound state; higher tids skip the widening in
        // convertTime.
        _maxThreads = Math.min(256, totalMaxThreads);
        _maxClasses = _buffer.readInt();
        _maxClasses += 20000;

        _allJClasses = new JClass [_maxClasses];
        // Create the @Unknown class as ID 0, with placeholder methods.
        _allJClasses[0] = new JClass("@Unknown", 1024);
       // The 1024 placeholders let records that name class 0 resolve any mid below 1024.
       for (int mid = 0; mid < 1024; mid++)
       {
          _allJClasses[0].setMessage(mid, (short) 0, "unknown", "()V");
       }
        
        _allJArrayClasses = new JArrayClass [_maxClasses];
        _prevTimeLow = new long [_maxThreads];
        _prevTimeHigh = new int [_maxThreads];
        for (int i = 0; i < _maxThreads; i++) {
            _prevTimeLow[i] = 0;
            _prevTimeHigh[i] = 0;
        }

        if ( (_version == VERSION_6) ||
             (_version == VERSION_7) ||
             (_version == VERSION_8) )
        {
           // Extended Header for precise timestamps
           _ticksPerMicrosecond = _buffer.readInt();
           _startTicks = _buffer.readLong();

           // The two start times are whole seconds since the epoch, multiplied by 1000 for Date's
           // milliseconds.
           long vmStartSecondsSinceEpoch = _buffer.readInt();
           long connectionStartSecondsSinceEpoch = _buffer.readInt();

           _vmStartTime = new Date(vmStartSecondsSinceEpoch * 1000L);
           _connectionStartTime = new Date(connectionStartSecondsSinceEpoch * 1000L);
           System.err.println("application JVM started: " + _vmStartTime);
           System.err.println("this connection to JVM started: " + _connectionStartTime);
              
           // A start of 2^63 or more is negative as a long and moves into _slopTicks. Example: a
           // start of -2 (2^64 - 2 unsigned) gives _slopTicks 2^63 - 2; a later stamp of -1 then
           // yields (2^63 - 1) - (2^63 - 2) = 1 tick in fixupTimestamp64.
           if (_startTicks < 0)
           {
              // see fixupTimestamp64() for another idiom to convert signed to unsigned
              long diff1 = _startTicks + 0x4000000000000000L + 0x4000000000000000L;
              _startTicks = 0;
              _slopTicks = diff1;
           }
           else {
              _slopTicks = 0;
           }

           boolean accounting = ( (_version == VERSION_7) || (_version == VERSION_8) );
           int invokerBlamedJVMOverhead_in_ticks;  //  how much overhead is blamed on the invoker
           if (accounting)
           {
              // measured in ticks, converted to time using _ticksPerMicrosecond
              invokerBlamedJVMOverhead_in_ticks = _buffer.readInt();
           }
           else {
              invokerBlamedJVMOverhead_in_ticks = 0;
           }

           if (_ignoreInvokerOverhead) {
              invokerBlamedJVMOverhead_in_ticks = 0;
           }

           // Example: 3000 ticks at 1500 ticks per microsecond pass 2000 ns to Slice.
           int invokerBlamedJVMOverhead_in_nanos = convertFromTicksToTime32(invokerBlamedJVMOverhead_in_ticks);
           Slice.setInvokerBlamedJVMOverhead(invokerBlamedJVMOverhead_in_nanos);

        }

       // The byte order is chosen only after the whole header has been read, so the header fields
       // use the Reader's initial order.
       if (traceIsBigEndian())
       {
          _buffer.setBigEndianByteOrder();
       }
       else
       {
          _buffer.setLittleEndianByteOrder();
       }

       // versions 7 and 8 use 4-byte thread ids
       if ( (_version == VERSION_7) || (_version == VERSION_8) )
       {
           // From here NULL_TID is -1 and the Reader reads 4-byte tids, so every later tid read
           // and tid check uses these settings.
           NULL_TID = -1;
           _buffer.setTidSize(4);

           TransformationRegistry.useAllocatedObjectsByCreationTime();
       }

       // end of header stuff
       new TraceProgressEvent(TraceProgressEvent.START, _nbEvents).deliver();
    }


    long readTimestamp() {
       // For versions 6 to 8, 64-bit stamps come out as nanoseconds since the start ticks; for
       // version 5, whose start ticks stay 0, as the raw value. 32-bit stamps are widened to
       // unsigned without offset or unit conversion, leaving wraparound to convertTime.
       if (sixtyFourBitTimestamps())
       {
          long timestamp_64 = _buffer.readLong();
          // remove the starting offset
          return fixupTimestamp64(timestamp_64);
       }
       else
       {
          int timestamp_32 = _buffer.readInt();
          return convertTime_signedToUnsigned(timestamp_32);
       }        
    }

    /**
     * Reads next packet from the log and delivers the parsed events.
     *
     * @return true if packet has been successfully read,<br> false otherwise
     */
    protected boolean readPacket() throws Exception {
        // Returns false at the end of the trace, on a header error and on an unknown type byte; an
        // exception from a parse method propagates to the caller.
        int eventType = 100;
	
        // Progress and memory are checked before the counter is incremented, so they run on the
        // first packet and then once every 1000 packets.
        if ((_nrpackets % 1000) == 0) {
            new TraceProgressEvent(TraceProgressEvent.CURRENT, _nrpackets).deliver();
            Torrerio.checkMemory();
        }
        _nrpackets++;
	
        try {
            // The header is read on the first call; only a RuntimeException is caught here, and it
            // stops reading, closes the event source and reports a corrupted trace.
            if (!_headerRead) {
                readHeader();
                _headerRead = true;
            }
        } catch (RuntimeException e) {
            System.err.println("Error: didn't find expected Torrerio trace header: " +
                               e);
	    e.printStackTrace();
            stopAsync();
            Torrerio.eventSource().close();
            new TraceProgressEvent(TraceProgressEvent.CORRUPTED, _nrpackets).deliver();
            return false;
        }
	
       eventType = _buffer.readByte();

        switch (eventType) {
        case ClassLoad:
            if (echo) System.out.println("ClassLoad");
            parseClassLoad();
            break;
	    
        case ClassDefine:
	case ClassDefineWithThread:
            if (echo) System.out.println("ClassDefine");
            parseClassDefine(eventType == 111);
            break;
	    
        case ClassUnload:
            if (echo) System.out.println("ClassUnload");
            parseClassUnload();
            break;

        case ClassEvolved:
            if (echo) System.out.println("ClassEvolved");
            parseClassEvolved();
            break;

       case ArrayClassDefine:
            if (echo) System.out.println("ArrayClassDefine");
            parseArrayClassDefined();
            break;

       case ThreadDefine:
            if (echo) System.out.println("ThreadDefine");
            parseThreadDefine();
            break;

       case ThreadStart:
            if (echo) System.out.println("ThreadStart");
            parseThreadStart();
            break;

       case ThreadExit:
            if (echo) System.out.println("ThreadStop");
            parseThreadExit();
            break;

       case ArrayCreated:
            if (echo) System.out.println("ArrayCreated");
            parseArrayCreated();
            break;
	    
        case ArrayDefined:
            if (echo) System.out.println("ArrayDefined");
            parseArrayDefined();
            break;
	    
        case ObjectCreated:
            if (echo) System.out.println("ObjectCreated");
            parseObjectCreated();
            break;
	    
        case ObjectDefined:
            parseObjectDefined();
            break;
	    
        case ObjectReclaimed:
            parseObjectReclaimed();
            break;

        case ArrayRefs:
            if (echo_refs)  System.out.println("ArrayRefs 26");
            parseArrayRefs();
            break;

       case ObjectRefs:
            if (echo_refs)  System.out.println("ObjectRefs 25");
            parseObjectRefs();
            break;

       case JavaMethodEnter:
            parseJavaMethodEnter();
            break;

       case JavaMethodLeave:
            parseJavaMethodLeave();
            break;
	    
       case NativeMethodEnter:
            if (echo) System.out.println("NativeMethodEnter");
            parseNativeMethodEnter();
            break;
	    
        case NativeMethodLeave:
            if (echo) System.out.println("NativeMethodLeave");
            parseNativeMethodLeave();
            break;
	    
        // these tags must not appear at the top level of a trace
        case ThreadNonBlockingWait:
        case ThreadBlockingWait:
        case ThreadNotified:
        case ThreadNotify:
        case ThreadNotifyAll:
        case ThreadSuspend:
        case ThreadResume:
        case ThreadSetPriority:
        case ThreadYield:
        case ThreadSleep:
        case ThreadInterrupt:
        case MonitorEnter:
        case MonitorBlock:
        case MonitorLeave:
        case EndOfFile:
            new GenerationEvent(_maxTime).deliver();
            throw new RuntimeException("Got premature EOF, last event=" +
                                       _lastevent);
	    
        case GC_NativeStackRoot:
            if (echo_refs) System.out.println("GC_NativeStackRoot 89");
            parseGC_NativeStackRoot();
            break;

        case Generation:
            parseGeneration();
            break;
	    
        case GC_StaticRoot:
            if (echo_refs) System.out.println("GC_StaticRoot 76");
            parseGC_StaticRoot();
            break;

        case GC_JNI_LocalRoot:
            if (echo_refs) System.out.println("GC_JNI_LocalRoot 74");
            parseGC_JNI_LocalRoot();
            break;

        case GC_JNI_GlobalRoot:
            if (echo_refs) System.out.println("GC_JNI_GlobalRoot 75");
            parseGC_JNI_GlobalRoot();
            break;

       case GC_JavaStackRoot:
            if (echo_refs) System.out.println("GC_JavaStackRoot 72");
            parseGC_JavaStackRoot();
            break;
	    
        case GCStart:
            if (echo_refs) System.out.println("GCStart ");
            parseGCStart();
            break;

        case GCStop:
            if (echo_refs) System.out.println("GCStop ");
            parseGCStop();
            break;
	    
        case UserEvent:
            parseUserEvent();
            break;

        case ExtUserEvent:
            parseExtUserEvent();
            break;
	    
        case BOBEvent:
            if (echo) System.out.println("BOB event");
            parseBOBEvent();
            break;
	    
        case EOBEvent:
            if (echo) System.out.println("EOB event");
            parseEOBEvent();
            break;

       case GC_UnknownRoot:
           if (echo_refs) System.out.println("GC_UnknownStackRoot 85");
            parseGC_UnknownRoot();
            break;

       case GC_MonitorRoot:
           if (echo_refs) System.out.println("GC_ThreadRoot 88");
            parseGC_MonitorRoot();
            break;

       case GC_StickyClassRoot:
           if (echo_refs) System.out.println("GC_StickyClassRoot 86");
            parseGC_StickyClassRoot();
            break;

       case GC_ThreadRoot:
           if (echo_refs) System.out.println("GC_ThreadRoot 87");
            parseGC_ThreadRoot();
            break;

        case WideClassLoad:
            if (echo) System.out.println("WideClassLoad");
            parseWideClassLoad();
            break;
	    
        case WideJavaMethodEnter:
            if (echo) System.out.println("WideJavaMethodEnter");
            parseWideJavaMethodEnter();
            break;
	    
        case WideNativeMethodEnter:
            if (echo) System.out.println("WideNativeMethodEnter");
            parseWideNativeMethodEnter();
            break;
	    
        case ExtensiveClassLoad:
            if (echo) System.out.println("ExtensiveClassLoad");
            parseExtensiveClassLoad();
            break;

    case ExtendedExtensiveClassLoad:
      if (echo) System.out.println("ExtendedExtensiveClassLoad");
              parseExtendedExtensiveClassLoad();
              break;

      case ThreadNameChange:
              parseThreadNameChange();
              break;
	    
      case ArgValueEvent:
      case FieldValueAtEnterEvent:
      case ReturnValueEvent:
      case FieldValueAtExitEvent:
              parseValueEvent((byte) eventType);
              break;

      case PropertyValueEvent:
         parsePropertyValueEvent();
         break;

      case RetractedEvent:
         System.err.println("Warning: event retracted; compenstating.");

         // skip over the retracted event
         int eventSize = _buffer.readInt();
         for (int i = 0; i < eventSize; i++) {
            _buffer.readByte();
         }
         break;

      case ExtendedThreadDefine:
              if (echo) System.out.println("ExtendedThreadDefine");
              parseExtendedThreadDefine();
              break;

      case TraceEnd:
         // Returns false after marking the Reader, whatever the two words held; a mismatch only
         // prints a warning.
         int end1 = _buffer.readInt();
         int end2 = _buffer.readInt();
         
         // accept the 0xDEAD terminator in either byte order
         if (!((end1 == 0xDEAD || end1 == 0xADDE0000)
               && (end2 == 0xDEAD || end2 == 0xADDE0000))) {
            System.err.println("Warning: didn't find expected end-of-trace termination.");
         }
         _buffer.setReadEndOfTrace();
         return false;

      case EndReportEvent:
         // Carries only a count, passed on as an END_OF_REPORT progress event.
         int numReported = _buffer.readInt();
         new TraceProgressEvent(TraceProgressEvent.END_OF_REPORT, numReported).deliver();
         break;

      case MonitorContention:
          parseMonitorContention();
          break;
	    
      default:
         // Restores the time bounds from before the last convertTime call, then stops with false.
         backOutStateChanges();
         System.err.println("Corrupted Trace, unknown event type " + eventType +
                            " last event " + _lastevent + " at packet number " + _nrpackets++);
         return false;
      }
      // Only records that were dispatched without error update _lastevent.
      _lastevent = eventType;
      return true;
   }
    
    boolean sixtyFourBitTimestamps() {
        return _sixtyFourBitTimestamps;
    }

    public boolean traceVersionSupportsBurstChaining() {
	// Versions 5 to 8.
	if ((_version == VERSION_5) || (_version == VERSION_6) || (_version == VERSION_7) || (_version == VERSION_8)) {
	    return true;
	}
	else {
	    return false;
	}
    }

    public boolean traceVersionSupportsRealTimestamps() {
        // Versions 6 to 8 return true unconditionally; versions 2 to 5 only on AixPPC, since any
        // other platform falls through to the default.
        switch (_version) {
           case 6:
           case 7:
           case 8:
              return true;
        case 2:
        case 3:
        case 4:
        case 5:
            if (_platformType == AixPPC) {
                // Real timestamps in microseconds.
                return true;
            }
        default:
            return false;
        }
    }

    public long traceVersionConvertToNanoseconds(long timestamp) {
        // Example for versions 2 to 5 on AixPPC: 7 microseconds become 7000.
        switch (_version) {
           case 6:
           case 7:
            case 8:
               // already in nanoseconds
               return timestamp;
        case 2:
        case 3:
        case 4:
        case 5:
            if (_platformType == AixPPC) {
                // Real timestamps in microseconds.
                return (timestamp * 1000);
            }
        default:
            return timestamp;
        }
    }

public boolean traceIsBigEndian() {
	// Versions 1 to 3, version 5 and the ASCII format are read little-endian on every platform.
	if ( (is_JVMPI_trace()) && (platformIsBigEndian()) )
	{
       return true;
	}
	else {
		return false;
	}
}
}
