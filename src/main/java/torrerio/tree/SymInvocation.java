/*
 * Groups actual invocations into a tree of symbolic patterns, where one pattern covers invocations
 * of the same method whose direct callees call the same methods in the same order. Actual
 * invocations are collected with addActualInvocation, which also adds up their durations.
 * sortInvocations then sorts them into the patterns kept in _sortedinvocations and lays out each
 * pattern's time span. The render mode selects one of those patterns, and depth and
 * expandUnsortedPatterns descend only into the selected one. Argument, field and return values are
 * not kept for patterns, so those accessors return null.
 */
package torrerio.tree;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.util.StringSortedVector;
import torrerio.values.ArgumentsTupleValue;
import torrerio.values.FieldsTupleValue;
import torrerio.values.Value;

/** 
 * A "symbolic" invocation. An abstraction of actual invocations, grouping
 * invocations of the same method that have the same sequence of callee
 * methods.
 */

public class SymInvocation extends InvocationTreeNode {

    private Vector _actualinvocations;
    /**
     * Patterns built by sortInvocations; render mode values index into this list.
     */
    private StringSortedVector _sortedinvocations;
    private JObject _object;
    private JMessage _message;
    private long _start;
    /**
     * Holds the summed duration of finished actual invocations, so end() minus start() is their
     * total time while _start is still zero.
     */
    private long _end;
    private int _utime;
    private int _ktime;
    private boolean _sorted;
    /**
     * -1 means no pattern is selected; nextRenderMode moves it through the sorted patterns.
     */
    private int _rendermode;

    public SymInvocation() {
        _actualinvocations = new Vector();
        _sortedinvocations = new StringSortedVector();
        _sorted = false;
        _rendermode = -1;
        _object = null;
        _message = null;
    }

    /**
     * Copies only the object and message; the new node has no callees and no actual invocations.
     */
    public SymInvocation(Invocation template) {
        _actualinvocations = new Vector();
        _sortedinvocations = new StringSortedVector();
        _sorted = false;
        _rendermode = -1;
        _object = template.object();
        _message = template.message();
    }

    public Invocation actualInvocation(int i) {
        return (Invocation) _actualinvocations.elementAt(i);
    }

    public Enumeration actualInvocations() {
        return _actualinvocations.elements();
    }

    /**
     * Only invocations with a positive end add to the total, so a call still on the stack (end -1)
     * is listed but adds no time.
     */
    public void addActualInvocation(Invocation actualinv) {
        _actualinvocations.addElement(actualinv);
        if (actualinv.end() > 0) {
            _end += (actualinv.end() - actualinv.start());
        }
    }

    public void addCallee(Invocation inv) {
        add((SymInvocation) inv);
    }

    public void addCallee(Invocation inv, int i) {
        add((SymInvocation) inv, i);
    }

    /**
     * Moves this node to begin at start while keeping its length, then spaces the callees evenly
     * inside it without moving the callees' own subtrees.
     */
    protected void adjustTimes(long start) {
        long delta = end() - start();
        start(start);
        end(start + delta);
        long previousend = start;
        int totaltimechildren = 0;
        int nr = numberOfCallees();
        if (nr == 0)
            return;
        for (int i = 0; i < nr; i++) {
            totaltimechildren += (callee(i).end() - callee(i).start());
        }
        // Example: a length of 100 with two callees of 30 each leaves 40 free, so the gap is 20
        // and the callees occupy offsets 20 to 50 and 70 to 100.
        long gap = ((end() - start()) - totaltimechildren) / nr;
        for (int i = 0; i < numberOfCallees(); i++) {
            Invocation callee = callee(i);
            // A callee that already starts at or after the gap keeps its position, and the next
            // callee is spaced from its end.
            if (callee.start() < (previousend + gap)) {
                delta = callee.end() - callee.start();
                callee.start(previousend + gap);
                callee.end(previousend + gap + delta);
            }
            previousend = callee.end();
        }

    }

    public ArgumentsTupleValue argValues() {
        return null;
    }

    public Invocation callee(int i) {
        return (Invocation) child(i);
    }

    public Invocation caller() {
        return (Invocation) parent();
    }

    public void caller(Invocation p) {
        parent((SymInvocation) p);
    }

    /**
     * Follows only the pattern chosen by the render mode, so with mode -1 the depth is 1.
     */
    public int depth() {
        int deepest = 0;
        int rm = renderMode();
        if (rm >= 0) {
            SymInvocation si = sortedSymbolInvocation(rm);
            int fanout = si.numberOfCallees();
            for (int i = 0; i < fanout; i++) {
                SymInvocation child = (SymInvocation) si.callee(i);
                int depth = child.depth();
                if (depth > deepest) {
                    deepest = depth;
                }
            }
        }
        return deepest + 1;
    }

    public long end() {
        return _end;
    }

    public void end(long t) {
        _end = t;
    }

