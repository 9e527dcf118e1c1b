/*
 * Tests the classification editor on a fresh workspace. The class setup starts the program so that
 * slices can validate. The test builds the workspace and editor on the event thread, then waits on
 * the test thread until the base slice has validated. It drives the editor's tree, buttons and
 * menu items with doClick inside invokeAndWait. attributeNode finds the tree node whose user
 * object is the values editor for an attribute. The slice made from the selection validates off
 * the event thread, so its checks run after await, outside invokeAndWait.
 */
package torrerio.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import torrerio.data.ClassDataAdapter;
import torrerio.data.Slice;
import torrerio.entities.JClass;
import torrerio.main.TraceSession;
import torrerio.ui.Workspace;

public class ClassificationEditorTest {
    /**
     * Both fields are assigned inside the first invokeAndWait and read in the later event-thread
     * steps and by attributeNode.
     */
    Workspace _workspace;
    ClassificationEditor _editor;

    /** The program's start, which sets up the models that slices validate against. */
    @BeforeClass
    public static void startProgram() throws Exception {
        TraceSession.start(null);
    }

    /** The tree node of the given attribute of the given type. */
    DefaultMutableTreeNode attributeNode(Object adapter, int attribute) {
        // The depth-first walk visits every node under the root and returns the first whose user
        // object is a ValuesEditor with the same adapter (compared with ==) and the same attribute
        // number; it returns null when nothing matches.
        Enumeration nodes = _editor._treeRoot.depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (node.getUserObject() instanceof ValuesEditor) {
                ValuesEditor values = (ValuesEditor) node.getUserObject();
                if (values.adapter() == adapter && values.attribute() == attribute) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Selecting an attribute shows its ValuesListEditor; Get Values fills it with the attribute's
     * values, Edit > Select All and Clear Selection select and clear them all, and "New Slice From
     * Selected Values" makes a slice of the items with the selected ones. Classification > Close
     * hides the editor.
     */
    @Test
    public void theValuesOfAnAttributeComeFromItsValuesListEditor() throws Exception {
        // The classes are made before the workspace; the test later expects both names among the
        // name attribute's values, and the new slice to hold beta but not alpha.
        final JClass alpha = new JClass("ceditor/Alpha", 0);
        final JClass beta = new JClass("ceditor/Beta", 0);
        // The helper registers for VALIDATED events as it is built, so it sees the base slice's
        // validation that the new workspace starts; the finally block closes it so it stops
        // listening once this test ends.
        final ValidatedSlices validated = new ValidatedSlices();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // As File > Create a New Workspace.
                _workspace = new Workspace("Classification test");
                _editor = new ClassificationEditor(_workspace);
            });
            // This blocks the test thread, not the event thread, until the base slice has
            // validated, and fails after 30 seconds.
            validated.await(_workspace.base());

            SwingUtilities.invokeAndWait(() -> {
                // Selecting the node's path should put its editor in the classification panel as
                // component 0, and assertSame checks it is that very object.
                DefaultMutableTreeNode node = attributeNode(ClassDataAdapter.type(), ClassDataAdapter.NAME);
                _editor._tree.setSelectionPath(new TreePath(node.getPath()));
                ValuesListEditor values = (ValuesListEditor) node.getUserObject();
                assertSame(values, _editor._classificationPanel.getComponent(0));

                // Get Values fills the list; its model is copied into a Vector so that containment
                // can be checked.
                _editor._getValues.doClick();
                ListModel shown = values._list.getModel();
                Vector names = new Vector();
                for (int i = 0; i < shown.getSize(); i++) {
                    names.addElement(shown.getElementAt(i));
                }
                assertTrue(names.contains(alpha.name()));
                assertTrue(names.contains(beta.name()));
                _editor._selectAllMenuItem.doClick();
                // After Select All, every row is selected, so the count of selected indices equals
                // the list's size.
                assertEquals(names.size(), values._list.getSelectedIndices().length);
                _editor._clearSelectionMenuItem.doClick();
                assertTrue(values._list.isSelectionEmpty());

                // Only beta's name is selected. clear() comes before the click, so the await below
                // waits for the new slice's own validation and not for the earlier base one.
                values._list.setSelectedValue(beta.name(), false);
                validated.clear();
                _editor._createOneSlice.doClick();
            });
            // The slice just created is taken to be the workspace's last subset.
            Slice slice = _workspace.subset(_workspace.numSubsets() - 1);
            validated.await(slice);
            assertTrue(slice.evaluate(beta));
            assertFalse(slice.evaluate(alpha));
            SwingUtilities.invokeAndWait(() -> {
                // The editor is shown first so that Close has a visible frame to hide.
                _editor.setVisible(true);
                _editor._closeMenuItem.doClick();
                assertFalse(_editor.getJFrame().isVisible());
            });
        } finally {
            // Unregisters the listener even when an assertion above has failed.
            validated.close();
        }
    }
}
