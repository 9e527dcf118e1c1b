package torrerio.trace;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Test helper that writes a binary trace as EventSource, FileReader and BufferTransceiver read it:
 * the type byte 'b', a version 6 header (Linux/x86, little-endian, 1-byte thread ids, 1000 ticks
 * per microsecond from tick 0, so a timestamp is in nanoseconds), then the records. Records are
 * kept in memory and written out by close(), with their count as the header's event count.
 * Class, method and field lists are given as name, signature pairs.
 */
public class TraceWriter {

    /** Record codes of the value records written by values(). */
    public static final int ARG_VALUES = 103;
    public static final int FIELD_VALUES_AT_ENTER = 104;
    public static final int FIELD_VALUES_AT_EXIT = 107;

    final OutputStream _target;
    final ByteArrayOutputStream _records = new ByteArrayOutputStream();
    ByteArrayOutputStream _out = _records;
    int _nbRecords = 0;

    public TraceWriter(OutputStream target) {
        _target = target;
    }

    public TraceWriter(String path) throws IOException {
        this(new FileOutputStream(path));
    }

    void u8(int v) {
        _out.write(v & 0xff);
    }

    void u16(int v) {
        u8(v);
        u8(v >> 8);
    }

    void i32(int v) {
        u16(v);
        u16(v >> 16);
    }

    void i64(long v) {
        i32((int) v);
        i32((int) (v >> 32));
    }

    /** 2-byte length, then the bytes in the default charset, as FileReader.readString decodes them. */
    void str(String s) {
        byte[] bytes = s.getBytes(Charset.defaultCharset());
        u16(bytes.length);
        _out.write(bytes, 0, bytes.length);
    }

    /** Starts a record: its code, counted for the header. */
    void record(int code) {
        _nbRecords++;
        u8(code);
    }

    /** Pairs of name and signature, with no access field. */
    void members(String[] pairs) {
        u16(pairs.length / 2);
        for (int i = 0; i < pairs.length; i += 2) {
            str(pairs[i]);
            str(pairs[i + 1]);
        }
    }

    /** ClassDefine (4): must come before the class's load; oid is its class object. */
    public void classDefine(long ts, int cid, int oid) {
        record(4);
        i64(ts);
        u16(cid);
        i32(oid);
    }

    /**
     * ExtensiveClassLoad (93) with no superclass and no interfaces. A method's id is its index in
     * methods.
     */
    public void classLoad(long ts, int cid, int size, String name, String[] methods, String[] fields) {
        record(93);
        i64(ts);
        u16(cid);
        u16(size);
        str(name);
        members(methods);
        members(fields);
        u16(0);
        u16(0);
    }

    /** ClassLoad (1), with a 1-byte method count, or WideClassLoad (90) with a 2-byte one. */
    public void plainClassLoad(long ts, int cid, int size, String name, String[] methods, String[] fields,
                               boolean wide) {
        record(wide ? 90 : 1);
        i64(ts);
        u16(cid);
        u16(size);
        str(name);
        if (wide) {
            members(methods);
        } else {
            u8(methods.length / 2);
            for (int i = 0; i < methods.length; i += 2) {
                str(methods[i]);
                str(methods[i + 1]);
            }
        }
        members(fields);
    }

    /** ArgValue (103) of an invocation whose one argument is a null array of element type elementType. */
    public void nullArrayArgument(long ts, int cid, int oid, int tid, int mid, char elementType) {
        record(ARG_VALUES);
        i64(ts);
        u16(cid);
        i32(oid);
        u8(tid);
        u16(mid);
        u16(1);
        u8('[');
        i32(-9);
        u8(elementType);
        u16(1);     // dimensions
    }

    /** ThreadDefine (10): the thread object oid, of class cid, is created unless already known. */
    public void threadDefine(long ts, int tid, int oid, int cid, String name) {
        record(10);
        i64(ts);
        u8(tid);
        i32(oid);
        u16(cid);
        str(name);
    }

    /** ObjectCreated (21), by thread tid. */
    public void objectCreated(long ts, int oid, int cid, int tid) {
        record(21);
        i64(ts);
        i32(oid);
        u16(cid);
        u8(tid);
    }

    /** ObjectDefined (20), with no creating thread, as a population dump sends it. */
    public void objectDefined(long ts, int oid, int cid) {
        record(20);
        i64(ts);
        i32(oid);
        u16(cid);
    }

    /** WideJavaMethodEnter (91); oid -1 is a static call on the class object. */
    public void enter(long ts, int tid, int cid, int mid, int oid) {
        record(91);
        i64(ts);
        i32(0);     // overhead
        u8(tid);
        u16(cid);
        u16(mid);
        i32(oid);
        u16(-1);    // line number
    }

    /** JavaMethodLeave (31) of the thread's innermost call. */
    public void leave(long ts, int tid) {
        record(31);
        i64(ts);
        i32(0);     // overhead
        u8(tid);
    }

    /**
     * Int values of an invocation: ARG_VALUES and FIELD_VALUES_AT_ENTER go right after the enter,
     * FIELD_VALUES_AT_EXIT just before the leave.
     */
    public void values(int code, long ts, int cid, int oid, int tid, int mid, int... ints) {
        values(code, ts, cid, oid, tid, mid, 'I', ints);
    }

