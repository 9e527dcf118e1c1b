/*
 * Writes the recorded trace out as an XMI 2.0 document: a single process element that holds
 * packages (with their classes and methods), objects, threads and invocations. export walks the
 * model twice with the same code. The first pass (output false) records each element's position in
 * its list in the shared static index. The second pass writes the elements and their
 * cross-references as paths built from those positions, such as /@packages.1/@classes.2. The
 * static fields carry state between the two passes and are shared by every caller, so export sets
 * them all before either pass runs.
 */
package torrerio.trace;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import torrerio.data.Slice;
import torrerio.entities.Burst;
import torrerio.entities.JArrayClass;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JPackage;
import torrerio.entities.JThread;
import torrerio.main.Torrerio;
import torrerio.models.TreeModel;
import torrerio.tree.Invocation;
import torrerio.tree.StdInvocation;

public class XMITrace {

    protected static TreeModel treeModel;
    protected static Transceiver transceiver;
    /**
     * Maps each exported model element to its Integer position within its containing list; it is
     * non-null only while export is running.
     */
    protected static HashMap index = null;
    /**
     * The traced class named java.lang.Class, or null when the trace has none; it is used as the
     * isA type of class objects.
     */
    protected static JClass classClass = null;
    /**
     * Counters for the id attributes; export resets both to 1 and only the writing pass advances
     * them, so the first object written gets id 1.
     */
    protected static int objectId;
    protected static int threadId;
    /**
     * Used as a set of every class that some traced class lists among its interfaces; it is
     * rebuilt on each export.
     */
    protected static HashMap allInterfaces;

    static {
        // Runs once, on first use of the class, so both components are looked up a single time and
        // shared by all exports.
        treeModel = (TreeModel)Torrerio.getComponent("torrerio.models.TreeModel");
        transceiver = (Transceiver)Torrerio.getComponent("torrerio.trace.Transceiver");
    }   // static init()

    /**
     * Opens and truncates the file, runs the indexing pass and then the writing pass, and always
     * closes the writer and clears the index. An IOException is rethrown as a RuntimeException, so
     * the success message prints only when nothing failed.
     */
    public static void export(String filename) {
	XMIPrintWriter writer = null;

	try {
	    writer = new XMIPrintWriter(new BufferedWriter(new FileWriter(filename)));
	    // first pass to build index
	    index = new HashMap();
	    classClass = findClassClass();
	    objectId = 1;
	    threadId = 1;
	    buildInterfacesTable();
	    // The indexing pass must finish first because elements refer to ones written later; a
	    // thread, for example, refers to its root invocation.
	    writeProcess(writer, false);
	    // second pass to write model elements
	    writeProcess(writer, true);
	} catch (IOException e) {
	    throw new RuntimeException("Could not export trace to " + filename, e);
	} finally {
	    if (writer != null) {
		writer.close();
	    }
	    index = null;
	}
	System.out.println("Exported trace to " + filename);
    }   // export()

    /**
     * A class already present is not added again, so a shared interface appears once however many
     * classes implement it.
     */
    protected static void buildInterfacesTable() {
	/* Build a table containing a list of all interface classes that
	 * are implemented by classes in this trace. */

	allInterfaces = new HashMap();
	for (Enumeration classes = JClass.all(); classes.hasMoreElements(); ) {
	    JClass clas = (JClass)classes.nextElement();
	    if (clas.hasInterfaces()) {
		for (Enumeration interfaceClasses = clas.interfaces();
			interfaceClasses.hasMoreElements(); ) {
		    JClass interfaceClass = (JClass)interfaceClasses.nextElement();
		    if (allInterfaces.get(interfaceClass) == null) {
			allInterfaces.put(interfaceClass, interfaceClass);
		    }
		}
	    }
	}
    }   // buildInterfacesTable()

