/*
 * Covers two orderings: SymInvocation ranks the merged sub-patterns of a method's calls by
 * duration, and StringSortedVector.addSorted keeps its strings in order as each one is inserted.
 */
package torrerio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JMethod;
import torrerio.tree.StdInvocation;
import torrerio.tree.SymInvocation;

public class StringSortedVectorTest {

    /**
     * Both leading constructor arguments are null. Only the message and the start and end times
     * matter to the sorting checked here.
     */
    private static StdInvocation invocation(JMessage m, long start, long end) {
        StdInvocation inv = new StdInvocation(null, null, m);
        inv.start(start);
        inv.end(end);
        return inv;
    }

    /** The execution pattern view first shows the most expensive sub-pattern: the last one after sorting. */
    @Test
    public void patternsSortByDurationSoTheMostExpensiveComesLast() {
        JClass c = new JClass("p/Sorted", 3);
        JMessage run = new JMethod(c, 1, (short) 1, "run", "()V");
        JMessage x = new JMethod(c, 2, (short) 1, "x", "()V");
        JMessage y = new JMethod(c, 3, (short) 1, "y", "()V");
        // This call of run lasts 100 (0 to 100) and calls x, while the one below lasts 9 (200 to
        // 209) and calls y, so the two sub-patterns differ in both callee and duration.
        StdInvocation expensive = invocation(run, 0, 100);
        expensive.addCallee(invocation(x, 10, 20));
        StdInvocation cheap = invocation(run, 200, 209);
        cheap.addCallee(invocation(y, 201, 202));

        SymInvocation pattern = new SymInvocation(expensive);
        pattern.addActualInvocation(expensive);
        pattern.addActualInvocation(cheap);
        // Both actual invocations are added before the patterns are expanded, so the expansion
        // sees the two calls of run.
        pattern.expandUnsortedPatterns();

        // Index 0 must be the cheap call's pattern, identified by its callee y. The renderMode()
        // index must give the expensive one with callee x.
        assertSame(y, pattern.sortedSymbolInvocation(0).callee(0).message());
        assertSame(x, pattern.sortedSymbolInvocation(pattern.renderMode()).callee(0).message());
    }

    /** The view's thread list is kept in name order as threads are added. */
    @Test
    public void addSortedInsertsInStringOrder() {
        StringSortedVector v = new StringSortedVector();
        v.addSorted("main");
        v.addSorted("Finalizer");
        v.addSorted("worker");
        v.addSorted("Signal");
        // The expected order follows character codes, so capitalised names come first: F (70), S
        // (83), m (109), w (119).
        assertEquals(Arrays.asList("Finalizer", "Signal", "main", "worker"), v);
    }
}