    /** As values(), with each value of the given type: 'I' an int, 'L' an object's oid. */
    public void values(int code, long ts, int cid, int oid, int tid, int mid, char type, int... ints) {
        record(code);
        i64(ts);
        u16(cid);
        i32(oid);
        u8(tid);
        u16(mid);
        u16(ints.length);
        for (int i = 0; i < ints.length; i++) {
            u8(type);
            i32(ints[i]);
        }
    }

    /** ReturnValue (105) of an int method, just before its leave. */
    public void returnValue(long ts, int cid, int oid, int tid, int mid, int value) {
        record(105);
        i64(ts);
        u16(cid);
        i32(oid);
        u8(tid);
        u16(mid);
        u8('I');
        i32(value);
    }

    public void gcStart(long ts) {
        record(70);
        i64(ts);
    }

    public void gcStop(long ts) {
        record(71);
        i64(ts);
    }

    /** ArrayCreated (23) by thread tid: type 1 int, ... 9 Object, as JArrayClass names them. */
    public void arrayCreated(long ts, int type, int oid, int length, int tid) {
        record(23);
        i64(ts);
        u8(type);
        i32(oid);
        i32(length);
        u8(tid);
    }

    public void objectReclaimed(long ts, int oid) {
        record(24);
        i64(ts);
        i32(oid);
    }

    /** ObjectRefs (25): replaces the references of parent; every child must be known. */
    public void objectRefs(int parent, int... children) {
        record(25);
        i32(parent);
        for (int i = 0; i < children.length; i++) {
            i32(children[i]);
        }
        i32(-1);
    }

    /** Begin of burst (101). */
    public void bob(long ts) {
        record(101);
        i64(ts);
    }

    /** End of burst (102); a live reader stops after it. */
    public void eob(long ts) {
        record(102);
        i64(ts);
    }

    /** Generation (77); ends a population or reference dump. */
    public void generation(long ts) {
        record(77);
        i64(ts);
    }

    /** UserEvent (78): a message from the traced program. */
    public void userEvent(long ts, String message) {
        record(78);
        i64(ts);
        str(message);
    }

    /** TraceEnd (100): the last record. */
    public void traceEnd() {
        record(100);
        i32(0xDEAD);
        i32(0xDEAD);
    }

    /** Writes 'b', the header and the records to the target and closes it. */
    public void close() throws IOException {
        _out = new ByteArrayOutputStream();
        u8('b');
        i32(6);                 // version
        i32(0x2c);              // platform Linux/x86
        i32(_nbRecords);        // event count
        i32(16);                // max threads
        i32(64);                // max classes
        i32(1000);              // ticks per microsecond
        i64(0);                 // start ticks
        int now = (int) (System.currentTimeMillis() / 1000);
        i32(now);               // VM start, seconds since the epoch
        i32(now);               // connection start
        _out.writeTo(_target);
        _records.writeTo(_target);
        _target.close();
    }

