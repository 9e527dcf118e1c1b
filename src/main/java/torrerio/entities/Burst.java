/*
 * Keeps a global, ordered record of trace bursts in static state. startBurst builds a burst, and
 * the constructor appends it to _allBursts and links it after the burst that was current.
 * startBurst then makes it current, and endCurrentBurst records its end event and time and takes a
 * snapshot of the known threads. A shared FutureBurst stands for the time after the recorded
 * bursts, and an unfinished burst takes its end time from it. Callers accumulate per-slice CPU
 * time, time on stack and call counts during traversals bracketed by traversalEnter and
 * traversalExit. Static helpers work out an invocation's dead time outside bursts and the start
 * and end times with tracing overhead compensated.
 */
package torrerio.entities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import torrerio.data.BurstDataAdapter;
import torrerio.data.DataAdapter;
import torrerio.data.Slice;
import torrerio.filters.BooleanFilterProperty;
import torrerio.filters.Filter;
import torrerio.filters.LiveValueFilter;
import torrerio.filters.LiveValueFilterSet;
import torrerio.main.Torrerio;
import torrerio.models.TreeModel;
import torrerio.tree.Invocation;
import torrerio.tree.StdInvocation;
import torrerio.util.MyLong;

/**
 * A burst of traced events, delimited by a begin and an end event.
 */
public class Burst extends JElement {
    /**
     * Every burst built by the public constructor, in creation order; the future burst is left out
     * because its constructor does not call rememberMe.
     */
    static final Vector _allBursts = new Vector();
    /**
     * Built through the protected constructor, so it has id -1, start 0 and no filter snapshot.
     */
    static final Burst _futureBurst = new FutureBurst();
    /**
     * Next id handed out by getNextBurstNumber; starting at 1 keeps real ids apart from the future
     * burst's -1.
     */
    static int _burstNumber = 1;

    /**
     * Set by startBurst; it stays null until the first burst starts.
     */
    static Burst _current = null;

    /**
     * Stays -1 until the first burst is built; after that it holds the smallest start time passed
     * to the constructor (setStartTime does not update it).
     */
    static long _earliestStart = -1;

    /**
     * startBurst resets this to -1 and endBurst raises it, so it holds a value only while the
     * newest burst has ended.
     */
    static long _latestEnd = -1;

    /**
     * Clone of the live configuration's active filters taken at creation, so later filter changes
     * do not affect this burst; null for the future burst.
     */
    final LiveValueFilterSet _filtersApplied;

    /**
     * Earliest-starting invocation that has matched a trigger filter in isATrigger.
     */
    Invocation _triggeringInvocation;

    boolean _thisBurstHasBeenCompensated = false;
    /**
     * Once this is set, incrTracingOverhead ignores further invocations.
     */
    boolean getHasBeenCompensated() {return _thisBurstHasBeenCompensated;}
    public void setHasBeenCompensated() {
        _thisBurstHasBeenCompensated = true;
    }

    /**
     * Maps each thread to a MyLong holding the running overhead total for that thread.
     */
    final Hashtable _totalOverheadInThisBurstPerThread = new Hashtable();
    /**
     * Adds the invocation's own overhead plus the blamed JVM overhead for each child to its
     * thread's total. For example, overhead 10 with 3 children and a blamed overhead of 2 adds 16.
     * Invocations that span more than one burst are skipped.
     */
    public void incrTracingOverhead(StdInvocation inv) {
        if (getHasBeenCompensated())
            return;
        if (inv.originatingBurst() != inv.terminatingBurst())
            return;
        MyLong overheadSoFar = (MyLong) _totalOverheadInThisBurstPerThread.get(inv.thread());
        if (overheadSoFar == null) {
            overheadSoFar = new MyLong(0L);
            _totalOverheadInThisBurstPerThread.put(inv.thread(), overheadSoFar);
        }
        overheadSoFar.incr(inv.getMyTracingOverhead() + (inv.numberOfChildren() * Slice.getInvokerBlamedJVMOverhead()));
    }
    /**
     * Takes the largest per-thread total, not the sum: threads at 30 and 50 give 50. It returns 0
     * when nothing has been recorded.
     */
    public long getMyTracingOverhead() {
        long result = 0;
        Enumeration e = _totalOverheadInThisBurstPerThread.elements();
        while (e.hasMoreElements()) {
            long thisThreads = ((MyLong) e.nextElement()).longValue();
            if (thisThreads > result) {
                result = thisThreads;
            }
        }
        return result;
    }
    /**
     * Sums the overhead of the bursts that come before this one in _allBursts. A burst that is not
     * in the list, such as the future burst, prints a message and gets the total of all bursts.
     */
    public long getTracingOverheadUpTillThisBurst() {
        long runningOverhead = 0;
        Enumeration e = all();
        while (e.hasMoreElements()) {
            Burst b = (Burst) e.nextElement();
            if (b == this)
                return runningOverhead;
            runningOverhead += b.getMyTracingOverhead();
        }
        System.err.println("DOH!");
        return runningOverhead;
    }

