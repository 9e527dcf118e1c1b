package torrerio.main;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import torrerio.entities.Burst;
import torrerio.models.GcModel;
import torrerio.models.GenerationModel;
import torrerio.models.PropertyValueModel;
import torrerio.models.SelectionModel;
import torrerio.models.TreeModel;
import torrerio.models.UserEventModel;
import torrerio.trace.EventSource;
import torrerio.trace.Transceiver;
import torrerio.ui.LiveConfiguration;
import torrerio.ui.Workspace;
import torrerio.util.ColorNamer;

/**
 * The start object and major structure of the Torrerio system.
 * Torrerio's main class. Starts up the system.
 */
public class Torrerio {

    /**
     * Fraction of _maxheap above which checkMemory stops method sequence recording. With
     * TORRERIO_MAXHEAP=64M that is about 57.6 MB of totalMemory().
     */
    private static final float MEMSAT = 0.9F;
    private static Hashtable _registry = new Hashtable();
    private static Transceiver _trans;
    private static TreeModel _treemodel;
    private static GcModel _gcmodel;
    private static SelectionModel _selectionmodel;
    private static UserEventModel _usereventmodel;
    private static GenerationModel _generationmodel;
    private static PropertyValueModel _propertyvaluemodel;
    private static String _trace = null;
    /**
     * Stays Long.MAX_VALUE unless TORRERIO_MAXHEAP parses. That keeps memorySaturation near zero
     * and the memory check inert.
     */
    private static long _maxheap = Long.MAX_VALUE;
    private static boolean _memoryDanger = false;
    private static EventSource _eventSource;
    private static boolean _advancedFeaturesEnabled;
    public static final boolean advancedFeaturesEnabled() {
        return _advancedFeaturesEnabled;
    }
    private static boolean _externalRelease;
    public static final boolean externalRelease() {
        return _externalRelease;
    }
    // Live instrumentation configuration:
    static LiveConfiguration _liveConfiguration;

    /** Returns false, when running in a memory danger situation
     */
    public static boolean checkMemory() {
        // The danger flag latches and is never cleared here. The filter change and warning
        // therefore happen once, and later calls only print the percentage. The run of carriage
        // returns redraws the same console line.
        if (_memoryDanger) {
            System.err.print("\r\r\r\r\r\r\r\r\r\rMemory at "
                    + (int) (100 * memorySaturation()) + " % of max capacity  ");
            return false;
        } else if (memorySaturation() > MEMSAT) {
            TreeModel.setFilter(-1);
            System.err.println("Warning: memory is getting limited. "
                    + "No longer recording sequence of methods");
            _memoryDanger = true;
        }
        return !_memoryDanger;
    }

    /**
     * Warns only when this exact object is already stored under this name. A different object
     * under the same name is replaced without a warning by the put that follows.
     */
    private static void checkRedundantRegistration(String name, Object component) {
        if (getComponent(name) == component)
            System.err.println("Torrerio error: component " + component.toString()
                    + " multiply registered under \"" + name + "\"");
    }

    public static boolean connectionIsLive() {
        return eventSource().isSocketConnection();
    }

    /** true if the trace was generated some time ago, and is stored in a file for instance
     */
    public static boolean connectionIsPostMortem() {
        if (eventSource().getSourceType() == EventSource.FILE)
            return true;
        else return false;
    }

    /**
     * The source from which events are read
     * @return the source of trace events
     */
    public static EventSource eventSource() {
        return _eventSource;
    }

    /** Gets a specific component (or model) registered under a name with registerComponent.
     */
    public static Object getComponent(String name) {
        return _registry.get(name);
    }

    public static LiveConfiguration getLiveConfiguration() {
        if (_liveConfiguration == null)
            _liveConfiguration = new LiveConfiguration();
        return _liveConfiguration;
    }

    public static String getTrace() {
        return _trace;
    }

    /**
     * torrerio.plaf must name a LookAndFeel class. If setLookAndFeel throws, main propagates it
     * and startup stops.
     */
    protected static void initSwing() throws Exception {
        String plaf = System.getProperty("torrerio.plaf");
        if (plaf == null) {
            plaf = UIManager.getSystemLookAndFeelClassName();
        }

        UIManager.setLookAndFeel(plaf);
    }

