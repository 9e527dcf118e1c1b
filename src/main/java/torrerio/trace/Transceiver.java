/*
 * Base for trace loaders. The constructor starts a worker thread that calls the subclass's
 * readPacket repeatedly while running, once per step request, and otherwise parks. Two monitors
 * coordinate it: start() and step() notify _waitToBegin to wake the worker, and the worker
 * notifies _waitForStop when it reaches steady state (parked or finished), which the constructor
 * and stop() wait for. Loading ends when readPacket returns false or throws; the worker then
 * delivers a TraceProgressEvent END with the packet count and calls cleanupAfterLoadCompletion.
 * The class also holds the trace's event codes and static time bounds.
 */
package torrerio.trace;

import torrerio.event.TraceProgressEvent;

public abstract class Transceiver implements Runnable {

	Object _waitToBegin = new Object ();
	Object _waitForStop = new Object ();
    /**
     * True while the worker is parked waiting for start/step or has finished. It is accessed only
     * through the synchronized accessors.
     */
    boolean _transceiverSteadyState;

    protected static final int BEEF      = 0xbeef;
    protected static final int VERSION_1 = 0x1;
    protected static final int VERSION_2 = 0x2;
    protected static final int VERSION_3 = 0x3;
    protected static final int VERSION_4 = 0x4;
    protected static final int VERSION_5 = 0x5;
    protected static final int VERSION_6 = 0x6;
    protected static final int VERSION_7 = 0x7;
    protected static final int VERSION_8 = 0x8;
    /**
     * Must hold one of the codes below, or getPlatformType indexes outside the name array.
     */
    int _platformType = UNKNOWN_PLATFORM;
    
    // Platform codes are multiples of 0x0b; dividing by 0x0b indexes _platformTypeStrings.
    protected static final int UNKNOWN_PLATFORM = 0x00;
    protected static final int Win32x86         = 0x0b;
    protected static final int AixPPC           = 0x16;
    protected static final int S390             = 0x21;
    protected static final int Linux_x86        = 0x2c;
    protected static final int Linux_390        = 0x37;
    protected static final int SOLARIS_SPARC    = 0x42;
    
    /**
     * The order must match code / 0x0b: index 0 is UNKNOWN_PLATFORM, and index 6 is SOLARIS_SPARC
     * (0x42).
     */
    protected static final String _platformTypeStrings[] = {"Unknown", "Windows/x86", "AIX/PPC", "S/390",
                                   "Linux/x86", "Linux/390", "Solaris/SPARC"};

	/**
	 * Sentinels for absent ids: -1 for four-byte object ids, 0xffff for 16-bit class, method,
	 * field and thread ids.
	 */
	protected static final int NULL_OID  = -1;
	protected static final int NULL_CID  = 0xffff;
	protected static final int NULL_MID  = 0xffff;
	protected static final int NULL_FID  = 0xffff;
	protected static int NULL_TID        = 0xffff;
        
	protected static final int ClassLoad               = 0x01;
	protected static final int ClassUnload             = 0x02;
	protected static final int ClassEvolved            = 0x03;
	protected static final int ClassDefine             = 0x04;
	protected static final int ArrayClassDefine        = 0x05;

	protected static final int ThreadDefine            = 0x0a;
	protected static final int ThreadStart             = 0x0b;
	protected static final int ThreadExit              = 0x0c;
	protected static final int ThreadNameChange        = 0x0d;

	protected static final int ObjectDefined           = 0x14;
	protected static final int ObjectCreated           = 0x15;
	protected static final int ArrayDefined            = 0x16;
	protected static final int ArrayCreated            = 0x17;
	protected static final int ObjectReclaimed         = 0x18;
	protected static final int ObjectRefs              = 0x19;
	protected static final int ArrayRefs               = 0x1a;

	protected static final int JavaMethodEnter         = 0x1e;
	protected static final int JavaMethodLeave         = 0x1f;
	protected static final int NativeMethodEnter       = 0x20;
	protected static final int NativeMethodLeave       = 0x21;

	protected static final int ThreadNonBlockingWait   = 0x28;
	protected static final int ThreadBlockingWait      = 0x29;
	protected static final int ThreadNotified          = 0x2a;
	protected static final int ThreadNotify            = 0x2b;
	protected static final int ThreadNotifyAll         = 0x2c;

	protected static final int ThreadSuspend           = 0x32;
	protected static final int ThreadResume            = 0x33;
	protected static final int ThreadSetPriority       = 0x34;
	protected static final int ThreadYield             = 0x35;
	protected static final int ThreadSleep             = 0x36;
	protected static final int ThreadInterrupt         = 0x37;

	protected static final int MonitorEnter            = 0x3c;
	protected static final int MonitorBlock            = 0x3d;
	protected static final int MonitorLeave            = 0x3e;