    /**
     * Writes a small demo trace to the given path: one burst with two threads, nested calls,
     * object creation, argument and return values, references and a GC. With "live" after the
     * path, a population dump and a reference dump follow the burst, as the tracing agent's
     * stand-in serves them to Dump Population and Dump References.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: torrerio.trace.TraceWriter <out.trace> [live]");
            System.exit(1);
        }
        TraceWriter w = new TraceWriter(args[0]);
        final int THREAD = 1, MAIN = 2, BANK = 3, ACCOUNT = 4, WORKER = 5;
        final int MAIN_T = 1, WORKER_T = 2;
        final int BANK_O = 201, ACC1 = 202, ACC2 = 203, WORKER_O = 204, TEMP = 205;
        long t = 1000000;

        w.classDefine(t, THREAD, 10);
        w.classLoad(t, THREAD, 24, "java/lang/Thread",
                    new String[] {"<init>", "()V", "start", "()V", "run", "()V", "join", "()V"},
                    new String[] {"name", "Ljava/lang/String;"});
        w.classDefine(t, MAIN, 11);
        w.classLoad(t, MAIN, 8, "demo/Main",
                    new String[] {"<clinit>", "()V", "main", "([Ljava/lang/String;)V"},
                    new String[0]);
        w.classDefine(t, BANK, 12);
        w.classLoad(t, BANK, 16, "demo/Bank",
                    new String[] {"<init>", "()V", "transfer", "(I)V", "total", "()I"},
                    new String[] {"from", "Ldemo/Account;", "to", "Ldemo/Account;"});
        w.classDefine(t, ACCOUNT, 13);
        w.classLoad(t, ACCOUNT, 24, "demo/Account",
                    new String[] {"<init>", "(I)V", "deposit", "(I)V", "withdraw", "(I)V", "balance", "()I"},
                    new String[] {"balance", "I"});
        w.classDefine(t, WORKER, 14);
        w.classLoad(t, WORKER, 40, "demo/Worker",
                    new String[] {"<init>", "(Ldemo/Bank;)V", "run", "()V"},
                    new String[] {"bank", "Ldemo/Bank;"});
        w.threadDefine(t, MAIN_T, 100, THREAD, "main");

        w.bob(t += 1000);
        w.enter(t += 1000, MAIN_T, MAIN, 1, -1);                 // Main.main, static
        w.objectCreated(t += 1000, BANK_O, BANK, MAIN_T);
        w.enter(t += 1000, MAIN_T, BANK, 0, BANK_O);             // Bank.<init>
        w.objectCreated(t += 1000, ACC1, ACCOUNT, MAIN_T);
        w.enter(t += 1000, MAIN_T, ACCOUNT, 0, ACC1);            // Account.<init>(100)
        w.values(ARG_VALUES, t, ACCOUNT, ACC1, MAIN_T, 0, 100);
        w.leave(t += 1000, MAIN_T);
        w.objectCreated(t += 1000, ACC2, ACCOUNT, MAIN_T);
        w.enter(t += 1000, MAIN_T, ACCOUNT, 0, ACC2);            // Account.<init>(50)
        w.values(ARG_VALUES, t, ACCOUNT, ACC2, MAIN_T, 0, 50);
        w.leave(t += 1000, MAIN_T);
        w.leave(t += 1000, MAIN_T);                              // end of Bank.<init>
        w.objectRefs(BANK_O, ACC1, ACC2);
        w.objectCreated(t += 1000, WORKER_O, WORKER, MAIN_T);
        w.enter(t += 1000, MAIN_T, WORKER, 0, WORKER_O);         // Worker.<init>(bank)
        w.leave(t += 1000, MAIN_T);
        w.objectRefs(WORKER_O, BANK_O);
        w.enter(t += 1000, MAIN_T, THREAD, 1, WORKER_O);         // Thread.start
        w.threadDefine(t += 1000, WORKER_T, WORKER_O, WORKER, "worker");
        w.leave(t += 1000, MAIN_T);

        w.enter(t += 1000, WORKER_T, WORKER, 1, WORKER_O);       // Worker.run
        w.enter(t += 1000, WORKER_T, BANK, 1, BANK_O);           // Bank.transfer(30)
        w.values(ARG_VALUES, t, BANK, BANK_O, WORKER_T, 1, 30);
        w.enter(t += 1000, WORKER_T, ACCOUNT, 2, ACC1);          // Account.withdraw(30)
        w.values(ARG_VALUES, t, ACCOUNT, ACC1, WORKER_T, 2, 30);
        w.leave(t += 1000, WORKER_T);
        w.enter(t += 1000, WORKER_T, ACCOUNT, 1, ACC2);          // Account.deposit(30)
        w.values(ARG_VALUES, t, ACCOUNT, ACC2, WORKER_T, 1, 30);
        w.leave(t += 1000, WORKER_T);
        w.objectCreated(t += 1000, TEMP, ACCOUNT, WORKER_T);
        w.enter(t += 1000, WORKER_T, ACCOUNT, 0, TEMP);          // a temporary Account.<init>(0)
        w.values(ARG_VALUES, t, ACCOUNT, TEMP, WORKER_T, 0, 0);
        w.leave(t += 1000, WORKER_T);
        w.leave(t += 1000, WORKER_T);                            // end of transfer

        w.enter(t += 1000, MAIN_T, BANK, 2, BANK_O);             // Bank.total
        w.enter(t += 1000, MAIN_T, ACCOUNT, 3, ACC1);            // Account.balance
        w.returnValue(t += 1000, ACCOUNT, ACC1, MAIN_T, 3, 70);
        w.leave(t, MAIN_T);
        w.enter(t += 1000, MAIN_T, ACCOUNT, 3, ACC2);
        w.returnValue(t += 1000, ACCOUNT, ACC2, MAIN_T, 3, 80);
        w.leave(t, MAIN_T);
        w.returnValue(t += 1000, BANK, BANK_O, MAIN_T, 2, 150);
        w.leave(t, MAIN_T);
        w.enter(t += 1000, MAIN_T, THREAD, 3, WORKER_O);         // Thread.join

        w.gcStart(t += 1000);
        w.objectReclaimed(t += 1000, TEMP);
        w.gcStop(t += 1000);

        w.leave(t += 1000, WORKER_T);                            // end of run
        w.leave(t += 1000, MAIN_T);                              // end of join
        w.leave(t += 1000, MAIN_T);                              // end of main
        w.eob(t += 1000);
        if (args.length == 2 && args[1].equals("live")) {
            // the live objects, one of them made since the burst, then their references
            w.objectDefined(t += 1000, BANK_O, BANK);
            w.objectDefined(t, ACC1, ACCOUNT);
            w.objectDefined(t, ACC2, ACCOUNT);
            w.objectDefined(t, WORKER_O, WORKER);
            w.objectDefined(t, 206, ACCOUNT);
            w.generation(t += 1000);
            w.objectRefs(BANK_O, ACC1, ACC2, 206);
            w.objectRefs(WORKER_O, BANK_O);
            w.generation(t += 1000);
        }
        w.traceEnd();
        w.close();
    }
}
