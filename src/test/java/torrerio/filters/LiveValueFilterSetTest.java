/*
 * Exercises the filter set behind a LiveConfiguration: lookup by class, method and trigger action,
 * table edits that move the trigger between a filter and the universe row, the command lines that
 * publish writes to an agent socket, and cloning and removal. Every test starts from a fresh
 * LiveConfiguration whose row 0 is the universe filter. The publish test plays the agent itself
 * with a local ServerSocket and compares the lines that arrive.
 */
package torrerio.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;

import torrerio.trace.EventSource;
import torrerio.ui.LiveConfiguration;

/** The live configuration's filter set: what the live jobs look up, merge and send to the agent. */
public class LiveValueFilterSetTest {

    /**
     * A bare filter that carries only a class name and a method name, used as the key for lookup,
     * lookupOrAdd and removeFilter.
     */
    static LiveValueFilter template(String clazz, String method) {
        LiveValueFilter template = new LiveValueFilter();
        template.setClassName(clazz);
        template.setMethodName(method);
        return template;
    }

    /**
     * Finds the table column whose name equals the property's name; if there is none, it throws an
     * AssertionError that names the property.
     */
    static int column(FilterSet filters, FilterProperty property) {
        for (int c = 0; c < filters.getColumnCount(); c++) {
            if (filters.getColumnName(c).equals(property.getName())) {
                return c;
            }
        }
        throw new AssertionError(property.getName());
    }

    /** Filters are found by class, method and trigger action; the universe "*::*" is the first row. */
    @Test
    public void looksUpByClassMethodAndAction() {
        LiveConfiguration lc = new LiveConfiguration();
        FilterSet filters = lc.getActiveFilters();
        Filter trigger = lc.addMethodTrigger("pkg.Foo", "run", true, true, 5, LiveValueFilter.TRACE_METHODS);
        assertSame(trigger, filters.lookup(template("pkg.Foo", "run")));
        // lookupOrAdd returns the existing filter instead of adding a second one for the same key.
        assertSame(trigger, filters.lookupOrAdd(template("pkg.Foo", "run")));
        assertNull(filters.lookup(template("pkg.Foo", "stop")));
        assertNull(filters.lookup(template("pkg.Bar", "run")));
        LiveValueFilter dump = template("pkg.Foo", "run");
        dump.setTriggerAction(LiveValueFilter.DUMP_POPULATION);
        // The class and method are the same but the trigger action differs, so there is no match;
        // lookupOrAdd then adds the template object itself, giving the rows universe, Foo trigger
        // and dump.
        assertNull(filters.lookup(dump));
        assertSame(dump, filters.lookupOrAdd(dump));
        assertEquals(3, filters.getRowCount());
        assertSame(filters.get(0), filters.lookup(template("*", "*")));
    }

