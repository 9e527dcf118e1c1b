/*
 * Writes a two-class trace with TraceWriter, loads it through TraceSession, exports it with
 * XMITrace.export and parses the file with the JDK's DOM parser. The test then walks the XMI
 * through the references its attributes hold, such as initialInvocations, invokes and
 * owningObject, with resolve. resolve relies on children, which keeps only direct element children
 * with a given tag, so each index in a reference counts only same-tag siblings. Since export takes
 * just a path, the trace must be loaded before it is called.
 */
package torrerio.trace;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import torrerio.main.TraceSession;

public class XMITraceTest {

    /**
     * Exports a loaded trace and reads the file back with the JDK's parser: a thread whose name
     * needs escaping, its invocations, and the references from them to methods, classes and objects.
     */
    @Test
    public void exportWritesTheTraceAsWellFormedXMI() throws Exception {
        // Class ids JOB and ACCOUNT, thread id T and object ids JOB_O and ACC only have to agree
        // across the writer calls below.
        final int JOB = 1, ACCOUNT = 2, T = 1, JOB_O = 100, ACC = 200;
        File trace = TraceSession.tempFile(".trace");
        TraceWriter w = new TraceWriter(trace.getPath());
        // Clock starts at 1000000 and each event after bob adds 1000, so the timestamps strictly
        // increase.
        long t = 1000000;
        w.classDefine(t, JOB, 10);
        // The method array alternates name and descriptor, so "run" is method index 0 of Job; for
        // Account, <init> is 0 and deposit is 1, the fourth argument of enter.
        w.classLoad(t, JOB, 16, "demo/Job", new String[] {"run", "()V"}, new String[0]);
        w.classDefine(t, ACCOUNT, 11);
        w.classLoad(t, ACCOUNT, 24, "demo/Account",
                    new String[] {"<init>", "(I)V", "deposit", "(I)V"}, new String[0]);
        // Quote, ampersand and angle brackets must all be escaped in an XML attribute, or the
        // parse below throws instead of returning a document.
        w.threadDefine(t, T, JOB_O, JOB, "job \"A\" & <B>");
        w.bob(t += 1000);
        // Nesting is run at depth 1 with <init> and deposit beneath it at depth 2: three
        // invocations in all, which is what the last assertions count.
        w.enter(t += 1000, T, JOB, 0, JOB_O);                   // Job.run
        // The Account object is created before any call targets it, so deposit's owningObject can
        // resolve to it.
        w.objectCreated(t += 1000, ACC, ACCOUNT, T);
        w.enter(t += 1000, T, ACCOUNT, 0, ACC);                 // Account.<init>
        w.leave(t += 1000, T);
        w.enter(t += 1000, T, ACCOUNT, 1, ACC);                 // Account.deposit
        w.leave(t += 1000, T);
        w.leave(t += 1000, T);
        w.eob(t += 1000);
        w.traceEnd();
        w.close();
        // Loads the trace into the session that the argument-less export reads.
        TraceSession.startAndLoad(trace.getPath());

        File xmi = TraceSession.tempFile(".xmi");
        XMITrace.export(xmi.getPath());
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmi)
            .getDocumentElement();

        List<Element> threads = children(root, "threads");
        assertEquals(1, threads.size());
        Element thread = threads.get(0);
        // getAttribute gives back the unescaped value, so matching the raw name shows the escaping
        // round-trips.
        assertEquals("job \"A\" & <B>", thread.getAttribute("name"));
        assertEquals("1", thread.getAttribute("id"));
        // The thread has one outermost call, so initialInvocations holds a single reference here.
        Element run = resolve(root, thread.getAttribute("initialInvocations"));
        Element runMethod = resolve(root, run.getAttribute("method"));
        assertEquals("run", runMethod.getAttribute("name"));
        // A method element sits inside its class element, and the class name comes out with dots
        // where the trace had slashes.
        assertEquals("demo.Job", ((Element) runMethod.getParentNode()).getAttribute("name"));

        // invokes lists references separated by spaces, in call order: [0] is <init>, [1] is
        // deposit.
        String[] callees = run.getAttribute("invokes").split(" ");
        assertEquals(2, callees.length);
        Element deposit = resolve(root, callees[1]);
        assertEquals("deposit", resolve(root, deposit.getAttribute("method")).getAttribute("name"));
        assertEquals("2", deposit.getAttribute("stackDepth"));
        assertEquals(run, resolve(root, deposit.getAttribute("invokedBy")));
        assertEquals(thread, resolve(root, deposit.getAttribute("thread")));
        Element account = resolve(root, deposit.getAttribute("owningObject"));
        // 24 is the size passed to classLoad for Account.
        assertEquals("24", account.getAttribute("size"));
        Element accountClass = resolve(root, account.getAttribute("isA"));
        assertEquals("demo.Account", accountClass.getAttribute("name"));
        // Methods keep their declaration order, so the first one is <init>.
        assertEquals("<init>", children(accountClass, "methods").get(0).getAttribute("name"));
        assertEquals(3, children(root, "invocations").size());
    }

    /** Follows a reference such as "//@packages.3/@classes.1" down from the root element. */
    static Element resolve(Element root, String reference) {
        Element element = root;
        // substring(3) drops the leading "//@" and each step is "tag.index"; for
        // "//@packages.3/@classes.1" it picks the fourth packages child, then that element's
        // second classes child. The split uses lastIndexOf so it takes the final dot, and an index
        // out of range throws, which fails the test.
        for (String step : reference.substring(3).split("/@")) {
            int dot = step.lastIndexOf('.');
            element = children(element, step.substring(0, dot))
                .get(Integer.parseInt(step.substring(dot + 1)));
        }
        return element;
    }

    /**
     * Only direct children are scanned, in document order; whitespace text nodes and other tags
     * are skipped, so an index counts same-tag elements only.
     */
    static List<Element> children(Element parent, String name) {
        List<Element> children = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
                children.add((Element) n);
            }
        }
        return children;
    }
}
