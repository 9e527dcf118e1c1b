/*
 * Tests the slice definition dialog on a slice made for the test. The new Slice is announced with
 * an ADDED event, which starts its validation; with no query it holds both classes. On the event
 * thread the test opens a SliceEditor on the slice, fills the Classes tab's first row, the name
 * and an option, and presses OK. After each validation it checks the slice's membership, name and
 * options on the test thread. One ValidatedSlices listener serves the whole test, and tearDown
 * closes it and disposes the slice.
 */
package torrerio.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import torrerio.data.ClassDataAdapter;
import torrerio.data.Operator;
import torrerio.data.Slice;
import torrerio.entities.JClass;
import torrerio.event.FilterChangeEvent;
import torrerio.main.TraceSession;

public class SliceEditorTest {
    /**
     * The listener is created with each test instance, so it registers per test and is closed in
     * tearDown.
     */
    final ValidatedSlices _validated = new ValidatedSlices();
    Slice _slice;
    SliceEditor _editor;

    /** The program's start, which sets up the models that slices validate against. */
    @BeforeClass
    public static void startProgram() throws Exception {
        TraceSession.start(null);
    }

    @After
    public void tearDown() {
        _validated.close();
        // The null check covers a test that failed before it made the slice.
        if (_slice != null) {
            _slice.dispose();
        }
    }

    /** The first row of the editor's Classes tab. */
    ExpressionEditor classesRow() {
        // The tab index is the adapter's position in _adapters. The editor at that index is a
        // PredicateListEditor, and its first row is the ExpressionEditor returned here.
        int tab = _editor._adapters.indexOf(ClassDataAdapter.type());
        return (ExpressionEditor) ((PredicateListEditor) _editor._editors.elementAt(tab))._editors.elementAt(0);
    }

    /**
     * OK writes the edited query, name and options into the slice, which then holds other items.
     * Reopened, the editor shows that query; a value that is not a number shows an error and
     * leaves the dialog open and the slice as it was; Clear and OK lift the query again.
     */
    @Test
    public void editingTheDefinitionChangesWhichItemsTheSliceHolds() throws Exception {
        final JClass alpha = new JClass("seditor/Alpha", 0);
        final JClass beta = new JClass("seditor/Beta", 0);
        _slice = new Slice();
        // Delivering ADDED starts the slice's validation, which await then waits for.
        new FilterChangeEvent(_slice, FilterChangeEvent.ADDED).deliver();
        _validated.await(_slice);
        assertTrue(_slice.evaluate(alpha));
        assertTrue(_slice.evaluate(beta));

        // As the Table view's "Edit Slice Definition" opens it.
        SwingUtilities.invokeAndWait(() -> {
            _editor = new SliceEditor(null, _slice);
            ExpressionEditor row = classesRow();
            // The combo index is the attribute number plus one; the same offset is used for
            // NUMCALLS below.
            row._attribute.setSelectedIndex(ClassDataAdapter.NAME + 1);
            row._operator.setSelectedItem(Operator.EQ);
            ((JTextField) row._value1).setText(alpha.name());
            _editor._name.setText("only Alpha");
            _editor._optionsEditor._includeCallers.setSelected(true);
        });
        // clear() comes before OK, so the await waits for the validation that OK causes.
        _validated.clear();
        SwingUtilities.invokeAndWait(() -> _editor._okButton.doClick());
        _validated.await(_slice);
        assertTrue(_slice.evaluate(alpha));
        assertFalse(_slice.evaluate(beta));
        assertEquals("only Alpha", _slice.name());
        assertTrue(_slice.options().includeCallers());

        SwingUtilities.invokeAndWait(() -> {
            // A second editor on the same slice must show the stored query. Switching the row to
            // NUMCALLS with the text "abc" gives a value that is not a number.
            _editor = new SliceEditor(null, _slice);
            assertEquals(alpha.name(), ((JTextField) classesRow()._value1).getText());
            classesRow()._attribute.setSelectedIndex(ClassDataAdapter.NUMCALLS + 1);
            ((JTextField) classesRow()._value1).setText("abc");
        });
        // The query is saved as text, so that after the refused OK it can be compared with the
        // query the slice still holds.
        String definition = _slice.query(ClassDataAdapter.type()).toString();
        // The click does not wait for OK to finish; the test then polls until a window owned by
        // the editor, the error, is showing.
        TraceSession.click(_editor._okButton, false);
        TraceSession.await("the error",
                           () -> _editor.getOwnedWindows().length > 0 && _editor.getOwnedWindows()[0].isShowing());
        SwingUtilities.invokeAndWait(() -> {
            // Disposing the error leaves the editor open and the slice's query unchanged. Clear,
            // then OK, removes the query, so both classes match again.
            _editor.getOwnedWindows()[0].dispose();
            assertTrue(_editor.isShowing());
            assertEquals(definition, _slice.query(ClassDataAdapter.type()).toString());
            _editor._clearButton.doClick();
        });
        _validated.clear();
        SwingUtilities.invokeAndWait(() -> _editor._okButton.doClick());
        _validated.await(_slice);
        assertTrue(_slice.evaluate(alpha));
        assertTrue(_slice.evaluate(beta));
    }
}
