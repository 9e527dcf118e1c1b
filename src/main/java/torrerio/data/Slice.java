package torrerio.data;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import torrerio.entities.Burst;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JPackage;
import torrerio.entities.JThread;
import torrerio.event.FilterChangeEvent;
import torrerio.event.FilterChangeHandler;
import torrerio.event.TraceProgressEvent;
import torrerio.event.TraceProgressHandler;
import torrerio.main.Torrerio;
import torrerio.models.PropertyValue;
import torrerio.models.TreeModel;
import torrerio.tasks.Cast;
import torrerio.tree.InvocationGroup;
import torrerio.tree.StdInvocation;
import torrerio.ui.LongOperation;
import torrerio.ui.Workspace;

public class Slice
    implements  FilterChangeHandler,
                Data,
                TraceProgressHandler
{
    /**
     * Set while this slice is being validated.
     */
    boolean _validationInProgress = false;

    /**
     * Used to indicate to waiting threads when validation is complete.
     */
    Object _validationNotifyLock = new Object();

    //
    // When determining, for each method invocation, which method invocations the
    // invoker illegitimately blames for JVM overhead, the assumption is made
    // that all invokers are blamed equally for the overhead.  This variable
    // contains the estimated amount of overhead blamed by each invoker.
    //
    static int _invokerBlamedJVMOverhead = 0;


    /**
     * A human-readable name for this <code>Slice</code>.
     */
    protected String _name;


    /**
     * The schema containing definitions for filters on data of various types.
     */
    protected Schema _schema;


    /**
     * This slice's ID - a per-session unique integer value that distinguishes
     * this Slice from all others.  The <code>i</code>th bit of each
     * <code>Data</code> object's slice membership info
     * is set to 1 if that <code>Data</code> object passes the membership
     * rules stored in the slice whose ID is <code>i</code>.
     */
    protected  int _id;


    /**
     * The enclosing slice whose Data members must be a superset of this slice's
     * data members.
     */
    protected Slice _parent;


    //
    // Each slice has a filter which selects a subset of each type of data.
    // Each query evaluates its filter against a single type of data.
    //
    private Query _invocationQuery;
    private Query _classQuery;
    private Query _methodQuery;
    private Query _objectQuery;
    private Query _threadQuery;
    private Query _burstQuery;
    private Query _packageQuery;
    private Query _valueQuery;

    /**
     * This object holds all available <code>Query</code>s as values in this
     * hashtable, with their <code>DataAdapter</code> types as keys.
     */
    private Hashtable _queries;


    /**
     * Options controlling how invocations are filtered, e.g. whether
     * invocations are filtered based on their object's or method's class,
     * and whether callees or callers of member invocations are included.
     */
    protected FilterOptions _options;


    //
    // Possible membership states
    //
    public static final int MEMBERSHIP_UNKNOWN = 0x0;	// 00
    public static final int MEMBERSHIP_YES = 0x1;		// 01
    public static final int MEMBERSHIP_NO  = 0x2;		// 10

    public static final int NO_SLICES = 0;


    protected static int _nextId = 0;


    /**
     * The maximum number of slices allowed per session.
     */
    public static int MAX_SLICES = 32;


    /**
     * All slices of this session, indexed by slice ID.
     */
    protected static Vector _slices = new Vector();


    //
    // Actions for modifyFilterFromValues()
    //
    public static final int REPLACE = 0;
    public static final int RESTRICT = 1;


    public Slice () {
        // at the root of the slice tree
        _parent = null;
        init();

        //
        // Lite mode allows only two slices.
        //
        if (System.getProperty("POP_LITE") != null) {
            // This runs after init(), so the root has already taken its ID. Because MAX_SLICES is
            // static, every later slice in the session is limited to IDs below 2.
            MAX_SLICES = 2;
        }
    }


    public Slice (Slice parent) {
        _parent = parent;
        init();
    }


    /**
     * @{inheritDoc}
     */
    public DataAdapter adapter() {
        return SliceDataAdapter.type();
    }


    public void clearFilter () {
        Enumeration e = _schema.adapters();
        while (e.hasMoreElements()) {
            DataAdapter type = (DataAdapter)(e.nextElement());
            Query query = query(type);
            // The schema may list adapters that have no query. Those are skipped.
            if (query != null) {
                query.clear();
            }
        }

        _options.clear();
    }


    public long cpuTime () {
        return _cpuTime;
    }


    /**
     * Creates a new child slice of <code>parent</code> whose filter
     * includes (or, if <code>exclude</code> is set, excludes) items of the
     * specified attribute in the given value set.
     *
     * Item types are determined by the provided data adapter.
     */
    public static Slice createSliceFromValues (
        Slice parent,
        DataAdapter adapter,
        int attribute,
        Vector values,
        boolean exclude)
    {
        Slice slice = new Slice(parent);
        slice.modifyFilterFromValues(
                adapter, attribute, values, REPLACE, exclude);

        return slice;
    }


    /**
     * A one-line summary of this slice's filter definition.
     */
    public String definition () {
        String definition = "";
        // Builds entries of the form "plural name: query", separated by "; ". Queries with an
        // empty string are skipped, and non-empty options are appended in braces.
        Enumeration queries = queries();
        while (queries.hasMoreElements()) {
            Query query = (Query)(queries.nextElement());

            String queryString = query.toString();
            if ((queryString != null) && !queryString.equals("")) {
                definition += query.adapter().pluralName() +
                    ": " + queryString;
                if (queries.hasMoreElements()) {
                    definition += "; ";
                }
            }
        }
        if (_options != null) {
            String options = _options.toString();
            if (!options.equals("")) {
                definition += " {" + options + "}";
            }
        }

        return definition;
    }


    public void dispose () {
        /*
         * If this slice is the base of a workspace or the parent of
         * another slice, do not dispose it.
         */
        boolean inUse = false;

        Enumeration workspaces = Workspace.workspaces();
        while (workspaces.hasMoreElements()) {
            Workspace workspace = (Workspace)workspaces.nextElement();
            if (workspace.base() == this) {
                inUse = true;
                break;
            }
        }

        // A slice stays registered while it is a workspace base or the parent of a registered
        // slice. Once removed, its ID can be reused by init().
        for (int i=0; i<MAX_SLICES; i++) {
            Slice slice = (Slice)(_slices.elementAt(i));
            if ((slice != null) && (slice.parent() == this)) {
                inUse = true;
                break;
            }
        }

        if (!inUse) {
            FilterChangeEvent.unregister(this);
            TraceProgressEvent.unregister(this);
            _slices.setElementAt(null, _id);
        }
    }


    /**
     * @{inheritDoc}
     */
    public boolean evaluate (Data object) {
        return isMember(object);
    }


    /**
     * Create and return a <code>DataSet</code> containing the
     * elements of <code>source</code> that are in this slice.
     *
     * @param adapter the data adapter for the type of data objects that
     * this method will be run against.
     *
     * @param source the array  of items from which those belonging
     * in this slice will be returned.
     *
     * @return the <code>DataSet</code> containing the elements of
     * <code>source</code> that belong to this slice.
     */
    public DataSet evaluate (DataAdapter adapter, Data[] source) {
        DataSet sourceDataSet = new DataSet(adapter, source);
        return evaluate(sourceDataSet);
    }


    /**
     * Create and return a <code>DataSet</code> containing the
     * elements of <code>source</code> that are in this slice.
     *
     * @param adapter the data adapter for the type of data objects that
     * this method will be run against.
     *
     * @param source the set of items from which those belonging
     * in this slice will be returned.
     *
     * @return the <code>DataSet</code> containing the elements of
     * <code>source</code> that belong to this slice.
     */
    public DataSet evaluate (DataAdapter adapter, Enumeration source) {
        DataSet sourceDataSet = new DataSet(adapter, source);
        return evaluate(sourceDataSet);
    }


    /**
     * Create and return a <code>DataSet</code> containing the
     * elements of <code>source</code> that are in this slice.
     *
     * @param adapter the data adapter for the type of data objects that
     * this method will be run against.
     *
     * @param source the set of items from which those belonging
     * in this slice will be returned.
     *
     * @return the <code>DataSet</code> containing the elements of
     * <code>source</code> that belong to this slice.
     */
    public DataSet evaluate (DataAdapter adapter, Vector source) {
        DataSet sourceDataSet = new DataSet(adapter, source);
        return evaluate(sourceDataSet);
    }


    /**
     * Compute and return a <code>DataSet</code> containing the
     * subset of <code>source</code> that is a member of this slice.
     *
     * @param source the set of items from which those belonging in this
     * slice will be returned.
     *
     * @return the set of items in <code>source</code> that are members
     * of this slice.
     */
    public DataSet evaluate (DataSet source) {
        Vector resultVector = new Vector();
        for (int i=0; source.hasElement(i); i++) {
            Data object = source.getObject(i);
            if (this.evaluate(object)) {
                resultVector.addElement(object);
            }
        }
        return new DataSet(source.adapter(), resultVector);
    }


    /**
     * Compute and return a <code>DataSet</code> containing the
     * subset of <code>source</code> that is a member of the union of all
     * slices in this collection.
     *
     * @param source the set of items from which those belonging in any of
     * the slices will be returned.
     *
     * @return the set of items in <code>source</code> that are members
     * of any of the slices.
     */
    public static DataSet evaluate (DataSet slices, DataSet source) {
        // The mask has one bit per slice ID. IDs run below MAX_SLICES (32), which fits in an int.
        // Example: slices 0 and 2 give mask 101, and an item passes if it is in either one.
        int mask = 0;

        int numSlices = slices.getRowCount();
        for (int s=0; s<numSlices; s++) {
            Slice slice = (Slice)slices.getObject(s);
            mask |= (1 << slice._id);
        }

        Vector resultVector = new Vector();
        for (int i=0; source.hasElement(i); i++) {
            Data object = source.getObject(i);
            if ((object.sliceMembershipInfo() & mask) != 0) {
                resultVector.addElement(object);
            }
        }
        return new DataSet(source.adapter(), resultVector);
    }


    public static int getInvokerBlamedJVMOverhead () {
        return _invokerBlamedJVMOverhead;
    }


    public void handle (FilterChangeEvent e) {
        //
        // Event: filter changed
        // Action: run validation
        //
        runValidate(false);
    }


    public void handle(TraceProgressEvent e) {
        //
        // Event: trace progress
        // Action: run validation to regather resource statistics
        //
        if (e.eventType() == TraceProgressEvent.END ||
           (e.eventType() == TraceProgressEvent.STOP &&
            e.eventNumber() != 0)) {
            runValidate(true);
        }
    }


    public int id () {
        return _id;
    }


    public int incrCalls (int i) {
        return _numCalls += i;
    }


    public long incrCpuTime (long delta) {
        return _cpuTime += delta;
    }


    public void incrInstanceMetrics (JObject instance) {
        int size = instance.size();

        boolean isClassObject = instance.isClassObject();
        // Class objects are not counted as instances. A collection time of 0 counts the instance
        // as live.
        if (!isClassObject) {
            _numInstances++;
            _totalSize += size;
            if (instance.collectionTime() == 0) {
                _numLiveInstances++;
                _liveSize += size;
            }
        }
    }


    public long incrTimeOnStack (long delta) {
        return _timeOnStack += delta;
    }


    protected void init() {
        // The registry vector is sized to MAX_SLICES so that elementAt and setElementAt on any ID
        // stay in range.
        if (_slices.size() < MAX_SLICES) {
            _slices.setSize(MAX_SLICES);
        }
        // The search for a free ID begins at _nextId, and wraps back to 0 when it reaches
        // MAX_SLICES.
        if (_nextId == MAX_SLICES) {
            _nextId = 0;
        }
        while ((_nextId < MAX_SLICES) &&
                (_slices.elementAt(_nextId) != null)) {
            _nextId++;
        }
        if (_nextId == MAX_SLICES) {
            _nextId = 0;
            while ((_nextId < MAX_SLICES) &&
                    (_slices.elementAt(_nextId) != null)) {
                _nextId++;
            }
        }
        // With no free ID, the slice gets no registry slot, schema, options or queries, and is not
        // registered for events.
        if (_nextId == MAX_SLICES) {
            JOptionPane.showMessageDialog(
                null,
                "Torrerio currently allows only " +
                    MAX_SLICES + " slices per session.",
                "Torrerio",
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        _id = _nextId++;
        _slices.setElementAt(this, _id);

        setName("Slice " + _id);

        FilterChangeEvent.register(this);

        _schema = new Schema();
        _options = new FilterOptions();

        _queries = new Hashtable();

        _queries.put(
            ThreadDataAdapter.type(),
            _threadQuery = new Query(ThreadDataAdapter.type()));
        _queries.put(
            PackageDataAdapter.type(),
            _packageQuery = new Query(PackageDataAdapter.type()));
        _queries.put(
            ClassDataAdapter.type(),
            _classQuery = new Query(ClassDataAdapter.type()));
        _queries.put(
            MessageDataAdapter.type(),
            _methodQuery = new Query(MessageDataAdapter.type()));
        _queries.put(
            ObjectDataAdapter.type(),
            _objectQuery = new Query(ObjectDataAdapter.type()));
        _queries.put(
            InvocationDataAdapter.type(),
            _invocationQuery = new Query(InvocationDataAdapter.type()));
        _queries.put(
            PropertyValueDataAdapter.type(),
            _valueQuery = new Query(PropertyValueDataAdapter.type()));
        _queries.put(
            BurstDataAdapter.type(),
            _burstQuery = new Query(BurstDataAdapter.type()));

        // Only the root slice listens for trace progress. Child slices are revalidated through the
        // filter-change cascade.
        if (_parent == null) {
            TraceProgressEvent.register(this);
        }
    }


    public boolean interestedIn (FilterChangeEvent e) {
        switch (e.action()) {
        // Actions 0 and 1 revalidate a changed slice only when its parent was not changed too. The
        // parent's own validation reaches it through action 3.
        case FilterChangeEvent.ADDED : // fall through
        case FilterChangeEvent.MODIFIED :
            if (e.slices().contains(this) &&
                ((_parent == null) || !e.slices().contains(_parent))) {
                return true;
            }
            break;
        // Action 3 is what validate() delivers. Each slice revalidates after its parent finishes,
        // so validation cascades down the slice tree.
        case FilterChangeEvent.VALIDATED :
            if (_parent != null && e.slices().contains(_parent)) {
                return true;
            }
            break;
        default :
        }

        return false;
    }


    public boolean interestedIn(TraceProgressEvent e) {
        if (_parent == null && (e.eventType() == TraceProgressEvent.STOP ||
                                e.eventType() == TraceProgressEvent.END)) {
            return true;
        }

        return false;
    }


    public boolean isAncestorOf (Slice slice) {
        Slice parent = slice.parent();
        // This is strict: a slice is not its own ancestor.
        while (parent != null) {
            if (parent == this) {
                return true;
            }
            parent = parent.parent();
        }

        return false;
    }


    /**
     * Has <code>object</code> passed all of this slice's rules?
     */
    private boolean isMember (Data object) {
        if (object == null) {
            return false;
        }
        
        // Note: Slices and InvocationGroups are always considered members,
        // rather than obeying the rules stored in the slice.
        if ((object instanceof Slice) || (object instanceof InvocationGroup)) {
            return true;
        }

        int info = object.sliceMembershipInfo();

        // The bit for this slice is the one set by setMembership during validation. It is only
        // meaningful once validate has run.
        int result = info & (1 << _id);
        if (result != 0) {
            return true;
        }

        return false;
    }


    public int liveSize () {
        return _liveSize;
    }


    /**
     * Modifies the current filter of this slice with a new membership
     * rule, either replacing the filter or restricting it further.  The new
     * membership rule includes (or, if <code>exclude</code> is set, excludes)
     * items of the specified attribute in the given value set.
     *
     * Item types are determined by the provided data adapter.
     */
    public void modifyFilterFromValues (
        DataAdapter adapter,
        int attribute,
        Vector values,
        int action,
        boolean exclude)
    {
        // REPLACE clears all queries and the name, and later restores the default options: filter
        // by object class, include callees.
        if (action == REPLACE) {
            clearFilter();
            setName("");
        }

        // Invocation groups are cast against the parent slice into their invocations, so the rule
        // is stored as an invocation query. For a root slice the parent is null.
        if (adapter == InvocationGroupDataAdapter.type()) {
            // Convert value set to a collection of invocations - by
            // casting the collection of InvocationGroup objects to a set of
            // invocations.
            DataSet invocations =
                Cast.cast(new DataSet(adapter, values), this.parent(),
                          InvocationDataAdapter.type());

            adapter = InvocationDataAdapter.type();
            values = invocations.toVector();
        }

        Query query = query(adapter);
	query.addExpression(
            attribute, Operator.IN, values, null, exclude, null);

        //
        // When restricting, combine the new rule with the previous
        // one using AND.
        //
        PredicateList predicateList =
            (PredicateList)query.predicate();
        // addExpression appends the new rule. When restricting, the operator joining the previous
        // rule and the new one is set to AND. With a single rule there is nothing to join.
        if ((action == RESTRICT) && (predicateList.size() > 1)) {
            int prev = predicateList.size()-2;
            predicateList.setOperator(prev, Operator.AND);
        }

        Class attributeClass = adapter.getColumnClass(attribute);

        if (action == REPLACE) {
            _options.setFilterInvocationsBasedOnObjectClass(true);
            _options.setFilterInvocationsBasedOnMethodClass(false);
            _options.setIncludeCallees(true);
            _options.setIncludeCallers(false);
        }

	// Validated only after the options above are set.
	query.validate();

        // Update the name of the slice to indicate its current filter.

        String name = "";
        // The name lists up to three values, then ", ...". RESTRICT appends to the existing name.
        // Example: exclude with values a, b, c, d gives "not a, b, c, ...".
        if ((action == RESTRICT) && (name() != null) &&
            (name().length() > 0)) {
            name = name() + ", ";
        }
        if (exclude) {
            name += "not ";
        }
        for (int i=0; (i < 3) && (i < values.size()); i++) {
            if (i > 0) {
                name += ", ";
            }
            Object object = values.elementAt(i);

            // The entity classes are looked up by name and cached.
            Class jObjectClass = jObjectClassCache;
            if (jObjectClass == null) {
                try {
                    jObjectClass = Class.forName("torrerio.entities.JObject");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                jObjectClassCache = jObjectClass;
            }

            String elementName = null;
            if (attributeClass == jObjectClass) {
                elementName = ((JObject)object).fullName();
            } else {
                Class jMessageClass = jMessageClassCache;
                if (jMessageClass == null) {
                    try {
                        jMessageClass = Class.forName("torrerio.entities.JMessage");
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    jMessageClassCache = jMessageClass;
                }

                if (attributeClass == jMessageClass) {
                    elementName = ((JMessage)object).name();
                } else {
                    Class jClassClass = jClassClassCache;
                    if (jClassClass == null) {
                        try {
                            jClassClass = Class.forName("torrerio.entities.JClass");
                        } catch (ClassNotFoundException e) {
                            throw new NoClassDefFoundError(e.getMessage());
                        }
                        jClassClassCache = jClassClass;
                    }
    
                    if (attributeClass == jClassClass) {
                        elementName = ((JClass)object).shortName();
                    } else {
                        Class stdInvocationClass = stdInvocationClassCache;
                        if (stdInvocationClass == null) {
                            try {
                                stdInvocationClass = Class.forName("torrerio.tree.StdInvocation");
                            } catch (ClassNotFoundException e) {
                                throw new NoClassDefFoundError(e.getMessage());
                            }
                            stdInvocationClassCache = stdInvocationClass;
                        }

                        if (attributeClass == stdInvocationClass) {
                            elementName = ((StdInvocation)object).shortName();
                        } else {
                            // Attribute types with no entity match fall back to toString.
                            elementName = object.toString();
                        }
                    }
                }
            }

            name += elementName;
        }
        if (values.size() > 3) {
            name = name + ", ...";
        }
        setName(name);
    }


    public String name () {
        return _name;
    }


    public int numCalls () {
        return _numCalls;
    }


    public int numInstances () {
        return _numInstances;
    }


    public int numLiveInstances () {
        return _numLiveInstances;
    }


    /**
     * Get the options associated with this slice.
     */
    public FilterOptions options () {
        return _options;
    }


    public Slice parent () {
        return _parent;
    }


    /**
     * Return an <code>Enumeration</code> through this slice's
     * <code>Query</code> objects.
     */
    public Enumeration queries () {
        return _queries.elements();
    }


    /**
     * Get the query used to determine which items of the same type
     * as <code>object</code> should be part of this slice.
     */
    public Query query (Data object) {
        return query(object.adapter());
    }


    /**
     * Get the query concerning the argument type used to determine
     * which members of the set of that type should be part of this slice.
     *
     * @param type the data adapter for the data type of interest.
     */
    public Query query (DataAdapter type) {
        return (Query)_queries.get(type);
    }


    public void reset (Slice slice) {
        if (slice != this) {
            return;
        }
        // Items are reset with this slice as argument, and only the matching slice clears its own
        // totals.
        _numCalls = 0;
        _cpuTime = 0;
        _timeOnStack = 0;
        _numInstances = 0;
        _numLiveInstances = 0;
        _totalSize = 0;
        _liveSize = 0;
    }


    public void runValidate(final boolean doOverheadStuff) {
        Runnable validationTask = new Runnable() {
            public void run() {
                validate(doOverheadStuff);
            }
        };

        LongOperation.run(validationTask,
                          "Computing.  Please wait...",
                          "Validating slice: " + _name);
    }


    public Schema schema () {
        return _schema;
    }


    public static void setInvokerBlamedJVMOverhead (int invokerBlamedJVMOverhead) {
        _invokerBlamedJVMOverhead = invokerBlamedJVMOverhead;
    }


    private void setMembership (Data object, boolean isMember) {
        //
        // Set the specified bit to 1 if <code>isMember</code> is
        // true, 0 otherwise.
        //
        int info = object.sliceMembershipInfo();
        // The slice's bit is cleared and then set from isMember, leaving the other slices' bits as
        // they were. Example: _id 3, info 0101, member, gives 1101.
        info =
            (info & ~(1 << _id)) |
            ((isMember ? 1 : 0) << _id);
        object.setSliceMembershipInfo(info);
    }


    public void setName (String name) {
        _name = name;
    }


    public void setSliceMembershipInfo(int info) {
    }


    public static Slice slice (int id) {
        // Returns null for an ID whose slot is free or was disposed.
        return (Slice)_slices.elementAt(id);
    }


    public int sliceMembershipInfo() {
        return 0;
    }


    public static Enumeration slices () {
        Vector slices = new Vector();
        // Free slots are skipped, so the result holds only registered slices.
        for (int i=0; i<_slices.size(); i++) {
            Slice slice = (Slice)(_slices.elementAt(i));
            if (slice != null) {
                slices.addElement(slice);
            }
        }
        return slices.elements();
    }


    public long timeOnStack () {
        return _timeOnStack;
    }


    public String toString () {
        return name();
    }


    public int totalSize () {
        return _totalSize;
    }


    /**
     * Updates the computed (cumulative) attributes of all items in this slice.
     */
    protected void updateComputedAttributes(boolean doOverheadStuff)
        throws QueryEvaluationException
    {
        //
        //  Initialize computed attributes.
        //

        Enumeration adapters = schema().adapters();
        // Every item's metrics for this slice are reset before accumulating. Otherwise values from
        // the previous validation would be added to.
        while (adapters.hasMoreElements()) {
            DataAdapter adapter = (DataAdapter)adapters.nextElement();
            DataSet objects = adapter.all();
            int rowCount = (objects == null ? 0 : objects.getRowCount());
            for (int i=0; i<rowCount; i++) {
                Data object = objects.getObject(i);
                object.reset(this);
            }
        }

        //
        //  Accumulate invocation and thread metrics (timeOnStack).
        //
        TreeModel treeModel =
            (TreeModel)Torrerio.getComponent("torrerio.models.TreeModel");

        Enumeration threads = JThread.all();
        while (threads.hasMoreElements()) {
            JThread thread = (JThread)threads.nextElement();
            StdInvocation root = (StdInvocation)treeModel.root(thread);
            if (root != null) {
                long elapsedTimeInSlice =
                    updateComputedAttributes(doOverheadStuff, root);
                thread.incrTimeOnStack(elapsedTimeInSlice, _id);
                this.incrTimeOnStack(elapsedTimeInSlice);
            }
        }

        //
        //  Accumulate object metrics.
        //
        Enumeration objects = JObject.all();
        while (objects.hasMoreElements()) {
            JObject object = (JObject)objects.nextElement();
            if (evaluate(object)) {
                object.instanceOf().incrInstanceMetrics(object, _id);
                this.incrInstanceMetrics(object);
            }
        }

        //
        //  Accumulate class metrics into their enclosing packages.
        //
        Enumeration classes = JClass.all();
        while (classes.hasMoreElements()) {
            JClass clas = (JClass)classes.nextElement();
            // Each class's metrics are added to every enclosing package up the parent chain, not
            // just the innermost one.
            for (JPackage packag = clas.packag();
                 packag != null; packag = packag.parent()) {
                        packag.incrCalls(clas.numCalls(this), _id);
                        packag.incrCpuTime(clas.cpuTime(this), _id);
                        packag.incrMethodCalls(clas.numMethodCalls(this), _id);
                        packag.incrMethodCpuTime(clas.methodCpuTime(this), _id);
                        packag.incrInstanceMetrics(clas, this);
            }
        }
        
        // Bursts are marked as compensated only after the overhead pass has run over every
        // thread's tree.
        if (doOverheadStuff) {
            Enumeration bursts = Burst.allBursts();
            while (bursts.hasMoreElements()) {
                Burst burst = (Burst)bursts.nextElement();
                burst.setHasBeenCompensated();
            }
        }
    }


    /**
     * Updates the computed (cumulative) attributes of all items in this
     * slice that involve the provided <code>StdInvocation</code>.
     */
    protected long updateComputedAttributes(boolean doOverheadStuff, StdInvocation inv)
        throws QueryEvaluationException
    {
        long elapsedTimeInSlice = 0;

        //
        //  Accumulate invocation metrics.
        // 


        JObject object = inv.object();
        JMessage message = inv.message();
        JClass objectClass = object.instanceOf();
        JClass messageClass = message.implementor();
        JThread thread = inv.thread();
        int numChildren = inv.numberOfChildren();
        Burst burstOrig = inv.originatingBurst();
        Burst burstTerm = inv.terminatingBurst();

        // Each startComputation call must be paired with the endComputation call below. The
        // recursion nests these brackets, one per level of the call tree.
        object.startComputation();
        objectClass.startObjectClassComputation();
        message.startComputation();
        messageClass.startMethodClassComputation();
        // Burst counters are touched only when the invocation begins and ends in the same burst.
        // Every traversalEnter here is matched by the traversalExit at the end, under the same
        // test.
        if (burstOrig == burstTerm) {
            burstOrig.traversalEnter();
        }

        if (doOverheadStuff) {
            // The child overhead total is restarted before the children add into it. Without this,
            // a second overhead pass would add onto the totals left by the first.
            inv.restartChildOverheadAccumulation();
            if (burstOrig == burstTerm) {
                burstOrig.incrTracingOverhead(inv);
            }
        }

        if (evaluate(inv)) {
            message.incrMonitorSelfContentionTime(_id, inv.getMonitorSelfContentionTime());
            
            object.incrCalls(1, _id);
            objectClass.incrCalls(1, _id);
            message.incrCalls(inv, 1, _id);
            messageClass.incrMethodCalls(1, _id);
            thread.incrCalls(1, _id);
            if (burstOrig == burstTerm) {
                burstOrig.incrCalls(1, _id);
            }
            this.incrCalls(1);

            // Time on stack for this slice starts from the invocation's full time. Each child's
            // full time is then swapped for the part of it that lies in the slice. Example: total
            // 100, child A 40 of which 10 in slice, child B 20 all in slice, gives 100-40+10-20+20
            // = 70 before overhead is taken off.
            elapsedTimeInSlice = inv.timeOnStackWithNoOverheadCompensation();

            long childTimeOnStack = 0;
            // Recursion happens here.
            for (int i=0; i<numChildren; i++) {
                StdInvocation child = (StdInvocation)inv.callee(i);
                long childSliceTime = updateComputedAttributes(doOverheadStuff, child);
                long childTotalTime = child.timeOnStackWithNoOverheadCompensation();

                //
                // This invocation's timeOnStack time for this slice does not
                // include any portion of its children (whether or not they are
                // in the slice themselves).
                //
                elapsedTimeInSlice -= childTotalTime;
                //
                // This invocation's timeOnStack time for this slice is
                // increased by only that portion of the children that are in
                // the slice.
                //
                elapsedTimeInSlice += childSliceTime;

                childTimeOnStack += childTotalTime;

                if (doOverheadStuff) {
                    //
                    // Accumulate the child's total tracing overhead and
                    // the invoker-blamed VM overhead.
                    //
                    inv.incrTracingOverheadFromChild(child.getTotalTracingOverhead());
                    // Every child charges its caller one invoker-blamed overhead. This matches the
                    // numChildren multiplier used when the overhead is subtracted below.
                    inv.incrTracingOverheadFromChild(getInvokerBlamedJVMOverhead());
                }
            }

            //
            // Subtract my own tracing overhead and invoker-blamed VM overhead
            // from the elapsed time.
            //
            elapsedTimeInSlice -= (inv.getMyTracingOverhead() +
                                   (getInvokerBlamedJVMOverhead() * numChildren));

            // Keep the time positive.
            if (elapsedTimeInSlice < 0L) {
                // Clamped to 1 rather than 0, so a member invocation never contributes zero or
                // negative time.
                elapsedTimeInSlice = 1;
            }

            // Self CPU time is the full time minus all children's full time, minus this
            // invocation's own tracing overhead, minus one invoker-blamed overhead per child.
            // Example: 100 - 60 - 5 - 2*3 = 29. It is stored on the invocation whether or not the
            // invocation is in the slice.
            long cpuTime = inv.timeOnStackWithNoOverheadCompensation() - childTimeOnStack - inv.getMyTracingOverhead() - (numChildren * getInvokerBlamedJVMOverhead());
            if (cpuTime < 0L) {
                cpuTime = 1;
            }
            inv.setCpuTime(cpuTime);

            object.incrCpuTime(cpuTime, _id);
            message.incrCpuTime(cpuTime, _id);
            objectClass.incrCpuTime(cpuTime, _id);
            messageClass.incrMethodCpuTime(cpuTime, _id);
            thread.incrCpuTime(cpuTime, _id);
            if (burstOrig == burstTerm) {
                burstOrig.incrCpuTime(cpuTime, _id);
            }
            this.incrCpuTime(cpuTime);
        } else {
            // A non-member contributes none of its own time. Its slice time is only the sum of its
            // callees' slice times. Its self CPU time is still computed and stored, but no slice
            // totals are incremented.
            long childTimeOnStack = 0;
            // Recursion happens here.
            for (int i=0; i<numChildren; i++) {
                StdInvocation child = (StdInvocation)inv.callee(i);
                // Only the children's in-slice time counts, since this
                // invocation is not in the slice.
                elapsedTimeInSlice += updateComputedAttributes(doOverheadStuff, child);
                childTimeOnStack += child.timeOnStackWithNoOverheadCompensation();

                if (doOverheadStuff) {
                    inv.incrTracingOverheadFromChild(child.getTotalTracingOverhead());
                    inv.incrTracingOverheadFromChild(getInvokerBlamedJVMOverhead());
                }
            }

            // Keep the time positive.
            if (elapsedTimeInSlice < 0L) {
                elapsedTimeInSlice = 1;
            }

            long cpuTime =
                inv.timeOnStackWithNoOverheadCompensation() -
                childTimeOnStack - inv.getMyTracingOverhead() - (numChildren * getInvokerBlamedJVMOverhead());
            if (cpuTime < 0L) {
                cpuTime = 1;
            }
            inv.setCpuTime(cpuTime);
        }

        object.incrTimeOnStack(elapsedTimeInSlice, _id);
        objectClass.incrTimeOnStack(elapsedTimeInSlice, _id);
        message.incrTimeOnStack(elapsedTimeInSlice, _id);
        messageClass.incrMethodTimeOnStack(elapsedTimeInSlice, _id);
        if (burstOrig == burstTerm) {
            burstOrig.incrTimeOnStack(elapsedTimeInSlice, _id);
        }

        object.endComputation();
        objectClass.endObjectClassComputation();
        message.endComputation();
        messageClass.endMethodClassComputation();
        if (burstOrig == burstTerm) {
            burstOrig.traversalExit();
        }

        return elapsedTimeInSlice;
    }


    /**
     * Updates the membership information used to determine which
     * items belong in this slice and which do not.
     */
    protected void updateMembershipInfo ()
        throws QueryEvaluationException
    {
        Enumeration threads = JThread.all();
        while (threads.hasMoreElements()) {
            JThread thread = (JThread)threads.nextElement();
            // Threads check the parent slice here. Packages, classes, messages, objects and bursts
            // check it only in the second pass below.
            boolean isMember = (_parent == null || _parent.isMember(thread)) &&
                _threadQuery.evaluate(thread, this);

            setMembership(thread, isMember);
        }

        Enumeration packages = JPackage.all();
        while (packages.hasMoreElements()) {
            JPackage pkg = (JPackage)packages.nextElement();
            boolean isMember =
                _packageQuery.evaluate(pkg, this);
            setMembership(pkg, isMember);
        }

        Enumeration classes = JClass.all();
        while (classes.hasMoreElements()) {
            JClass clas = (JClass)classes.nextElement();
            JPackage packag = clas.packag();
            // Packages are evaluated first so this test can read their bits. A class with no
            // package is never a member, because isMember(null) is false.
            boolean isMember = isMember(packag) &&
                _classQuery.evaluate(clas, this);
            setMembership(clas, isMember);
        }

        Enumeration messages = JMessage.all().elements();
        while (messages.hasMoreElements()) {
            JMessage message = (JMessage)messages.nextElement();
            boolean isMember =
                _methodQuery.evaluate(message, this);
            setMembership(message, isMember);
        }

        Enumeration objects = JObject.all();
        while (objects.hasMoreElements()) {
            JObject object = (JObject)objects.nextElement();
            boolean isMember =
                _objectQuery.evaluate(object, this);
            setMembership(object, isMember);
        }

        Enumeration bursts = Burst.allBursts();
        while (bursts.hasMoreElements()) {
            Burst burst = (Burst)bursts.nextElement();
            boolean isMember =
                _burstQuery.evaluate(burst, this);
            setMembership(burst, isMember);
        }

        // The invocation pass runs after the first object, message and burst passes, because the
        // test for each invocation reads their bits. It runs before the second pass that applies
        // implementor, class and parent rules. Invocations therefore see object and message
        // membership from the queries alone, and the class rules reach them only through the
        // filter options.
        TreeModel treeModel =
            (TreeModel)Torrerio.getComponent(
                "torrerio.models.TreeModel");
        Enumeration threadRoots = JThread.all();
        while (threadRoots.hasMoreElements()) {
            JThread thread = (JThread)threadRoots.nextElement();
            StdInvocation root =
                (StdInvocation)treeModel.root(thread);
            if (root != null) {
                // Passing 2 neither evaluates the root nor includes its subtree. No invocation
                // below it can become a member itself, so the whole thread's tree ends up marked
                // as non-member.
                int membershipInfo = MEMBERSHIP_UNKNOWN;
                if (!isMember(thread)) {
                    membershipInfo = MEMBERSHIP_NO;
                }

                updateMembershipInfo(root, membershipInfo);
            }
        }

        // Second pass: a message stays a member only if it is also in the parent slice and its
        // implementor class is a member. A null implementor makes it a non-member.
        Enumeration messagesWithImplementor = JMessage.all().elements();
        while (messagesWithImplementor.hasMoreElements()) {
            JMessage message = (JMessage)messagesWithImplementor.nextElement();
            boolean isMember = isMember(message) &&
                (_parent == null || _parent.isMember(message)) &&
                isMember(message.implementor());
            setMembership(message, isMember);
        }

        // An object stays a member only if it is also in the parent slice and its class is a
        // member.
        Enumeration objectsWithClass = JObject.all();
        while (objectsWithClass.hasMoreElements()) {
            JObject object = (JObject)objectsWithClass.nextElement();
            boolean isMember = isMember(object) &&
                (_parent == null || _parent.isMember(object)) &&
                isMember(object.instanceOf());
            setMembership(object, isMember);
        }

        Enumeration packageMembers = JPackage.all();
        while (packageMembers.hasMoreElements()) {
            JPackage pkg = (JPackage)packageMembers.nextElement();
            boolean isMember = isMember(pkg) &&
                (_parent == null || _parent.isMember(pkg));
            setMembership(pkg, isMember);
        }

        Enumeration classMembers = JClass.all();
        while (classMembers.hasMoreElements()) {
            JClass clas = (JClass)classMembers.nextElement();
            boolean isMember = isMember(clas) &&
                (_parent == null || _parent.isMember(clas));
            setMembership(clas, isMember);
        }

        Enumeration burstMembers = Burst.allBursts();
        while (burstMembers.hasMoreElements()) {
            Burst burst = (Burst)burstMembers.nextElement();
            boolean isMember = isMember(burst) &&
                (_parent == null || _parent.isMember(burst));
            setMembership(burst, isMember);
        }

        // Property values are updated only when values are enabled. Otherwise their bits are left
        // as they were.
        if (Torrerio.valuesEnabled()) {
            Enumeration values = PropertyValue.all();
            while (values.hasMoreElements()) {
                PropertyValue value = (PropertyValue)values.nextElement();
                boolean isMember = (_parent == null || _parent.isMember(value)) &&
                    _valueQuery.evaluate(value, this);
                setMembership(value, isMember);
            }
        }

        setMembership(this, true);
    }


    /**
     * Updates the membership of <code>inv</code> and, recursively, of its
     * callees.
     *
     * If <code>subtreeAction</code> is 0, the invocation itself is evaluated
     * against this slice's rules; if it then qualifies, callees are included
     * when the include-callees option is set.  If <code>subtreeAction</code>
     * is 1, the invocation is a member because its caller is.
     *
     * An invocation is also a member if one of its callees is a member and
     * the include-callers option is set.
     *
     * The return value indicates whether the invocation is a member itself
     * or because of one of its callees.
     */
    public boolean updateMembershipInfo (StdInvocation inv, int subtreeAction)
        throws QueryEvaluationException
    {
        int originalSubtreeAction = subtreeAction;
        boolean isMemberItself = false;
        if (subtreeAction == MEMBERSHIP_UNKNOWN) {
            // evaluate this node
            isMemberItself =
                (_parent == null || _parent.isMember(inv)) &&
                isMember(inv.object()) &&
                isMember(inv.message()) &&
                isMember(inv.originatingBurst()) &&
                (!_options.filterInvocationsBasedOnObjectClass() ||
                 isMember(inv.object().instanceOf())) &&
                (!_options.filterInvocationsBasedOnMethodClass() ||
                 isMember(inv.implementor())) &&
                _invocationQuery.evaluate(inv, this);

            // Callees are included only when the invocation starts and ends in the same burst.
            if (isMemberItself && _options.includeCallees()
                && inv.originatingBurst() == inv.terminatingBurst()) {
                subtreeAction = MEMBERSHIP_YES;
            }
        }

        boolean calleeIsMember = false;
        int numCallees = inv.numberOfCallees();
        for (int i=0; i<numCallees; i++) {
            StdInvocation callee = (StdInvocation)inv.callee(i);
            // The non-short-circuit |= is needed: every callee must be visited so its membership
            // bit gets set, even after one member callee has been found.
            calleeIsMember |=
                updateMembershipInfo(callee, subtreeAction);
        }

        // Inherited membership (action 1) sets this invocation's bit but is left out of the return
        // value. So an include-callers rule cannot pull in callers just because an invocation was
        // included as a callee.
        boolean isMember =
            (originalSubtreeAction == MEMBERSHIP_YES) ||
            (isMemberItself ||
             (calleeIsMember && _options.includeCallers()));
        setMembership(inv, isMember);

        return isMemberItself ||
            (calleeIsMember && _options.includeCallers());
    }


    /**
     * Used for synchronizing validations of slices.  Locking this
     * object ensures that only one slice's membership information is
     * updated at any time.  Otherwise, computed values may be corrupt
     * as a result of concurrent access to the same attributes.
     * (Remember, they're stored as item attributes, not slice attributes.)
     */
    protected static Object _validationLock = new Object();


    /**
     * Execute validation on this slice.
     */
    private void validate (boolean doOverheadStuff) {
        try {
            // Don't allow more than one slice to validate at the same time.
            synchronized(_validationLock) {
                FinalizerDataAdapter.refresh();

                // Notify other threads that validation is beginning.
                _validationInProgress = true;

                try {
                    // Validation itself
                    updateMembershipInfo();
                    // Membership must be computed first, because computed attributes are gathered only
                    // for items whose bit is set.
                    updateComputedAttributes(doOverheadStuff);
                } finally {
                    // Notify other threads that validation has finished.
                    synchronized(_validationNotifyLock) {
                        _validationInProgress = false;
                        _validationNotifyLock.notifyAll();
                    }
                }
            }

            // Notify all threads waiting for validations to complete.
            synchronized(_validationNotifyLock) {
                _validationNotifyLock.notifyAll();
            }
        }
        catch (QueryEvaluationException qee) {
            System.err.println(qee);
        }

        // The action-3 event is delivered even when query evaluation threw, so child slices still
        // revalidate.
        new FilterChangeEvent(this, FilterChangeEvent.VALIDATED).deliver();
    }


    /**
     * If this <code>Slice</code> is being validated, block until validation
     * completes.  In general, threads should block until all slices they
     * reference members of complete validation, or else they won't get
     * accurate metrics for those items.
     */
    public void waitTillValidationCompletes()
    {
        synchronized (_validationNotifyLock){
            // Waits until the flag clears. An interrupt is swallowed and the wait resumes.
            while (_validationInProgress) {
                try {
                    _validationNotifyLock.wait();
                }
                catch (InterruptedException e) {
                }
            }
        }
    }


    //
    // Slice-predefined metrics
    //
    protected int _numCalls;
    protected long _cpuTime;
    protected long _timeOnStack;
    protected int _numInstances;
    //
    // Each overall slice has its own number of live objects and live size.
    //
    protected int _numLiveInstances;

    protected int _liveSize;
    protected int _totalSize;


    static Class jObjectClassCache;

    static Class jMessageClassCache;

    static Class jClassClassCache;

    static Class stdInvocationClassCache;

}