    /**
     * Filled by rememberKnownThreads when the burst ends.
     */
    final Vector _knownThreads = new Vector();

    final int _firstEventNumber;
    long _startTime;
    final Burst _previousBurst;
    Burst _nextBurst;

    boolean _isBuggyCase = false;

    boolean _hasAssignedName = false;
    String _burstName;

    /**
     * Both end fields stay -1 until endBurst runs.
     */
    int _lastEventNumber = -1;
    long _endTime = -1;

    /**
     * Indexed by slice id; initializeComputedAttributes sizes these arrays to Slice.MAX_SLICES.
     */
    long[] _cpuTimePerSlice;
    long[] _timeOnStackPerSlice;
    int[] _numCallsPerSlice;

    /**
     * Depth of nested traversalEnter calls; incrTimeOnStack adds time only at depth 1.
     */
    int _activeCount;

    /**
     * Yields every burst of the wrapped enumeration, then the future burst exactly once.
     */
    static class BurstEnumerator implements Enumeration {
	final Enumeration _bursts;
	boolean _enumeratedFutureBurst = false;

	BurstEnumerator(Enumeration bursts) {
	    _bursts = bursts;
	}

	public boolean hasMoreElements() {
	    if (
		    (!_bursts.hasMoreElements())
		    && (_enumeratedFutureBurst)
	    ) {
		return false;
	    } else {
		return true;
	    }
	}

	/**
	 * The future burst comes only after the wrapped enumeration is exhausted; a third kind of call
	 * throws.
	 */
	public Object nextElement() throws NoSuchElementException {
	    if (_bursts.hasMoreElements()) {
		return _bursts.nextElement();
	    } else if (!_enumeratedFutureBurst) {
		_enumeratedFutureBurst = true;
		return Burst.someFutureBurst();
	    } else {
		throw new NoSuchElementException();
	    }
	}
    }

    /**
     * Used by FutureBurst to build a burst that is never added to the list: id -1, start 0, no
     * previous burst and no filter snapshot.
     */
    protected Burst() {
	super(-1);
	_firstEventNumber = 0;
	_startTime = 0;
	_previousBurst = null;
        _filtersApplied = null;
        initializeComputedAttributes();
    }

    /**
     * Takes the next id, lowers _earliestStart if needed, links itself after the current burst,
     * clones the active filters and appends itself to _allBursts. It does not make itself current;
     * startBurst does that.
     */
    public Burst(int pEventNumber, long time) {
	super(getNextBurstNumber());

	_firstEventNumber = pEventNumber;
	_startTime = time;

	if (_earliestStart == -1)
	    _earliestStart = _startTime;
	else
	    _earliestStart = Math.min(_earliestStart, _startTime);
	
	// This runs before startBurst replaces _current, so the burst read here is the one that was
	// current before this one.
	_previousBurst = Burst.current();
	if (_previousBurst != null)
	    _previousBurst._nextBurst = this;

        _filtersApplied = (LiveValueFilterSet) Torrerio.getLiveConfiguration().getActiveFilters().clone();

	rememberMe();
        initializeComputedAttributes();
    }

    /**
     * Keeps only the threads from JThread.all() that have at least one call counted in this burst.
     */
    public Enumeration activeThreads() {
        Vector v = new Vector();
        Enumeration e = JThread.all();
        while (e.hasMoreElements()) {
            JThread thread = (JThread) e.nextElement();
            if (thread.getNumberOfCallsInBurst(this) <= 0)
                continue;
            v.addElement(thread);
        }
        return v.elements();
    }