	protected static final int GCStart                 = 0x46;
	protected static final int GCStop                  = 0x47;
	protected static final int GC_JavaStackRoot        = 0x48;
	protected static final int GC_JNI_LocalRoot        = 0x4a;
	protected static final int GC_JNI_GlobalRoot       = 0x4b;
	protected static final int GC_StaticRoot           = 0x4c;
	protected static final int GC_UnknownRoot        = 0x55;
	protected static final int GC_StickyClassRoot    = 0x56;
	protected static final int GC_ThreadRoot         = 0x57;
	protected static final int GC_MonitorRoot        = 0x58;
	protected static final int GC_NativeStackRoot 	 = 0x59;

	protected static final int Generation              = 0x4d;
	protected static final int UserEvent               = 0x4e;
	protected static final int ExtUserEvent            = 0x4f;
	protected static final int ExtUserEvent_RMI        = 0x00;
	protected static final int ExtUserEvent_value      = 0x01;
	protected static final int ObjectProfiling         = 0x50;
	protected static final int ExecProfiling           = 0x51;
        protected static final int MonitorProfiling        = 0x52;
	protected static final int WideClassLoad           = 0x5a;
	protected static final int WideJavaMethodEnter     = 0x5b;
	protected static final int WideNativeMethodEnter   = 0x5c;
	protected static final int ExtensiveClassLoad      = 0x5d;

        protected static final int ExtendedThreadDefine    = 0x6d;
        protected static final int ExtendedExtensiveClassLoad = 0x6e;
        protected static final int ClassDefineWithThread    = 0x6f;

	protected static final int MethodProfileEvent      = 0x99;
	protected static final int GlobalProfileEvent      = 0x9a;

        protected static final int ValueEvent              = 0x65;
	/**
	 * Public because TeeInputStream writes it as the first byte of its end-of-trace marker.
	 */
	public static final int TraceEnd       = 0x64;
    	protected static final int BOBEvent            = 0x65;
	protected static final int EOBEvent            = 0x66;
	protected static final int ArgValueEvent       = 0x67;
	protected static final int FieldValueAtEnterEvent = 0x68;
	protected static final int ReturnValueEvent    = 0x69;
	protected static final int PropertyValueEvent  = 0x6a;
	protected static final int FieldValueAtExitEvent = 0x6b;
	protected static final int RetractedEvent      = 0x6c;

	protected static final int EndReportEvent      = 0xa0;
	protected static final int MonitorContention   = 0xa1;
	protected static final int EndOfFile           = 0xff;
	
	protected Thread _worker;
	protected String _name;
	protected boolean _running;
	protected boolean _step;
	protected boolean _done;
	protected String _tracefile;
	protected boolean _tracefileopened;
	/**
	 * Packets read so far, returned by currentEvent and reported in the END progress event.
	 */
	protected int _nrpackets;
	protected int _nbEvents;
	
	protected int _numValueEvents = 0;   // number of ValueEvents in the file/stream
	/**
	 * Per-kind value-event counts; a nonzero count makes the matching traceHas...ValueEvents
	 * method return true.
	 */
	protected int _nr_arg_packets                = 0;
	protected int _nr_field_packets              = 0;
	protected int _nr_property_packets        = 0;
	protected int _nr_return_packets         = 0;
        
        /**
         * These bounds are static, so all transceivers in the JVM share them. _minTime starts at
         * Long.MAX_VALUE and _maxTime at 0, so any real timestamp compared against them replaces
         * them.
         */
        static long _previousMinTime;
        static long _minTime = Long.MAX_VALUE;
        static long _previousMaxTime;
        static long _maxTime = 0;

    boolean _noProcess = false;

	/**
	 * Spawns the worker and polls getSteadyState with 1 ms waits until the worker has parked, so
	 * construction returns with loading idle and ready for start() or step(). The timed wait
	 * covers a notify that fires before this thread begins waiting.
	 */
	public Transceiver (String name) {
		_name = name;
		_running = false;
		_done = false;
		_worker = new Thread (this, "Transceiver");
		_worker.start ();

        while (!getSteadyState()) {
            try {
                synchronized (_waitForStop) {
                    if (!getSteadyState()) {
                        _waitForStop.wait (1); // let _worker run until it reaches steady state.
                    }
                }
            }
            catch (InterruptedException ex) {
            }
        }	    
	}

	public void analyze () {
	}

	void cleanupAfterLoadCompletion() {
	}

	public int currentEvent () {
		return _nrpackets;
	}

	public boolean done () {
		return _done;
	}
	
	public String getComponentName() {
		return "torrerio.trace.Transceiver";
	}

    protected boolean getNoProcess () {
        return _noProcess;
    }
	
	/**
	 * Example: Linux_x86 is 0x2c, and 0x2c / 0x0b = 4 selects "Linux/x86".
	 */
	public String getPlatformType() {
	    return _platformTypeStrings[_platformType / 0x0b];
	}

	public boolean is_JVMPI_trace () {
	    return false;
	}
	
	public int maxEvents () {
		return _nbEvents;
	}

	public abstract boolean printControlStream (String fileName);
	
