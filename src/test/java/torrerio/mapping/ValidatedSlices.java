/*
 * Acts as a FilterChangeHandler that registers itself when built, records every slice named by a
 * VALIDATED event, and lets a test thread block until a given slice shows up. handle, clear and
 * await share the object's monitor; close unregisters it.
 */
package torrerio.mapping;

import static org.junit.Assert.fail;

import java.util.Vector;

import torrerio.data.Slice;
import torrerio.event.FilterChangeEvent;
import torrerio.event.FilterChangeHandler;

/**
 * Test helper: collects the slices whose validation has finished (FilterChangeEvent VALIDATED),
 * since a slice validates on its own thread.
 */
class ValidatedSlices implements FilterChangeHandler {
    /**
     * Holds the slices from VALIDATED events since the last clear, guarded by this object's
     * monitor; a slice may appear more than once.
     */
    final Vector _validated = new Vector();

    ValidatedSlices() {
        FilterChangeEvent.register(this);
    }

    public boolean interestedIn(FilterChangeEvent e) {
        return e.action() == FilterChangeEvent.VALIDATED;
    }

    public synchronized void handle(FilterChangeEvent e) {
        // notifyAll wakes any await, which then checks again whether its slice is present.
        _validated.addAll(e.slices());
        notifyAll();
    }

    /** Forgets the validations seen so far; call it before the change to wait for. */
    synchronized void clear() {
        _validated.clear();
    }

    /** Waits until the slice has finished a validation since the last clear. */
    synchronized void await(Slice slice) throws InterruptedException {
        // The deadline is 30 seconds. wait(left) releases the monitor so that handle can add
        // slices. The loop checks again after every wake-up, because another slice's validation
        // also wakes it. fail throws, so wait is never called with zero, which would wait with no
        // limit.
        long end = System.currentTimeMillis() + 30000;
        while (!_validated.contains(slice)) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                fail("slice " + slice + " was not validated");
            }
            wait(left);
        }
    }

    void close() {
        FilterChangeEvent.unregister(this);
    }
}