    public DataAdapter adapter() {
	return BurstDataAdapter.type();
    }

    /**
     * Time the invocation ran past its terminating burst, with TreeModel.latest() standing in for
     * an invocation that has not ended. Ending at 120 when that burst ended at 100 gives 20. An
     * invocation that ends inside its burst gives 0. One that ends before its terminating burst
     * starts gives the time since the previous burst ended.
     */
    public static long afterBurstDeadTime(Invocation inv) {
	long endTime = (inv.end() != -1) ? inv.end() : TreeModel.latest();
	if (endTime > inv.terminatingBurst().getEndTime())
	    return endTime - inv.terminatingBurst().getEndTime();
	else if (inv.terminatingBurst() == inv.originatingBurst())
	    return 0;
	else if (endTime < inv.terminatingBurst().getStartTime())
	    return (endTime-inv.terminatingBurst().getPreviousBurst().getEndTime());
	else
	    return 0;
    }

    public static Enumeration all() {
	return _allBursts.elements();
    }

    /**
     * Returns an Enumeration of all bursts, followed by the future burst.
     */
    public static Enumeration allBursts() {
	return new BurstEnumerator(Burst.all());
    }

    public static Vector allVector() {
	return _allBursts;
    }

    /**
     * Gap before the originating burst, less 1 and clamped at 0: a start at 40 with the burst
     * starting at 50 gives 9.
     */
    public static long beforeBurstDeadTime(Invocation inv) {
	return Math.max(0,
		(inv.originatingBurst().getStartTime()
		 - inv.start()
		 - 1));
    }
    
    /**
     * Linear scan that returns the first burst whose inclusive start-to-end range holds the time,
     * or null. An unfinished burst uses the future burst's end time.
     */
    public static Burst containingBurst(long time) {
	Enumeration e = all();
	while (e.hasMoreElements()) {
	    Burst burst = (Burst)e.nextElement();
	    if (
		    (burst.getStartTime() <= time)
		    &&
		    (burst.getEndTime() >= time)
		) {
		return burst;
	    }
	}
	return null;
    }

    /**
     * Returns the current burst.
     */
    public static Burst current() {
	return _current;
    }

    public static long deadTime(Invocation inv) {
	long between = Burst.interBurstDeadTime(inv.originatingBurst(),
		inv.terminatingBurst());
	long before = Burst.beforeBurstDeadTime(inv);
	long after = Burst.afterBurstDeadTime(inv);
	return before + between + after;
    }

    public static long earliestBurstStart() {
	if (numBurstsSoFar() > 0)
	    return _earliestStart;
	else
	    return 0;
    }

    /**
     * The thread snapshot records every thread known at the time the burst ends.
     */
    void endBurst(int pEventNumber, long time) {
	_lastEventNumber = pEventNumber;
	_endTime = time;
	rememberKnownThreads();
	if (_latestEnd == -1)
	    _latestEnd = _endTime;
	else
	    _latestEnd = Math.max(_latestEnd, _endTime);
    }

    public static void endCurrentBurst(int pEventNumber, long time) {
        if (Burst.current() != null) {
            Burst.current().endBurst(pEventNumber, time);
        } else {
            System.err.println("EOB received before BOB, please fix");
        }
    }

    /**
     * Needs at least one burst, since the first element is read without a check. Going upwards, it
     * finds the burst that ended most recently at or before the time; going downwards, the first
     * burst starting at or after it. A negative distance is replaced by any non-negative one. With
     * bursts ending at 10 and 30, an upward search at 35 compares 25 with 5 and picks the second.
     */
    public static Burst findNearestBurst(long time, boolean upwards) {
	Enumeration e = all();
	Burst nearest = (Burst)e.nextElement();
	long distance = upwards ? (time - nearest.getEndTime()) : (nearest.getStartTime() - time);
	while (e.hasMoreElements()) {
	    Burst burst = (Burst)e.nextElement();
	    long myDistance = upwards ? (time - burst.getEndTime()) : (burst.getStartTime() - time);
	    if (
		    (myDistance >= 0)
		    &&
		    (
			(distance < 0)
			||
			(myDistance < distance)
		    )
		) {
		nearest = burst;
		distance = myDistance;
	    }
	}
	return nearest;
    }

