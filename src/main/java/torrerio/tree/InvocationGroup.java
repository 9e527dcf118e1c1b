package torrerio.tree;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.DataTable;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.InvocationGroupDataAdapter;
import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.entities.JMessage;
import torrerio.entities.JThread;

/**
 * An <code>InvocationGroup</code> is a set of invocations culled from the
 * invocation tree for some aesthetic or logical reason, such as having the
 * same method name (<i>eg</i>, <code>getData</code>), having the same
 * associated <code>Value</code> object (<i>eg</i>,
 * <code>torrerio.value.Int.ints[5]</code>), and so forth.
 */
public class InvocationGroup implements Data {

	/**
	 * Creates an <InvocationGroup> by adding each <Invocation> from the
	 * specified DataSet to this group.
	 */
	public InvocationGroup(DataSet invocations) {
		// A null discriminant makes setName derive the name from the members' messages.
		this((Data)null);
		for (int i = 0, n = invocations.getRowCount(); i < n; i++) {
			// Every row must be a StdInvocation, or the cast throws ClassCastException.
			addInvocation((StdInvocation)invocations.getObject(i));
		}
		setDepth(0);
	}

	public InvocationGroup(Data discriminant) {
		_discriminant = discriminant;
		_nonoverlapping = false;
		_invocations = new Vector();
		_nonoverlappingInvocations = null;
		// One cached total per slice id, null until computed. Slice ids must be below
		// Slice.MAX_SLICES.
		_timeOnStackContribution = new Long[Slice.MAX_SLICES];
	}

	public DataAdapter adapter() {
		return InvocationGroupDataAdapter.type();
	}

	/**
	 * Adds the specified invocation to this group.
	 */
	public void addInvocation(StdInvocation inv) {
		// This does not update the cached names, the nonoverlapping set or the per-slice totals.
		// See reset.
		_invocations.addElement(inv);
	}

	/**
	 * Compute the first-in-tree invocations only which are
	 * contributing to the overall time on stack of this
	 * InvocationGroup.  This must only be done if the invocations
	 * in the group overlap on a single (multi-) thread.  It will
	 * skip invocations which overlap another on the same thread.
	 */
	protected void computeNonoverlappingInvocations() {
		// create a table containing all the invocations for this group
		DataSet dataSet =
			new DataSet(InvocationDataAdapter.type(), _invocations);
		DataTable table = new DataTable(InvocationDataAdapter.type());
		table.setDataSet(dataSet);

		// sort them by their thread and start time
		table.insertColumn(0, InvocationDataAdapter.THREAD, null, false, false);
		table.insertColumn(1, InvocationDataAdapter.STARTTIME, null, false, false);
		int[] sortKeys = { 0, 1 };
		// Ascending order on both keys places each thread's invocations together in start order,
		// which the single pass below relies on.
		table.sortByColumns(sortKeys, true);

		// iterate through the table and select the first-in-tree for
		// each node
		_nonoverlappingInvocations = new Vector();
		int numInvocations = table.getRowCount();
		JThread lastThread = null;
		// Starting at Long.MIN_VALUE means any start lies after it.
		long lastEndTime = Long.MIN_VALUE;

		for (int i=0; i<numInvocations; i++) {
			StdInvocation inv = (StdInvocation)table.getObject(i);
			JThread thread = inv.thread();

			long start = inv.start();
			// An invocation is kept if it is on a new thread or starts at or after the end of the
			// last kept one. One starting before that end lies inside it and is skipped, so its
			// time is not counted twice. Example: after keeping [10,50], [20,30] is skipped and
			// [50,70], its neighbour, is kept.
			if (thread!=lastThread || start>=lastEndTime) {
				_nonoverlappingInvocations.addElement(inv);
				// Only kept invocations set the end, so a skipped one never widens the window.
				lastEndTime = inv.end();
				lastThread = thread;
			}
		}
	}

	/**
	 * Returns true if invocation <code>inv</code> is a member of this
	 * group; otherwise, returns false.
	 */
	public boolean contains(StdInvocation inv) {
		return _invocations.contains(inv);
	}

	public int depth() {
		return _depth;
	}

	public Data discriminant() {
		return _discriminant;
	}

	public String fullname() {
		if ( _fullname == null ) {
			setName();
		}
		return _fullname;
	}

	/**
	 * Returns an enumeration of the immediate invocations in this group.
	 */
	public Enumeration invocations() {
		return _invocations.elements();
	}

	/**
	 * Returns an enumeration of the invocations in the stack trace of
	 * some call tree node.
	 * @see #setDepth(int depth)
	 */
	public Enumeration invocationsRepresentedByGroup() {
		// Each element is the ancestor _depth levels above a member, or the member itself at depth
		// 0. _depth is read on each call, so a later setDepth affects an enumeration already in
		// progress.
		return
				new Enumeration() {

					private Enumeration _enum = _invocations.elements();

					public boolean hasMoreElements() {
						return _enum.hasMoreElements();
					}

					public Object nextElement() {
						// traverse up the tree until we're at the right depth
						StdInvocation inv =
								(StdInvocation)_enum.nextElement();
						for (int i=0; i<_depth; i++) {
							inv = (StdInvocation)inv.caller();
						}

						return inv;
					}

				};
	}