    /**
     * Both passes visit packages, objects, threads and invocations in the same order, and each
     * list's position restarts at 0. That keeps the indexed positions equal to the order in which
     * the elements are written.
     */
    protected static void writeProcess(XMIPrintWriter writer, boolean output) {
	if (output) {
	    // prolog
	    writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	    writer.print("<javinci.model:JVProcess xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:Hierarchy=\"http://www.eclipse.org/hyades/models/hierarchy.xmi\" xmlns:javinci.model=\"http:///javinci/model.ecore\""); 
	    writer.printAttribute("pid", -1);
	    writer.printAttribute("id", 0);
	    writer.printAttribute("lastEventTime",
		ticksToSeconds(deltaTicks(transceiver.maxTime())));
	    // The classClass attribute is left out when the trace has no java.lang.Class.
	    if (classClass != null) {
		writer.printAttribute("classClass", getReference(classClass));
	    }
	    writer.printAttribute("invokerBlamedJVMOverhead",
		nanos32ToSeconds(
		    Slice.getInvokerBlamedJVMOverhead()));
	    writer.printCloseLongStartElement();
	}
	int pos = 0;
	for (Enumeration packages = JPackage.all(); packages.hasMoreElements(); ) {
	    JPackage pkg = (JPackage)packages.nextElement();
	    writePackage(writer, pkg, output, pos++);
	}
	pos = 0;
	for (Enumeration objects = JObject.all(); objects.hasMoreElements(); ) {
	    JObject obj = (JObject)objects.nextElement();
	    writeObject(writer, obj, output, pos++);
	}
	pos = 0;
	for (Enumeration threads = JThread.all(); threads.hasMoreElements(); ) {
	    JThread thread = (JThread)threads.nextElement();
	    writeThread(writer, thread, output, pos++);
	}
	pos = 0;
	for (Enumeration invs = treeModel.all().elements(); invs.hasMoreElements(); ) {
	    StdInvocation inv = (StdInvocation)invs.nextElement();
	    writeInvocation(writer, inv, output, pos++);
	}
	if (output) {
	    // epilog
	    writer.printEndElement("javinci.model:JVProcess");
	}
    }   // writeProcess()

    protected static void writePackage(XMIPrintWriter writer, JPackage pkg,
	boolean output, int pos) {
	if (!output) {
	    addToIndex(pkg, pos);
	} else {
	    // export package and any child packages
	    writer.printOpenStartElement("packages");
	    writer.printAttribute("xsi:type", "javinci.model:JVPackage");
	    String name = pkg.name();
	    // The package whose name is the literal "<null>" is written as the default package.
	    if (name.equals("<null>")) {
		name = "(default package)";
	    }
	    writer.printAttribute("name", normalizeClassNotation(name));
	    if (pkg.parent() != null) {
		writer.printAttribute("parent", getReference(pkg.parent()));
	    }
	    Vector subpackages = pkg.packages();
	    int numSubpackages = subpackages.size();
	    if (numSubpackages > 0) {
		// Subpackage references are joined by single spaces inside one attribute, for example
		// "/@packages.3 /@packages.4".
		writer.printAttributeStart("subPackages");
		for (int i = 0; i < numSubpackages; i++) {
		    if (i > 0) {
			writer.printAttributeValueIncrement(" ");
		    }
		    writer.printAttributeValueIncrement(
			getReference((JPackage)subpackages.elementAt(i)));
		}
		writer.printAttributeEnd();
	    }
	    writer.printCloseLongStartElement();
	}
	int classPos = 0;
	for (Enumeration classes = pkg.classes().elements();
		classes.hasMoreElements(); ) {
	    JClass clas = (JClass)classes.nextElement();
	    writeClass(writer, clas, output, classPos++);
	}
	if (output) {
	    // epilog
	    writer.printEndElement("packages");
	}
    }   // writePackage()