    public long getCpuTimeInSlice(Slice slice) {
        return _cpuTimePerSlice[slice.id()];
    }

    /**
     * Moves the end earlier by the overhead of all earlier bursts plus this burst's own.
     */
    public long getEndTimeWithOverheadCompensation() {
        return getEndTime() - getTracingOverheadUpTillThisBurst() - getMyTracingOverhead();
    }

    /**
     * An unfinished burst reports the future burst's end, which is latestBurstEnd().
     */
    public long getEndTime() {
        if (_endTime == -1)
            return someFutureBurst().getEndTime();
        else
            return _endTime;
    }

    public int getId() {
	return _oid;
    }

    public String getName() {
        if (hasAssignedName()) {
            return _burstName;
        } else {
            return "not named";
        }
    }

    public Burst getNextBurst() {
	return _nextBurst;
    }

    /**
     * Synchronized so that bursts built concurrently get distinct ids; the post-increment returns
     * the current value before advancing it.
     */
    static synchronized int getNextBurstNumber() {
	return _burstNumber++;
    }

    public int getNumInvocationsInSlice(Slice slice) {
        return _numCallsPerSlice[slice.id()];
    }

    public Burst getPreviousBurst() {
	return _previousBurst;
    }

    public long getStartTimeWithOverheadCompensation() {
        return getStartTime() - getTracingOverheadUpTillThisBurst();
    }

    public long getStartTime() {
	return _startTime;
    }

    public long getTimeOnStackInSlice(Slice slice) {
        return _timeOnStackPerSlice[slice.id()];
    }

    private boolean hasAssignedName() {
        return _hasAssignedName;
    }

    /**
     * The slice number is used directly as an array index, so a value outside 0 to MAX_SLICES-1
     * throws.
     */
    public void incrCalls(int i, int slice) {
        _numCallsPerSlice[slice] += i;
    }

    public void incrCpuTime(long delta, int slice) {
        _cpuTimePerSlice[slice] += delta;
    }

    public void incrTimeOnStack(long delta, int slice) {
        // Counting only at depth 1 keeps nested re-entries from adding the same time twice.
        if (_activeCount == 1)
            _timeOnStackPerSlice[slice] += delta;
    }

    /**
     * Both constructors call this, so every burst starts with zeroed per-slice arrays of the same
     * size.
     */
    protected void initializeComputedAttributes() {
        _activeCount = 0;
        _cpuTimePerSlice = new long[Slice.MAX_SLICES];
        _timeOnStackPerSlice = new long[Slice.MAX_SLICES];
        _numCallsPerSlice = new int[Slice.MAX_SLICES];
    }

    /**
     * Recursively follows _nextBurst from burstOne until it reaches burstTwo, adding each gap of
     * next start minus end minus 1. A burst ending at 100 followed by one starting at 110 adds 9.
     * burstTwo must come after burstOne in the chain.
     */
    public static long interBurstDeadTime(Burst burstOne, Burst burstTwo) {
	if (burstOne == burstTwo)
	    return 0;
	if (burstTwo == Burst.someFutureBurst()) {
	    // the algorithm below could make this infinite loop
	    // otherwise...
	    return Burst.interBurstDeadTime(burstOne, Burst.current());
	}
	Burst next = burstOne.getNextBurst();
	long toNext = next.getStartTime() - burstOne.getEndTime() - 1;
	return (
		toNext
		+
		Burst.interBurstDeadTime(next, burstTwo)
	    );
    }

    /**
     * Returns false when there is no filter snapshot or no filter carries the trigger property.
     * Otherwise it builds a template from the invocation's class and method names and asks for the
     * first matching filter. On a match it also records the invocation as the trigger if it
     * started earliest.
     */
    public boolean isATrigger(Invocation inv) {
        if (_filtersApplied == null) {
            return false;
        }
        if (_filtersApplied.numFiltersWithProperty(LiveValueFilter.getTriggerProperty()) == 0) {
            return false;
        }
	BooleanFilterProperty prop = LiveValueFilter.getTriggerProperty();
	LiveValueFilter template = new LiveValueFilter();
	template.setClassName(inv.message().implementor().name());
	template.setMethodName(inv.message().name());
        Filter appliedFilter = _filtersApplied.findFirstApplicableFilter(template, prop);
        if (appliedFilter != null) {
	    if (
		    (_triggeringInvocation == null)
		    ||
		    (inv.start() < _triggeringInvocation.start())
	    ) {
		_triggeringInvocation = inv;
	    }
            return true;
        }
        return false;
    }

