/*
 * Writes a small two-thread trace, loads it into a workspace and opens the Call Tree view twice on
 * the Swing event thread. The first time nothing is selected and the callee levels are checked;
 * the second time both invocations of total are selected and Show Callers is checked. Helpers
 * expand tree paths and reduce child nodes to sets of method names, so the checks ignore child
 * order.
 */
package torrerio.views;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Test;

import torrerio.data.DataTreeNode;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.QueryEvaluationException;
import torrerio.main.Torrerio;
import torrerio.main.TraceSession;
import torrerio.trace.TraceWriter;
import torrerio.tree.InvocationGroup;
import torrerio.tree.StdInvocation;
import torrerio.ui.View;
import torrerio.ui.Workspace;

public class CallTreeViewTest {

    /**
     * Thread main: main calls transfer (withdraw, deposit) and then total (balance twice, the
     * second starting as the first ends); thread worker: run calls total (balance). Each call of
     * balance takes 1000.
     */
    static void writeTrace(String path) throws Exception {
        TraceWriter w = new TraceWriter(path);
        // Class ids, thread ids and object ids used by the events below. In enter, the method
        // argument indexes the class's name/signature pairs, so for BANK 0 is transfer and 1 is
        // total, and for ACCOUNT 2 is balance.
        final int THREAD = 1, MAIN = 2, BANK = 3, ACCOUNT = 4, T = 1, T2 = 2, BANK_O = 201, ACCOUNT_O = 202;
        long t = 1000000;
        // Each class is defined and then loaded with its name and its method name/signature pairs.
        w.classDefine(t, THREAD, 10);
        w.classLoad(t, THREAD, 24, "java/lang/Thread", new String[] {"run", "()V"}, new String[0]);
        w.classDefine(t, MAIN, 11);
        w.classLoad(t, MAIN, 8, "CallTreeMain", new String[] {"main", "([Ljava/lang/String;)V"}, new String[0]);
        w.classDefine(t, BANK, 12);
        w.classLoad(t, BANK, 16, "CallTreeBank", new String[] {"transfer", "(I)V", "total", "()I"}, new String[0]);
        w.classDefine(t, ACCOUNT, 13);
        w.classLoad(t, ACCOUNT, 16, "CallTreeAccount",
                    new String[] {"withdraw", "(I)V", "deposit", "(I)V", "balance", "()I"}, new String[0]);
        w.threadDefine(t, T, 100, THREAD, "main");
        w.threadDefine(t, T2, 101, THREAD, "worker");
        // The calls between bob and eob are the recorded events; t advances 1000 per event unless
        // an event reuses the previous time.
        w.bob(t += 1000);
        // main is entered with object -1, while the instance calls below pass BANK_O or ACCOUNT_O.
        w.enter(t += 1000, T, MAIN, 0, -1);
        w.objectCreated(t += 1000, BANK_O, BANK, T);
        w.objectCreated(t += 1000, ACCOUNT_O, ACCOUNT, T);
        w.enter(t += 1000, T, BANK, 0, BANK_O);
        w.enter(t += 1000, T, ACCOUNT, 0, ACCOUNT_O);
        w.leave(t += 1000, T);
        w.enter(t += 1000, T, ACCOUNT, 1, ACCOUNT_O);
        w.leave(t += 1000, T);
        w.leave(t += 1000, T);
        w.enter(t += 1000, T, BANK, 1, BANK_O);
        w.enter(t += 1000, T, ACCOUNT, 2, ACCOUNT_O);
        w.leave(t += 1000, T);
        // This enter reuses the time of the leave just before it, so the second balance starts
        // exactly as the first ends. Each of the three balance calls still lasts 1000.
        w.enter(t, T, ACCOUNT, 2, ACCOUNT_O);
        w.leave(t += 1000, T);
        w.leave(t += 1000, T);
        w.leave(t += 1000, T);
        // The worker's run is entered with object 101, the same number given to the worker thread
        // above.
        w.enter(t += 1000, T2, THREAD, 0, 101);
        w.enter(t += 1000, T2, BANK, 1, BANK_O);
        w.enter(t += 1000, T2, ACCOUNT, 2, ACCOUNT_O);
        w.leave(t += 1000, T2);
        w.leave(t += 1000, T2);
        w.leave(t += 1000, T2);
        w.eob(t += 1000);
        w.traceEnd();
        w.close();
    }

    /** Expands the node and returns its children's paths. */
    static Vector children(JTree tree, TreePath path) {
        // Expands the node first, as a user would, and then reads its children from the tree
        // model.
        tree.expandPath(path);
        Vector children = new Vector();
        Object node = path.getLastPathComponent();
        for (int i = 0; i < tree.getModel().getChildCount(node); i++)
            children.addElement(path.pathByAddingChild(tree.getModel().getChild(node, i)));
        return children;
    }

    static InvocationGroup group(TreePath path) {
        // Assumes every node is a DataTreeNode holding an InvocationGroup; any other node makes
        // the cast throw.
        return (InvocationGroup) ((DataTreeNode) path.getLastPathComponent()).getData();
    }