	public abstract boolean printLog (String fileName);

	/**
	 * Reads and processes one packet. Returning false ends the load, and run() also ends it on any
	 * exception.
	 */
	protected abstract boolean readPacket () throws Exception;

	/**
	 * Worker loop. Any Throwable, including a corrupt packet, ends the load but keeps what was
	 * read; a stack trace is printed only when the TORRERIO_DEBUG system property is set.
	 */
	public void run () {
        // Cleared first so that no waiter sees steady state before the worker reaches its first
        // idle point.
        setSteadyState (false);
		while (!_done) {
			try {
				if (_running) {
					// Assigned from each packet's result, so the loop stops right after the packet
					// that reports the end.
					_done = !readPacket ();
				} else if (_step) {
					_done = !readPacket ();
					// A step reads exactly one packet; clearing _step makes the next pass park
					// again.
					_step = false;
				} else {
		            synchronized (_waitForStop) {
                        // Signalled under _waitForStop, the monitor the constructor and stop()
                        // wait on, so they wake once the worker is idle.
                        setSteadyState (true);
		                _waitForStop.notify();
		            }
		            // Waits for start() or step(), unless one came since the flags were read; an
		            // interrupt just waits again.
		            do {
		                try {
				            synchronized (_waitToBegin) {
			                    if (!_running && !_step) _waitToBegin.wait ();
                                // Cleared before reading resumes, so a later stop() waits for the
                                // next idle point.
                                setSteadyState (false);
			                    break;
				            }
				        }
				        catch (InterruptedException ex) {
				        }
		            } while (true);
				}
			}
			catch (Throwable ex) {
			    System.err.println ("Warning: the trace event source died, " +
			                          "or the trace itself was corrupt.");
			    System.err.println ("         (but what has been loaded " +
			                          "so far should be valid)");
			    System.err.println ("Died with this error: " + ex);
			    if (System.getProperty ("TORRERIO_DEBUG") != null) {
			        ex.printStackTrace ();
			    }
			    _done = true;
			}
		}
        // notifyAll wakes every thread blocked in stop(), because the worker will never park
        // again.
        synchronized (_waitForStop) {
            setSteadyState (true);
            _waitForStop.notifyAll ();
        }
		new TraceProgressEvent (TraceProgressEvent.END, _nrpackets).deliver ();
		cleanupAfterLoadCompletion();
	}

	public static long maxTime () {
		return _maxTime;
	}

	public static long minTime () {
		return _minTime;
	}

	public boolean running () {
		return _running;
	}

    public void setNoProcess (boolean noProcess) {
        _noProcess = noProcess;
    }

    /**
     * These accessors lock this object, a different monitor from _waitForStop and _waitToBegin.
     */
    synchronized void setSteadyState (boolean steady) {
        _transceiverSteadyState = steady;
    }	    

    synchronized boolean getSteadyState () {
        return _transceiverSteadyState;
    }

	/**
	 * The flags are set before the notify, so a worker checking them under _waitToBegin either
	 * sees them or is already waiting and gets woken.
	 */
	public void start () {
		_running = true;
		_step = false;
		synchronized (_waitToBegin) {
            _waitToBegin.notify ();
		}
	}

	/**
	 * Requests one packet; clearing _running makes the worker park again after reading it.
	 */
	public void step () {
		_running = false;
		_step = true;
		synchronized (_waitToBegin) {
            _waitToBegin.notify ();
		}
	}

	/**
	 * Clears the flags, then blocks until the worker parks or finishes. The worker completes its
	 * current readPacket first, and a worker that is already parked makes this return immediately.
	 */
	public void stop () {
        stopAsync ();
        while (!getSteadyState()) {
            synchronized (_waitForStop) {
                try {
                    if (!getSteadyState()) {
                        _waitForStop.wait (); // let _worker run until it reaches steady state.
                    }
                }
                catch (InterruptedException ex) {
                }
            }
        }
	}

	/**
	 * Only clears the flags. The worker stops after its current packet, and the caller does not
	 * wait.
	 */
	public void stopAsync () {
		_running = false;
		_step = false;
	}

    // Trace version supports burst chaining
    public abstract boolean traceVersionSupportsBurstChaining ();

    public abstract boolean traceVersionSupportsRealTimestamps ();

    public abstract long traceVersionConvertToNanoseconds (long timestamp);

	/**
	 * These checks reflect packets counted so far; before any are counted they return false.
	 */
	public boolean traceHasArgValueEvents () {
		if (_nr_arg_packets > 0) {
		    return true;
		}
		return false;
	}

	public boolean traceHasFieldValueEvents () {
		if (_nr_field_packets > 0) {
		    return true;
		}
		return false;
	}

	public boolean traceHasReturnValueEvents () {
		if (_nr_return_packets > 0) {
		    return true;
		}
		return false;
	}

	public boolean traceHasValueEvents () {
		if ( _numValueEvents > 0 ) {
		    return true;
		}
		return false;
	}
}