    public static boolean isATriggerInAnyBurst(Invocation inv) {
	Enumeration e = all();
	while (e.hasMoreElements()) {
	    Burst burst = (Burst) e.nextElement();
	    if (burst.isATrigger(inv))
		return true;
	}
	return false;
    }

    public boolean isBuggyCase() {
        return _isBuggyCase;
    }

    /**
     * Calls isATrigger first, which may update _triggeringInvocation before the identity check.
     */
    public boolean isTriggeringInvocation(Invocation inv) {
        if (
		isATrigger(inv)
		&&
		(inv == _triggeringInvocation)
	    ) {
            return true;
        }
        return false;
    }

    public Enumeration knownThreads() {
	return _knownThreads.elements();
    }

    /**
     * Falls back to TreeModel.latest() until endBurst runs after the latest startBurst.
     */
    public static long latestBurstEnd() {
	if (_latestEnd == -1)
	    return TreeModel.latest();
	else
	    return _latestEnd;
    }

    public void markBuggy() {
        setBuggy(true);
    }

    public int eventDuration() {
	// Counts only the events strictly between the begin and end events: numbers 10 and 15 give 4.
	return _lastEventNumber - _firstEventNumber - 1;
    }

    public long timeDuration() {
	return getEndTime() - getStartTime();
    }

    public static int numBurstsSoFar() {
	return _allBursts.size();
    }

    /**
     * Appends every thread that JThread.all() knows at this moment, then trims the vector's spare
     * capacity.
     */
    void rememberKnownThreads() {
	Enumeration threads = JThread.all();
	while (threads.hasMoreElements()) {
	    _knownThreads.addElement(threads.nextElement());
	}
	_knownThreads.trimToSize();
    }
    
    protected void rememberMe() {
	_allBursts.addElement(this);
    }

    public void reset(Slice slice) {
        int id = slice.id();
        _cpuTimePerSlice[id] = 0;
        _timeOnStackPerSlice[id] = 0;
        _numCallsPerSlice[id] = 0;
    }

    public void setBuggy(boolean isBuggyCase) {
        _isBuggyCase = isBuggyCase;
    }

    /**
     * Sets a name for this burst.
     *
     * @param name A human-readable name for this burst.
     */
    public void setName(String name) {
        _hasAssignedName = true;
        _burstName = name;
    }

    public void setStartTime(long time) {
	_startTime = time;
    }

    public final static Burst someFutureBurst() {
        return _futureBurst;
    }

    /**
     * Starts a new burst and makes it the current one.
     *
     * @param pEventNumber
     * @param time
     */
    public static void startBurst(int pEventNumber, long time) {
	// The constructor reads the old _current as the previous burst before this assignment replaces
	// it; resetting _latestEnd makes latestBurstEnd use TreeModel.latest() until this burst ends.
	_current =  new Burst(pEventNumber,time);
	_latestEnd = -1;
    }

    public String toString() {
	if (hasAssignedName()) {
	    return getName();
	} else {
	    return Integer.toString(_oid);
	}
    }

    public void traversalEnter() {
        ++_activeCount;
    }

    public void traversalExit() {
        // The count is held at 0 and a warning is printed, so an unmatched exit cannot drive it
        // negative.
        if (--_activeCount < 0) {
            _activeCount = 0;
            System.err.println("Warning: internal Torrerio error.  _activeCount < 0  for " + this);
        }
    }

    /**
     * Sets the current burst's startTime, if there is a current burst.
     *
     * @param ticks
     */
    public static void setCurrentStartTime(long ticks) {
        if (Burst.current() != null) {
            Burst.current().setStartTime(ticks);
        }
    }

    /**
     * Updates the current burst's startTime if {@code ticks} is before
     * current startTime.
     *
     * @param ticks
     */
    public static void updateCurrentStartTime(long ticks) {
        if (Burst.current() != null) {
            // Moves the start only earlier, never later.
            if (ticks < Burst.current().getStartTime()) {
                Burst.current().setStartTime(ticks);
            }
        }
    }
}