    static HashSet names(Vector paths) {
        // Collecting into a set ignores child order and merges children that share a name.
        HashSet names = new HashSet();
        for (int i = 0; i < paths.size(); i++)
            names.add(group((TreePath) paths.elementAt(i)).name());
        return names;
    }

    /** The root's child for the method of this trace with the given name. */
    static TreePath bankMethod(JTree tree, String name) {
        Vector children = children(tree, new TreePath(tree.getModel().getRoot()));
        for (int i = 0; i < children.size(); i++) {
            TreePath path = (TreePath) children.elementAt(i);
            // Matches by substring of the full name, so only the class-qualified part has to
            // appear.
            if (group(path).fullname().indexOf("CallTreeBank." + name) >= 0)
                return path;
        }
        // Fails the test with the missing name instead of returning null.
        throw new AssertionError(name + " is not among the root's children");
    }

    /**
     * Views > Call Tree with nothing selected starts from each thread's outermost invocation, with
     * their callees at the first level: expanding a method shows its callees. With a selection it
     * starts from the selected invocations, and Show Callers shows their callers. A method's time
     * counts each of its calls once, back-to-back calls too.
     */
    @Test
    public void theCallTreeShowsCalleesAndCallers() throws Exception {
        // The trace goes to a fresh temporary file, which is then loaded into a new workspace.
        File trace = TraceSession.tempFile(".trace");
        writeTrace(trace.getPath());
        Workspace workspace = TraceSession.startAndLoad(trace.getPath());

        // invokeAndWait runs every view step on the event thread and waits. A failed assertion
        // inside comes back wrapped in InvocationTargetException and fails the test, which
        // declares Exception.
        SwingUtilities.invokeAndWait(() -> {
            // Clears the invocation selection so the first view starts from each thread's
            // outermost invocation.
            Torrerio.selectionModel().select(InvocationDataAdapter.type(), new Vector());
            workspace.openView(View.CALL_TREE, InvocationDataAdapter.type(), false, null);
            CallTreeView view = (CallTreeView) Torrerio.getComponent("torrerio.views.CallTreeView");
            JTree tree = view.treeTable().getTree();
            TreePath top = new TreePath(tree.getModel().getRoot());
            // The root group holds the outermost invocation of both threads, main and run; sorting
            // the names makes the check independent of thread order.
            assertEquals("[main, run]", Collections.list(group(top).invocations()).stream()
                         .map(i -> ((StdInvocation) i).message().name()).sorted().toList().toString());
            // total appears once among the root's children, although both threads call it, because
            // the check compares sets of names.
            assertEquals(new HashSet(Arrays.asList("transfer", "total")), names(children(tree, top)));
            assertEquals(new HashSet(Arrays.asList("withdraw", "deposit")),
                         names(children(tree, bankMethod(tree, "transfer"))));
            Vector balance = children(tree, bankMethod(tree, "total"));
            assertEquals(new HashSet(Arrays.asList("balance")), names(balance));
            try {
                // The three balance calls of 1000 each sum to 3000. This includes the second call
                // in main, which starts at the same time the first one ends.
                assertEquals(3000, group((TreePath) balance.elementAt(0)).timeOnStackContribution(workspace.base()));
            } catch (QueryEvaluationException e) {
                throw new AssertionError(e);
            }
            // Closes the first view before the second one is opened, so the component lookup below
            // finds the new view.
            view.shutdown();

            // The selected invocation of total is the root.
            Vector selected = new Vector();
            // Walks every recorded invocation and keeps those of CallTreeBank.total, one from each
            // thread.
            for (int i = 0; i < InvocationDataAdapter.type().all().getRowCount(); i++) {
                StdInvocation inv = (StdInvocation) InvocationDataAdapter.type().all().getObject(i);
                if (inv.message().implementor().name().equals("CallTreeBank") && inv.message().name().equals("total"))
                    selected.addElement(inv);
            }
            Torrerio.selectionModel().select(InvocationDataAdapter.type(), selected);
            // Opened with true this time, after the selection above, whereas the first opening
            // passed false with an empty selection.
            workspace.openView(View.CALL_TREE, InvocationDataAdapter.type(), true, null);
            view = (CallTreeView) Torrerio.getComponent("torrerio.views.CallTreeView");
            tree = view.treeTable().getTree();
            TreePath root = new TreePath(tree.getModel().getRoot());
            assertEquals("total", group(root).name());
            assertEquals(new HashSet(Arrays.asList("balance")), names(children(tree, root)));
            // Show Callers swaps the callee levels for callers, so the root's children become the
            // two callers of total, main and run.
            TraceSession.item(view.getJFrame().getJMenuBar(), "Tree", "Show Callers").doClick();
            assertEquals(new HashSet(Arrays.asList("main", "run")),
                         names(children(tree, new TreePath(tree.getModel().getRoot()))));
            view.shutdown();
        });
    }
}