    /**
     * The interface attribute is true when any traced class lists this class as an interface, as
     * gathered by buildInterfacesTable.
     */
    protected static void writeClass(XMIPrintWriter writer, JClass clas,
	boolean output, int pos) {
	if (!output) {
	    addToIndex(clas, pos);
	} else {
	    boolean isArrayClass = clas instanceof JArrayClass;
	    String metaClassname =
		isArrayClass ? "javinci.model:JVArrayClass" :
		    "javinci.model:JVClass";
	    // The class's own class object, if the trace has one, is written as a reference into the
	    // objects list.
	    JObject classObject = clas.getClassObject();
	    // prolog
	    writer.printOpenStartElement("classes");
	    writer.printAttribute("xsi:type", metaClassname);
	    writer.printAttribute("name", normalizeClassNotation(clas.name()));
	    if (allInterfaces.get(clas) != null) {
		writer.printAttribute("interface", "true");
	    }
	    if (classObject != null) {
		writer.printAttribute("classObjects", getReference(classObject));
	    }
	    // interfaces, if any
	    if (clas.hasInterfaces()) {
		writer.printAttributeStart("implements");
		boolean firstElement = true;
		for (Enumeration interfaces = clas.interfaces(); interfaces.hasMoreElements(); ) {
		    JClass interfac = (JClass)interfaces.nextElement();
		    if (!firstElement) {
			writer.printAttributeValueIncrement(" ");
		    }
		    writer.printAttributeValueIncrement(getReference(interfac));
		    firstElement = false;
		}
		writer.printAttributeEnd();
	    }
	    // superclass information, if any
	    if (clas.superclass() != null) {
		writer.printAttribute("extends", getReference(clas.superclass()));
	    }
	    writer.printCloseLongStartElement();
	    // export member functions
	}
	JMessage[] messages = clas.messages();
	// The method count comes from numberOfMethods rather than the array length.
	int numMethods = (messages == null) ? 0 : clas.numberOfMethods();
	// The method index i is its position within the class in both passes. A null messages array
	// counts as zero methods, and spare slots past the methods added are not read.
	for (int i = 0; i < numMethods; i++) {
	    JMessage method = clas.messages()[i];
	    writeMethod(writer, method, output, i);
	}
	if (output) {
	    // epilog
	    writer.printEndElement("classes");
	}
    }   // writeClass()

    /**
     * A class constructor gets only the classConstructor attribute; the constructor attribute is
     * reserved for other constructors, so a method never carries both.
     */
    protected static void writeMethod(XMIPrintWriter writer,
	JMessage method, boolean output, int pos) {
	if (!output) {
	    addToIndex(method, pos);
	} else {
	    writer.printOpenStartElement("methods");
	    writer.printAttribute("xsi:type", "javinci.model:JVMethod");
	    writer.printAttribute("name", method.name());
	    writer.printAttribute("signature", method.signature());
	    writer.printAttribute("fullName", method.toString());
	    if (method.returnType() != null) {
		writer.printAttribute("returnTypeName", method.returnType());
	    }
	    if (method.isConstructor() && !method.isClassConstructor()) {
		writer.printAttribute("constructor", "true");
	    }
	    if (method.isClassConstructor()) {
		writer.printAttribute("classConstructor", "true");
	    }
	    writer.printCloseShortStartElement();
	}
    }   // writeMethod()

    /**
     * The thread id comes from the shared counter, so ids follow the order of JThread.all()
     * starting at 1.
     */
    protected static void writeThread(XMIPrintWriter writer, JThread thread,
	boolean output, int pos) {
	if (!output) {
	    addToIndex(thread, pos);
	} else {
	    writer.printOpenStartElement("threads");
	    writer.printAttribute("xsi:type", "javinci.model:JVThread");
	    writer.printAttribute("name", thread.getName());
	    writer.printAttribute("id", threadId++);
	    writer.printAttribute("startTime",
		ticksToSeconds(deltaTicks(thread.startTime())));
	    // A stop time of 0 counts as still running, and the trace's maximum time is used in its
	    // place.
	    long stop = (thread.stopTime() == 0) ? transceiver.maxTime() :
		thread.stopTime();
	    writer.printAttribute("stopTime", ticksToSeconds(deltaTicks(stop)));
	    if (thread.threadObject() != null) {
		writer.printAttribute("threadObject",
		    getReference(thread.threadObject()));
	    }
	    // The thread's root in the invocation tree is written as its initialInvocations reference
	    // when one exists.
	    StdInvocation rootInvocation =
		(StdInvocation)treeModel.root(thread);
	    if (rootInvocation != null) {
		writer.printAttribute("initialInvocations",
		    getReference(rootInvocation));
	    }
	    writer.printCloseShortStartElement();
	}
    }   // writeThread()