    /**
     * Example "1.4.2" gives major 1 and minor 4, so true. "11.0.2" gives major 11 and is true
     * whatever the minor part.
     */
    public static final boolean isRunningJava2() {
        String stringVersion = System.getProperty("java.version");
        int firstPoint = stringVersion.indexOf(".");
        int lastPoint = stringVersion.lastIndexOf(".");
        if (lastPoint <= firstPoint)
            return true;
        int majorVersion = Integer.parseInt(stringVersion.substring(0, firstPoint));
        int minorVersion = Integer.parseInt(stringVersion.substring(firstPoint + 1, lastPoint));
        if (majorVersion > 1 || (majorVersion == 1 && minorVersion >= 2))
            return true;
        return false;
    }

    /**
     * Torrerio's main method.
     * Starts up Torrerio
     */
    public static void main(String args[]) throws Exception {
        System.err.println("Licensed Materials - Properties of Example Corp");
        System.err.println("(c) Copyright Example Corp. 1998-2008 All rights Reserved.");
        System.err.println("Example Corp is a Trademark of Example Corporation");
        System.err.println(version());
        // More than one argument prints usage and stops before any UI starts. No argument leaves
        // _trace null.
        if (args.length > 1) {
            System.out.println("usage: torrerio.main.Torrerio <trace>");
            return;
        } else if (args.length == 1) {
            _trace = args[0];
        }
        // The look and feel is set before any model or window is built, so every Swing component
        // created afterwards uses it.
        initSwing();
        setFeatureLevel();
        // Each model is registered under its class name, which is the key selectionModel() looks
        // up.
        _treemodel = new TreeModel("the treemodel");
        registerComponent(_treemodel);
        _gcmodel = new GcModel("the garbage collection model");
        registerComponent(_gcmodel);
        _selectionmodel = new SelectionModel("the selectionmodel");
        registerComponent(_selectionmodel);
        _usereventmodel = new UserEventModel("the user event model");
        registerComponent(_usereventmodel);
        _generationmodel = new GenerationModel("the generation model");
        registerComponent(_generationmodel);
        _propertyvaluemodel = new PropertyValueModel("the user-defined property values model");
        registerComponent(_propertyvaluemodel);

        _eventSource = new EventSource();
        // The first workspace is built on the event thread, as Swing requires, so the Tracing menu
        // it builds is not rebuilt at the same time by the progress of opening the trace.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                new Workspace();
            }
        });
        // The heap limit is read only after the workspace exists. Any memory check before this
        // point measures against Long.MAX_VALUE.
        setMaxHeapSize();
        ColorNamer.setup();
    }

    /**
       Ratio of memory used by Torrerio to the maximum number allowed
       (-DTORRERIO_MAXHEAP= ).
    */
    public static float memorySaturation() {
        // totalMemory(): heap used by Torrerio at the moment
        return (float) Runtime.getRuntime().totalMemory() / _maxheap;
    }

    public static void popupBrowser(String url) {
        String browser = System.getProperty("TORRERIO_BROWSER");
        String doc = System.getProperty("TORRERIO_DOC");
        try {
            // doc and url are joined with no separator, so TORRERIO_DOC must end with whatever url
            // needs. exec splits the command on whitespace, so a path with spaces becomes several
            // arguments. An unset property appears as "null" in the command.
            Runtime.getRuntime().exec(browser + " " + doc + url);
        } catch (Exception e) {
            System.err.println("Could not start web browser with: " + browser);
            System.err.println("Start Torrerio with the environment variables defined:");
            System.err.println("java -DTORRERIO_BROWSER=<Your Browser Program> -DTORRERIO_DOC=<Torrerio Documentation path> torrerio.main.Torrerio");
        }
    }

    /**
       Registers an object as doing a certain kind of job.
    */
    public static void registerComponent(Object component) {
        // Keyed by fully qualified class name, so registering a second instance of the same class
        // replaces the first.
        String name = component.getClass().getName();
        checkRedundantRegistration(name, component);
        _registry.put(name, component);
    }

    /**
       Registers an object as doing a certain kind of job.
       @param name The name to register the component under. Any request
        for a component with this name returns the component given in the
        actual argument.
       @param component The component to register.
    */
    public static void registerComponent(String name, Object component) {
        checkRedundantRegistration(name, component);
        _registry.put(name, component);
    }

    /**
     * @return The central SelectionModel of this Torrerio system
     */
    public static SelectionModel selectionModel() {
        // Falls back to the registry when main has not set the field.
        if (_selectionmodel == null)
            _selectionmodel = (SelectionModel) getComponent("torrerio.models.SelectionModel");
        return _selectionmodel;
    }

    /**
     * Applies to every workspace returned by Workspace.workspaces().
     */
    public static void setEnabled(boolean enabled) {
        Enumeration workspaces = Workspace.workspaces();
        while (workspaces.hasMoreElements())
            ((Workspace) workspaces.nextElement()).setEnabled(enabled);
    }

    private static void setFeatureLevel() {
        String advanced = System.getProperty("torrerio.enableAdvancedFeatures");
        // Accepts "yes" or "true" in any case. An absent or other value disables advanced
        // features.
        _advancedFeaturesEnabled = advanced != null && (advanced.toUpperCase().equals("YES")
                || advanced.toUpperCase().equals("TRUE"));
        _externalRelease = false;
    }

    /** Try to read the maximum the Torrerio memory size from the
        system property TORRERIO_MAXHEAP.
    */
    protected static void setMaxHeapSize() {
        String envvar = System.getProperty("TORRERIO_MAXHEAP");
        if (envvar == null) {
            return;
        }

        // Upper-casing makes "64m" and "64M" equivalent. Suffixes are tried G, then M, then K, and
        // the first one found sets the multiplier.
        envvar = envvar.toUpperCase();
        long multiplier = 1;
        int pos = envvar.indexOf('G');
        if (pos >= 0) {
            multiplier = 1024 * 1024 * 1024;
        } else {
            pos = envvar.indexOf('M');
            if (pos >= 0) {
                multiplier = 1024 * 1024;
            } else {
                pos = envvar.indexOf('K');
                if (pos >= 0) {
                    multiplier = 1024;
                }
            }
        }
        String thedigits = envvar;
        // A suffix at position 0 leaves the whole string to parse, which fails. With no suffix the
        // whole string is a byte count, e.g. "512" gives 512 bytes.
        if (pos >= 1) {
            thedigits = envvar.substring(0, pos);
        }
        try {
            // "64M" gives 64 * 1048576 = 67108864. On a parse failure _maxheap keeps its previous
            // value.
            _maxheap = Long.parseLong(thedigits) * multiplier;
        } catch (Exception e) {
            System.err.println("Incorrect format for TORRERIO_MAXHEAP. Example: TORRERIO_MAXHEAP=64M");
        }
    }

    public static boolean traceIsJVMPI() {
        return eventSource().isJVMPI();
    }

    /** true if the connection is live or bursts have already been received
     */
    public static boolean traceIsLive() {
        // Any burst received counts as live, even when the connection is not a socket.
        if (connectionIsLive() || Burst.numBurstsSoFar() > 0)
            return true;
        else return false;
    }

    /** true if the trace was generated some time ago, and is stored in a file
     */
    public static boolean traceIsPostMortem() {
        return !traceIsLive();
    }

    /** Take the component or model off the central Torrerio system registry
     */
    public static void unregisterComponent(Object component) {
        // Compares by identity and removes every name the component is registered under.
        Enumeration keys = _registry.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (_registry.get(key) == component)
                _registry.remove(key);
        }
    }

    /** Take the component or model off the central Torrerio system registry
       @param name The name the component is registered under.
    */
    public static void unregisterComponent(String name) {
        _registry.remove(name);
    }

    public static final boolean valuesEnabled() {
        return true;
    }

    public static final String version() {
        return "TorrerioLive build 20091124 ";
    }
}
