/*
 * Exposes JPath objects as table rows with nine columns, so that queries and views can read path
 * attributes through one shared adapter instance. Columns THIS through TIME_ON_PATH come straight
 * from the JPath in the two-argument getValueAt. The two wrapper columns come from the slice-aware
 * overload, which walks the invocation chain from tail up to head and asks WrapperFinder about
 * each invocation in the given slice. The constructor registers every column and then picks the
 * subsets that are viewable and shown by default.
 */
package torrerio.data;

import torrerio.entities.JPath;
import torrerio.tasks.WrapperFinder;
import torrerio.tree.StdInvocation;

/**
 * Data adapter for torrerio.entities.JPath objects
 */

public class PathDataAdapter extends AbstractDataAdapter {
    /**
     * Built when the class initialises and handed out by type(); the constructor is
     * package-private, so callers elsewhere reach the adapter only through this instance.
     */
    static final PathDataAdapter _type = new PathDataAdapter();
    static final int THIS = 0;
    static final int THREAD = 1;
    static final int HEAD = 2;
    static final int TAIL = 3;
    static final int PATH_LENGTH = 4;
    static final int OBJECTS_ON_PATH = 5;
    static final int TIME_ON_PATH = 6;
    static final int WRAPPERS_ON_PATH = 7;
    static final int MAX_WRAPPER_CHAIN = 8;

    //  Update the value below when you add or remove a column
    static final int _numAttributes = 9;

    PathDataAdapter() {
        super(_numAttributes, "torrerio.entities.JPath", THIS);
        defineColumn(THIS, "path", "torrerio.entities.JPath");
        defineColumn(THREAD, "thread", "torrerio.entities.JThread");
        defineColumn(HEAD, "head", "torrerio.tree.StdInvocation");
        defineColumn(TAIL, "tail", "torrerio.tree.StdInvocation");
        defineColumn(PATH_LENGTH, "length", "java.lang.Integer");
        defineColumn(OBJECTS_ON_PATH, "objects", "java.lang.Integer");
        defineColumn(TIME_ON_PATH, "time", "java.lang.Long");
        defineColumn(WRAPPERS_ON_PATH, "wrappers", "java.lang.Float",
            null, true, true);
        defineColumn(MAX_WRAPPER_CHAIN, "wrapper chain", "java.lang.Integer",
            null, true, true);
        // HEAD and TAIL can be viewed but are left out of the default set; THIS is in neither.
        _viewableAttributes = new int[] {
            THREAD, PATH_LENGTH, TIME_ON_PATH, OBJECTS_ON_PATH, HEAD, TAIL,
            WRAPPERS_ON_PATH, MAX_WRAPPER_CHAIN
        };
        _defaultAttributes = new int[] {
            THREAD, PATH_LENGTH, TIME_ON_PATH, OBJECTS_ON_PATH,
            WRAPPERS_ON_PATH, MAX_WRAPPER_CHAIN
        };
    }

    public DataSet all() {
        return new DataSet(type(), JPath.allVector());
    }

    /**
     * The wrapper columns fall to the default branch here and yield null, because they can only be
     * computed within a slice.
     */
    public Object getValueAt(Data object, int columnIndex) {
        JPath p = (JPath)object;
        switch (columnIndex) {
            case THIS:
                return p;
            case THREAD:
                return p.thread();
            case HEAD:
                return p.head();
            case TAIL:
                return p.tail();
            case PATH_LENGTH:
                return new Integer(p.length());
            case OBJECTS_ON_PATH:
                return new Integer(p.objectsOnPath());
            case TIME_ON_PATH:
                return new Long(p.timeOnPath());
            default:
                return null;
        }
    }

    public Object getValueAt(Data object, int columnIndex, Slice slice)
        throws QueryEvaluationException {
        JPath p = (JPath)object;
        switch (columnIndex) {
            case WRAPPERS_ON_PATH:
                StdInvocation current = p.tail();
                int wrapperCount = 0;
                // Compares by identity and stops on reaching head, so head itself is never tested;
                // every invocation from tail upward, excluding head, is checked.
                while (current != p.head()) {
                    if (WrapperFinder.isWrapper(slice, current))
                        wrapperCount++;
                    current = (StdInvocation)current.parent();
                }
                // The cast makes this float division: 2 wrappers on a path of length 4 gives 0.5,
                // not the 0 that int division would give. A length of 0 gives NaN or Infinity, not
                // an exception.
                return new Float(((float)wrapperCount) / p.length());
            case MAX_WRAPPER_CHAIN:
                // Reuses the variable declared in the previous case, since switch cases share one
                // scope.
                current = p.tail();
                int maxChainLength = 0;
                int currentChainLength = 0;
                // Tracks the longest run of consecutive wrappers: the flags W,W,N,W,W,W read from
                // the tail up give a run of 2, reset to 0 at N, then a run of 3 that is kept by
                // the check after the loop.
                while (current != p.head()) {
                    if (WrapperFinder.isWrapper(slice, current))
                        currentChainLength++;
                    else {
                        if (currentChainLength > maxChainLength)
                            maxChainLength = currentChainLength;
                        currentChainLength = 0;
                    }
                    current = (StdInvocation)current.parent();
                }
                //  Account for a chain that runs up to the head
                if (currentChainLength > maxChainLength)
                    maxChainLength = currentChainLength;
                return new Integer(maxChainLength);
            default:
                return null;
        }
    }

    public String pluralName() {
        return "Paths";
    }

    public static PathDataAdapter type() {
        return _type;
    }

    public String typeName() {
        return "Path";
    }
}