    protected static void writeObject(XMIPrintWriter writer,
	JObject object, boolean output, int pos) {
	if (!output) {
	    addToIndex(object, pos);
	} else {
	    writer.printOpenStartElement("objects");
	    writer.printAttribute("xsi:type", "javinci.model:JVFullTraceObject");
	    writer.printAttribute("id", objectId++);
	    // A class object's type is java.lang.Class, and the attribute is left out if that class is
	    // not in the trace. Any other object refers to the class it is an instance of.
	    if (object.isClassObject()) {
		if (classClass != null) {
		    writer.printAttribute("isA", getReference(classClass));
		}
	    } else {
		writer.printAttribute("isA", getReference(object.instanceOf()));
	    }
	    writer.printAttribute("size", object.size());
	    writer.printAttribute("createTime",
		ticksToSeconds(deltaTicks(object.creationTime())));
	    if (object.creatingThread() != null) {
		writer.printAttribute("thread",
		    getReference(object.creatingThread()));
	    }
	    writer.printCloseShortStartElement();
	}
    }   // writeObject()

    protected static void writeInvocation(XMIPrintWriter writer,
	StdInvocation inv, boolean output, int pos) {
	if (!output) {
	    addToIndex(inv, pos);
	} else {
	    writer.printOpenStartElement("invocations");
	    writer.printAttribute("xsi:type",
		"javinci.model:JVFullMethodInvocation");
	    writer.printAttribute("entryTime",
		ticksToSeconds(deltaTicks(inv.start())));
	    // An end of -1 marks an invocation that never returned; it is given the trace's maximum
	    // time as its exit.
	    long end = (inv.end() == -1) ? transceiver.maxTime() : inv.end();
	    writer.printAttribute("exitTime",
		ticksToSeconds(deltaTicks(end)));
	    // Overhead is a duration, so it is converted to seconds directly without going through
	    // deltaTicks.
	    writer.printAttribute("overhead",
		ticksToSeconds(inv.getMyTracingOverhead()));
	    writer.printAttribute("stackDepth", stackDepth(inv));
	    if (inv.object() != null) {
		writer.printAttribute("owningObject",
		    getReference(inv.object()));
	    }
	    if (inv.thread() != null) {
		writer.printAttribute("thread", getReference(inv.thread()));
	    }
	    if (inv.message() != null) {
		writer.printAttribute("method", getReference(inv.message()));
	    }
	    if (inv.caller() != null) {
		writer.printAttribute("invokedBy", getReference((StdInvocation)inv.caller()));
	    }
	    int numCallees = inv.numberOfCallees();
	    if (numCallees > 0) {
		// Callee references are written in callee index order and separated by spaces, matching
		// the invokedBy link each callee writes back.
		writer.printAttributeStart("invokes");
		for (int i = 0; i < numCallees; i++) {
		    if (i > 0) {
			writer.printAttributeValueIncrement(" ");
		    }
		    writer.printAttributeValueIncrement(getReference((StdInvocation)inv.callee(i)));
		}
		writer.printAttributeEnd();
	    }
	    writer.printCloseShortStartElement();
	}
    }   // writeInvocation()

    /**
     * If the same element is added again, its later position replaces the earlier one.
     */
    protected static void addToIndex(Object modelElement, int pos) {
	Integer position = new Integer(pos);
	index.put(modelElement, position);
    }   // addToIndex()

    protected static String getReference(JPackage pkg) {
	return "/" + getReferenceOneHop(pkg);
    }   // getReference(JPackage)
		
    protected static String getReference(JObject object) {
	return "/" + getReferenceOneHop(object);
    }   // getReference(JObject)