	public String name() {
		if ( _name == null ) {
			setName();
		}
		return _name;
	}

	public boolean nonoverlapping() {
		return _nonoverlapping;
	}

	/**
	 * Returns the overall number of calls to the method represented by
	 * this group, summed over all instances.
	 */
	public int numCalls() {
		// Counts the members, exactly as numInvocations does.
		return _invocations.size();
	}

	/**
	 * Returns the number of invocations in this group.
	 */
	public int numInvocations() {
		return _invocations.size();
	}

	/**
	 * Removes all the info kept for a slice so that it is
	 * recomputed on the next query.  This must be called if
	 * any invocation was added to it or removed from its.
	 */
	public void reset(Slice slice) {
		// Clears this slice's total and the nonoverlapping set. The cached names stay as they
		// are.
		_timeOnStackContribution[slice.id()] = null;
		_nonoverlappingInvocations = null;
	}

	/**
	 * Sets the stack depth of this <code>InvocationGroup</code>.
	 * <p>
	 * The "stack depth" is an integer representing the number of
	 * stack frames represented by this node.  When depth=0 (the
	 * default) this node represents exactly one method call.  For
	 * every increment of level, one more stack frame depth is
	 * captured by the node.  A call tree node representing level 1 of a
	 * call matrix represents two stack frames, the caller of the method
	 * represented by this node, and the method represented by this node.
	 */
	public void setDepth(int depth) {
		_depth = depth;
	}

	protected void setName() {
		int numInvocations = _invocations.size();
		JMessage message = null;

		// Without a discriminant the name is the members' shared message. It is "" when there are
		// no members and "various methods" when the messages differ by identity.
		if ( _discriminant == null ) {
			if ( numInvocations == 0 ) {
				_fullname = _name = "";
				return;
			} else {
				message = ((StdInvocation)
						_invocations.elementAt(0)).message();
				for ( int i = 1; i < numInvocations; i++ ) {
					if (((StdInvocation)
							_invocations.elementAt(i)).message() !=
									message ) {
						_fullname = _name = "various methods";
						return;
					}
				}
			}
		} else if ( _discriminant instanceof JMessage ) {
			message = (JMessage)_discriminant;
		}

		if ( message != null ) {
			_name = message.name();
			_fullname =
				message.returnType() + " " + message.implementor().name() +
				"." + message.toString();
		} else {
			// Reached only with a discriminant that is not a JMessage, so its toString is used.
			_name = _fullname = _discriminant.toString();
		}
	}

	public void setNonoverlapping(boolean nonoverlapping) {
		_nonoverlapping = nonoverlapping;
	}

	public void setSliceMembershipInfo(int info) {}

	public int sliceMembershipInfo() {
		return 0;
	}

	public long timeOnStackContribution(Slice slice) throws QueryEvaluationException {
		int sliceIndex = slice.id();
		Long timeOnStackContribution = _timeOnStackContribution[sliceIndex];

		if (timeOnStackContribution==null) {
			// The set is computed once and reused for every slice. It is skipped when the members
			// are already marked nonoverlapping.
			if (!_nonoverlapping && _nonoverlappingInvocations==null) {
				computeNonoverlappingInvocations();
			}

			Vector invocations = _nonoverlapping
				? _invocations : _nonoverlappingInvocations;
			long time = 0;
			Enumeration invs = invocations.elements();
			while (invs.hasMoreElements()) {
				StdInvocation inv = (StdInvocation)invs.nextElement();
				time += inv.timeOnStack(slice);
			}
			// A total of zero is cached as well, since the stored Long is non-null.
			_timeOnStackContribution[sliceIndex] =
				timeOnStackContribution = new Long(time);
		}
		return timeOnStackContribution.longValue();
	}

	public String toString() {
		return name();
	}

	// The set of invocations contained in this group.
	protected Vector _invocations;
	// The set of first-in-tree invocations in this group;
	// computed on demand.
	protected Vector _nonoverlappingInvocations;
	// Indicates whether the contents of _invocations are already
	// the nonoverlapping set.
	protected boolean _nonoverlapping;
	// The discriminant (group by column value) of this Invocation group
	protected Data _discriminant;
	// The contribution to the overall time spent by the application on
	// the java stack attributable to the invocations in this group.
	protected Long[] _timeOnStackContribution;
	// see setDepth(int depth)
	protected int _depth;
	// The cached name of this group if set by setName()
	protected String _name = null;
	// The cached full name of this group if set by setName()
	protected String _fullname = null;
}