    /** A trigger edited in the table is taken from the universe and given back when switched off; every row is redrawn. */
    @Test
    public void tableEditMergesTheTriggerWithTheUniverse() {
        LiveConfiguration lc = new LiveConfiguration();
        FilterSet filters = lc.getActiveFilters();
        LiveValueFilter universe = (LiveValueFilter) filters.get(0);
        LiveValueFilter foo = (LiveValueFilter) filters.lookupOrAdd(template("pkg.Foo", "run"));
        final List updatedRows = new ArrayList();
        filters.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                // The loop stops at row 10 because an event for the whole table carries
                // Integer.MAX_VALUE as its last row.
                for (int row = e.getFirstRow(); row <= Math.min(e.getLastRow(), 10); row++) {
                    updatedRows.add(new Integer(row));
                }
            }
        });
        int trigger = column(filters, LiveValueFilter.getTriggerProperty());
        assertTrue(filters.isCellEditable(1, trigger));
        // Row 1 is foo, added right after the universe; turning its trigger on also turns on its
        // thread lock and takes the trigger from the universe, so exactly one filter still has it.
        filters.setValueAt(Boolean.TRUE, 1, trigger);
        assertTrue(foo.getIsTrigger());
        assertTrue(foo.getIsThreadLock());
        assertFalse(universe.getIsTrigger());
        assertEquals(1, filters.numFiltersWithProperty(LiveValueFilter.getTriggerProperty()));
        assertTrue(updatedRows.contains(new Integer(0)));

        // Switching the trigger off clears the thread lock and hands the trigger back to the
        // universe, which again leaves one.
        filters.setValueAt(Boolean.FALSE, 1, trigger);
        assertFalse(foo.getIsThreadLock());
        assertTrue(universe.getIsTrigger());
        assertEquals(1, filters.numFiltersWithProperty(LiveValueFilter.getTriggerProperty()));
    }

    /** After the resets, the universe sends only its probes (not its "limit to"), then each filter its commands, in set order. */
    @Test(timeout = 20000)
    public void publishSendsEachFilterInOrderToTheAgent() throws Exception {
        LiveConfiguration lc = new LiveConfiguration();
        FilterSet filters = lc.getActiveFilters();
        // Turns on argument tracing for the universe, which shows up as the traceargvalues * *
        // line.
        lc.trackAllArgValues();
        Filter foo = lc.addMethodTrigger("pkg.Foo", "run", true, true, 5, LiveValueFilter.TRACE_METHODS);
        filters.putPropertyValue(foo, LiveValueFilter.getReturnProperty(), Boolean.TRUE);
        filters.merge(foo, LiveValueFilter.getReturnProperty());
        LiveValueFilter bar = (LiveValueFilter) filters.lookupOrAdd(template("pkg.Bar", "get"));
        bar.setIncludeFields(true);
        filters.merge(bar, LiveValueFilter.getFieldsProperty());

        // Port 0 takes any free port; the test side plays the agent that EventSource connects to.
        ServerSocket agent = new ServerSocket(0);
        EventSource source = new EventSource();
        source.openSocket("localhost", agent.getLocalPort(), null, false);
        Socket connection = agent.accept();
        // The test writes these two bytes and then polls until the source reports operative, and
        // only then publishes.
        connection.getOutputStream().write(new byte[] {0, 'b'});
        connection.getOutputStream().flush();
        while (!source.operative()) {
            Thread.sleep(10);
        }
        lc.publish(source);
        // Closing the source ends the stream, so the read loop below stops at end of input.
        source.close();
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "US-ASCII"));
        List lines = new ArrayList();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            lines.add(line);
        }
        connection.close();
        agent.close();

        // Any lines sent before the resets are skipped by starting at the first resettrigger.
        int first = lines.indexOf("resettrigger");
        assertTrue(lines.toString(), first >= 0);
        // Dots in class names arrive as slashes, so pkg.Foo is sent as pkg/Foo.
        assertEquals(Arrays.asList(new String[] {
            "resettrigger", "resetfilters", "resetargvalues", "resetfieldvalues", "resetreturnvalue",
            "traceargvalues * *",
            "triggermethod pkg/Foo run 1 5 0",
            "tracereturnvalue pkg/Foo run",
            "tracefieldvalues pkg/Bar get"}), lines.subList(first, lines.size()));
    }

    /** A burst's clone keeps what was applied; removing by template and clearing keep the universe with both flags. */
    @Test
    public void cloneIsASnapshotAndRemovalKeepsTheUniverse() {
        LiveConfiguration lc = new LiveConfiguration();
        FilterSet filters = lc.getActiveFilters();
        Filter foo = lc.addMethodTrigger("pkg.Foo", "run", true, false, 0, LiveValueFilter.TRACE_METHODS);
        filters.lookupOrAdd(template("pkg.Bar", "get"));
        // Cloned before the removal, so the clone stands for the state that was applied.
        LiveValueFilterSet applied = (LiveValueFilterSet) filters.clone();

        // Removing Foo, which holds the trigger, gives the trigger back to the universe row.
        lc.removeFilter(template("pkg.Foo", "run"));
        assertNull(filters.lookup(template("pkg.Foo", "run")));
        assertTrue(((LiveValueFilter) filters.get(0)).getIsTrigger());
        Filter appliedFoo = applied.findFirstApplicableFilter(template("pkg.Foo", "run"), LiveValueFilter.getTriggerProperty());
        assertNotNull(appliedFoo);
        // The clone holds its own filter objects: it still finds a Foo trigger, but not the object
        // still referenced as foo.
        assertNotSame(foo, appliedFoo);
        assertEquals(3, applied.getRowCount());

        // The clone keeps all 3 rows; clear then drops every row except a universe row with both
        // the trigger and method inclusion set.
        applied.clear();
        assertEquals(1, applied.getRowCount());
        LiveValueFilter universe = (LiveValueFilter) applied.get(0);
        assertEquals("*", universe.getClassName());
        assertTrue(universe.getIsTrigger());
        assertTrue(universe.getIncludeMethod());
    }
}