    protected static String getReference(JThread thread) {
	return "/" + getReferenceOneHop(thread);
    }   // getReference(JThread)

    protected static String getReference(StdInvocation inv) {
	return "/" + getReferenceOneHop(inv);
    }   // getReference(StdInvocation)

    protected static String getReference(Burst burst) {
	return "/" + getReferenceOneHop(burst);
    }   // getReference(Burst)

    /**
     * Positions are only unique within a parent, so a class path starts with its package hop.
     */
    protected static String getReference(JClass clas) {
	return "/" + getReferenceOneHop(clas.packag()) +
	    getReferenceOneHop(clas);
    }   // getReference(JClass)

    protected static String getReference(JMessage method) {
	return "/" + getReferenceOneHop(method.implementor().packag()) +
	    getReferenceOneHop(method.implementor()) +
	    getReferenceOneHop(method);
    }   // getReference(JMessage)

    protected static String getReferenceOneHop(Object modelElement) {
	Integer position = (Integer)index.get(modelElement);
	return "/@" + getContainment(modelElement) + "." + position;
    }   // getReferenceOneHop()

    /**
     * JPackage and JClass are tested before the more general cases, and an array class, being a
     * JClass, maps to classes. An unknown type prints an error and yields null.
     */
    protected static String getContainment(Object modelElement) {
	if (modelElement instanceof JPackage) {
	    return "packages";
	} else if (modelElement instanceof JClass) {
	    return "classes";
	} else if (modelElement instanceof JMessage) {
	    return "methods";
	} else if (modelElement instanceof JObject) {
	    return "objects";
	} else if (modelElement instanceof StdInvocation) {
	    return "invocations";
	} else if (modelElement instanceof JThread) {
	    return "threads";
	} else if (modelElement instanceof Burst) {
	    return "collectionBoundaryPoints";
	}
	System.err.println("Internal error: unknown model element "+
	    "type for export: ");
	return null;
    }   // getContainment()

    protected static long deltaTicks(long ticks) {
	// ticks are returned unchanged
	return ticks;
    }   // deltaTicks()

    /**
     * If the trace version has real timestamps, the transceiver converts ticks to nanoseconds;
     * otherwise ticks are taken as nanoseconds. Either way 2500000000 ns gives 2.5 seconds.
     */
    protected static double ticksToSeconds(long ticks) {
	long timeInNanos = transceiver.traceVersionSupportsRealTimestamps() ?
                transceiver.traceVersionConvertToNanoseconds(ticks) : ticks;
	return timeInNanos / 1E9;
    }   // ticksToSeconds()

    /**
     * The overhead is stored as an int of nanoseconds, so the largest value it can give is about
     * 2.147 seconds.
     */
    protected static double nanos32ToSeconds(int nanos32) {
	return nanos32 / 1E9;
    }   // nanos32ToSeconds()

    /**
     * Accepts both the slash and the dotted form of the name and returns the first match in
     * JClass.all() order.
     */
    private static JClass findClassClass() {
	for (Enumeration classes = JClass.all(); classes.hasMoreElements(); ) {
	    JClass clas = (JClass)classes.nextElement();
	    if (clas.name().equals("java/lang/Class") || clas.name().equals("java.lang.Class")) {
		return clas;
	    }
	}
	return null;
    }   // findClassClass()

    /**
     * Turns slash notation into dotted notation, so java/util/Vector becomes java.util.Vector.
     */
    private static String normalizeClassNotation(String string) {
	return string.replace('/', '.');
    }   // normalizeClassNotation()

    /**
     * Counts the caller links up to the root: a root invocation has depth 1, and a method called
     * by a method called from the root has depth 3.
     */
    private static int stackDepth(StdInvocation inv) {
	int depth = 1;	// start at 1
	Invocation caller = inv.caller();
	while (caller != null) {
	    caller = caller.caller();
	    depth++;
	}
	return depth;
    }   // stackDepth()

}   // trace/XMITrace
