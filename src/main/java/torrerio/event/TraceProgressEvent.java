package torrerio.event;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.util.MyInteger;
import torrerio.util.Registrar;

/**
 * Progress notice from trace loading. It is delivered synchronously to registered handlers and to
 * threads waiting through waitFor or waitForAsync.
 */
public class TraceProgressEvent implements torrerio.event.Event {

	// event types
	public static final int OPEN = 0;
	public static final int START = 1;
	public static final int STOP = 2;
	public static final int CURRENT = 3;
	public static final int END = 4;
	public static final int EOB = 5;
	public static final int CORRUPTED = 6;
	// constants for burst sampling
	public static final int SAMPLE_MODE_ENTER = 7;
	public static final int SAMPLE_LOADING = 8;
	public static final int SAMPLE_WAITING = 9;
	public static final int SAMPLE_MODE_EXIT = 10;
	public static final int PENDING_OPEN = 11;
	public static final int END_OF_REPORT = 12;

	/**
	 * Pending one-shot Waiter requests. Created on the first waitForAsync call, so null means no
	 * wait has been requested yet.
	 */
	static Vector _waiters = null;
	/** indexed by event type */
	static final String[] _eventtypeStrings = {
		"Trace file opened",
		"Start loading the first time",
		"Suspend loading",
		"Periodic progress while loading",
		"Completed loading",
		"End of burst",
		"Corrupted trace",
		// burst sampling constants
		"Start burst sampling",
		"Loading events from one burst (while sampling)",
		"Waiting for next burst to start (while sampling)",
		"End burst sampling",
		"Pending trace open",
		"End of report"
	};

	private int _eventtype;						// one of the defined constants
	private int _eventnumber;
	/**
	 * Stays zero unless the three-argument constructor supplies a tick count.
	 */
	private long _ticks;

	private static Vector  _registry;


	public TraceProgressEvent(int eventType) {
		this(eventType, 0);
	}
	public TraceProgressEvent(int eventType, int eventNumber) {
		_eventtype = eventType;
		_eventnumber = eventNumber;
		_ticks = 0;
	}
	public TraceProgressEvent(int eventType, int eventNumber, long ticks) {
		this(eventType,eventNumber);
		_ticks = ticks;
	}

	public void deliver() {
		deliver(this);
    }
	/**
	 * Waiters are served before handlers, so a thread parked on this type is released even if a
	 * handler blocks or throws.
	 */
	public static void deliver(TraceProgressEvent e) {
		// first wake up and remove every waiter for this event type
		if (_waiters != null) {
			boolean doitAgain = true;
			// Each match is removed from the Vector being enumerated, so the scan breaks and
			// restarts from the front. Every matching waiter is woken and dropped before any
			// handler runs.
			while (doitAgain) {
				doitAgain = false;
				Enumeration enumeration = _waiters.elements();
				while(enumeration.hasMoreElements()) {
					Waiter waiter = (Waiter)(enumeration.nextElement());
					if (waiter.waitingFor(e.eventType())) {
						waiter.wakeUp();
						_waiters.removeElement(waiter);
						doitAgain = true;
						break;
					}
				}
			}
		}
		// now, deliver events to all who are registered for it
		if (_registry != null) {
			int i;
			// Handlers run in Vector order on the delivering thread, and each is asked
			// interestedIn first.
			for (i = 0; i < _registry.size(); i++) {
				TraceProgressHandler h;
				h = (TraceProgressHandler)(_registry.elementAt(i));
				if (h.interestedIn(e)) {
					h.handle(e);
				}
			}
		}

	}
	
	public int eventNumber() { return _eventnumber; }
	public int eventType() { return _eventtype; }

	public static String eventTypeToString(int eventType) {
		// The argument must be a valid index into _eventtypeStrings.
		return _eventtypeStrings[eventType];
	}

	public static void register(TraceProgressHandler h) {
		// _registry starts null and takes whatever Registrar.register returns.
		_registry = Registrar.register(h, _registry);
	}

	public static boolean registered(TraceProgressHandler h) {
		return Registrar.registered(h, _registry);
	}

	public static Object registrant(Class c) {
		return Registrar.registrant(c, _registry);
	}

	public long tickNumber() { return _ticks; }

	public String toString() {
		return "trace progress event: "+eventTypeToString(_eventtype)+" "+Integer.toString(_eventnumber);
	}

	public static void unregister(TraceProgressHandler h) {
		Registrar.unregister(h, _registry);
	}

	//----------------------------------------------------------------------
	//  Waiter class--a condition variable for thread synchronization
	//----------------------------------------------------------------------
	static final class Waiter {

		/**
		 * A pending wait holds the monitor to notify, an optional flag and the single event type
		 * that triggers it.
		 */
		final Object					_condVar;
		//optional arg: set to 1 when woken up
		final MyInteger 			_gotIt;
		final int					_eventTypeToWaitFor;


		Waiter(Object condVar, int eventTypeToWaitFor) {
			this(condVar, null, eventTypeToWaitFor);
		}
		Waiter(Object condVar, MyInteger gotIt, int eventTypeToWaitFor) {
			_condVar = condVar;
			_gotIt = gotIt;
			_eventTypeToWaitFor = eventTypeToWaitFor;
		}

		public boolean waitingFor(int eventType) {
			if (eventType == _eventTypeToWaitFor) {
				return true;
			} else {
				return false;
			}
		}
		/** wake up the threads waiting on the condition variable **/
		public void wakeUp() {
			// The flag is set before notifyAll, so a thread woken on _condVar can already read 1
			// from it.
			if (_gotIt != null) {
				_gotIt.setValue(1);
			}
			synchronized(_condVar) {
				_condVar.notifyAll();
			}
		}
	}

	//----------------------------------------------------------------------

	public static void waitFor(int eventTypeToWaitFor) throws InterruptedException {
		// Each call gets a fresh private monitor, so only this caller is woken, on the next
		// delivery of the given type.
		Object condVar = new Object();
		// now put ourselves to sleep, to be wokened when the desired
		// event happens. A form a synchronous messaging.
		synchronized(condVar) {
			waitForAsync(condVar, eventTypeToWaitFor);
			condVar.wait();
		}
	}
	/** non blocking version: queues a request to notify condVar
	 * when the given event type is delivered
	 * **/
	public static void waitForAsync(
		Object condVar, int eventTypeToWaitFor) {
		waitForAsync(condVar, null, eventTypeToWaitFor);
	}
	/**
	 * The request is one-shot: the next matching delivery notifies condVar, sets gotIt to 1 when
	 * given, and drops the request.
	 */
	public static void waitForAsync(
		Object condVar, MyInteger gotIt, int eventTypeToWaitFor) {
		// create and queue this request, remember to wake us up when
		// the specified event type is delivered
		if (_waiters == null) {
			_waiters = new Vector();
		}
		Waiter waiter = new Waiter(condVar, gotIt, eventTypeToWaitFor);
		_waiters.addElement(waiter);
	}
	//------------------------------------------------------------------

}