    /** 
     * If not yet sorted, sorts the invocations of this pattern and recursively
     * expands the callees of the sorted pattern selected by the render mode.
     */
    public void expandUnsortedPatterns() {
        // Result is discarded.
        numberOfSortedSymbolInvocations();
        if (!sorted()) {
            sortInvocations();
            // An unsorted node is still at mode -1, so this step selects the last pattern after
            // sorting.
            nextRenderMode();
            SymInvocation mostExpensive = sortedSymbolInvocation(renderMode());
            int fanout = mostExpensive.numberOfCallees();
            for (int i = 0; i < fanout; i++) {
                SymInvocation child = (SymInvocation) mostExpensive.callee(i);
                child.expandUnsortedPatterns();
            }
        } else
            return;

    }

    public FieldsTupleValue fieldValuesAtEnter() {
        return null;
    }

    public FieldsTupleValue fieldValuesAtExit() {
        return null;
    }

    /**
     * Returns the first pattern that matches actinv; if none matches, creates one whose callees
     * copy actinv's callees.
     */
    protected SymInvocation getSymInvocation(Invocation actinv) {
        SymInvocation found = null;
        int nrsortinv = _sortedinvocations.size();
        for (int i = 0; i < nrsortinv; i++) {
            SymInvocation syminv = (SymInvocation) _sortedinvocations.elementAt(i);
            if (syminv.matches(actinv)) {
                found = syminv;
                break;
            }
        }
        if (found == null) {
            // One child per callee, in the same order, so sortInvocations can add actual callee j
            // to pattern child j.
            found = new SymInvocation(actinv);
            for (int i = 0; i < actinv.numberOfCallees(); i++) {
                found.addCallee(new SymInvocation(actinv.callee(i)));
            }
            _sortedinvocations.addElement(found);
            return found;
        }
        return found;
    }

    public JClass implementor() {
        return _message.implementor();
    }

    public int ktime() {
        return _ktime;
    }

    /**
     * Compares methods by identity: same JMessage and same number of callees, with callee j's
     * JMessage equal at each position.
     */
    protected boolean matches(Invocation inv) {
        if (numberOfCallees() != inv.numberOfCallees()) {
            return false;
        }
        if (message() != inv.message()) {
            return false;
        }
        for (int j = 0; j < inv.numberOfCallees(); j++) {
            if (callee(j).message() != inv.callee(j).message()) {
                return false;
            }
        }
        return true;

    }

    public JMessage message() {
        return _message;
    }

    /**
     * Moves the mode down and wraps from -1 to the last pattern; with three patterns the order is
     * -1, 2, 1, 0, -1, 2.
     */
    public void nextRenderMode() {
        if (!_sorted)
            sortInvocations();
        _rendermode--;
        if (_rendermode < -1) {
            _rendermode = numberOfSortedSymbolInvocations() - 1;
        }
    }

    public int numberOfActualInvocations() {
        return _actualinvocations.size();
    }

    public int numberOfCallees() {
        return numberOfChildren();
    }

    public int numberOfSortedSymbolInvocations() {
        return _sortedinvocations.size();
    }

    public JObject object() {
        return _object;
    }

    public void removeCallee(Invocation inv) {
        remove((SymInvocation) inv);
    }

    public int renderMode() {
        return _rendermode;
    }

    public Value returnValue() {
        return null;
    }

    public boolean sorted() {
        return _sorted;
    }

    public SymInvocation sortedSymbolInvocation(int i) {
        return (SymInvocation) _sortedinvocations.elementAt(i);
    }

    /**
     * Adds each actual invocation and its direct callees to the matching pattern. Then sorts the
     * patterns and sets their times.
     */
    public void sortInvocations() {
        int nrinv = _actualinvocations.size();
        for (int i = 0; i < nrinv; i++) {
            Invocation actinv = (Invocation) _actualinvocations.elementAt(i);
            SymInvocation syminv = getSymInvocation(actinv);
            syminv.addActualInvocation(actinv);
            for (int j = 0; j < syminv.numberOfCallees(); j++) {
                SymInvocation callee = (SymInvocation) syminv.callee(j);
                callee.addActualInvocation(actinv.callee(j));
            }
        }

        // The order is whatever StringSortedVector.sort produces; the render mode indices depend
        // on it.
        _sortedinvocations.sort();
        long previousend = start();
        // previousend is not updated inside the loop, so every pattern is aligned to start at this
        // node's start.
        for (int j = _sortedinvocations.size() - 1; j >= 0; j--) {
            SymInvocation syminv = (SymInvocation) _sortedinvocations.elementAt(j);
            syminv.adjustTimes(previousend);
        }

        _sorted = true;
    }

    public long start() {
        return _start;
    }

    public void start(long t) {
        _start = t;
    }

    public String toString() {
        long delta = end() - start();
        String strdelta = Long.toString(delta);
        int len = strdelta.length();
        // Pads the duration to the right of a 22-character column, for example a 3-digit value
        // gets 19 spaces before it.
        String buf = "                      ".substring(len);
        return new StringBuffer("SymInv ").append(implementor()).append(".").append(message()).append(
                ", ").append(buf).append(strdelta).append(", act:").append(
                _actualinvocations.size()).append(",sym:").append(_sortedinvocations.size()).append(
                ", rm:").append(_rendermode).append(",sorted:").append(_sorted).toString();
    }

    public int utime() {
        return _utime;
    }
}
