/*
 * Connects the tool to a trace source, which is a shared-memory buffer, a trace file that may be
 * gzip- or zip-compressed, or a live socket to a VM, and builds a transceiver to load its events.
 * It sends text commands to a live VM and drives bursts of tracing. It reacts to burst, generation
 * and progress events to stop loading. For a socket, opening runs on a SocketOpener thread, and
 * repeated bursts run on a Sampler thread. The Sampler waits on _samplerCondVar for _burstsEnded
 * to change, and the event handlers here increment that count.
 */
package torrerio.trace;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import torrerio.entities.Burst;
import torrerio.event.BOBEvent;
import torrerio.event.BOBHandler;
import torrerio.event.EOBEvent;
import torrerio.event.EOBHandler;
import torrerio.event.GenerationEvent;
import torrerio.event.GenerationHandler;
import torrerio.event.TraceProgressEvent;
import torrerio.event.TraceProgressHandler;
import torrerio.main.Torrerio;
import torrerio.util.MyInteger;

public final class EventSource
implements BOBHandler,
	   EOBHandler,
	   GenerationHandler,
	   TraceProgressHandler {
    
    public static final int CONNECT = 1;
    public static final int FILE = 2;
    public static final int UNKNOWN = 3;
    public static final int SOCKET = 4;
    
    /**
     * Indexed by the source constants, so SOCKET (4) gives "socket"; no constant is 0, so the
     * first entry is only padding.
     */
    public static final String[] _connectionStrings = { 
	"BOGUS", 
	"shared memory connection",
	"file",
	"unknown",
	"socket"
    };
    
    /**
     * Command words written to the VM's output stream by applyCommand, alone or followed by a
     * space and an argument.
     */
    public static final String
    VM_MAX_EVENTS = "maxevents",
	VM_BURST_TIMEOUT = "bursttimeout",
	VM_RESET_FILTER = "resetfilters",
	VM_FILTER_OFF = "filteroff",
	VM_TRACE_METHOD = "tracemethod",
	VM_TRACE_ARG_VALUES = "traceargvalues",
	VM_TRACE_RETURN_VALUE = "tracereturnvalue",
	VM_TRACE_FIELD_VALUES = "tracefieldvalues",
	VM_RESET_ARG_VALUES = "resetargvalues",
	VM_RESET_RETURN_VALUE = "resetreturnvalue",
	VM_RESET_FIELD_VALUES = "resetfieldvalues",
	VM_DUMP_POPULATION = "dp",
	VM_DUMP_REFERENCES = "dr",
	VM_STOP = "stop",
	VM_GO = "go",
	VM_RESET_TRIGGER = "resettrigger",
	VM_TRIGGER_METHOD = "triggermethod",
	VM_TRACE_THIS_THREAD = "traceonethread",
	VM_TRACE_ALL_THREADS = "traceallthreads",
	VM_PROFILE = "dumpmethodprofiles",
	VM_FILTER_CALLEES = "filtercallees",
	VM_RESET_FILTER_CALLEES = "resetfiltercallees",
	VM_END_BURST_ON_TRIGGER = "endburstontrigger",
	VM_RESET_END_BURST_ON_TRIGGER = "resetendburstontrigger",
	VM_STATUS = "status",
	VM_PRETTY_PRINT_STRINGS = "prettyprintstrings",
	VM_PRETTY_PRINT_COLORS = "prettyprintcolors",
	VM_PRETTY_PRINT_ARRAYS_MAX = "prettyprintarraysmax",
	VM_REPORT_THREADS_AND_CLASSES = "reportthreadsclasses",
	VM_FLASHLIGHT_GO = "flashlight_go",
	VM_GC_AT_BURST_END = "forcegc",
        VM_MONITOR_CONTENTION_TRACKING = "watchmonitors",
        VM_MARK_GENERATION = "markgeneration"
	;
    
    String _name;
    private boolean _running;
    private boolean _step;
    /**
     * Set only after a transceiver exists (and, for a socket, output is ready); applyCommand sends
     * nothing while it is false.
     */
    boolean _operative;
    /**
     * Holds one of CONNECT, FILE, SOCKET or UNKNOWN; readStreamHeader and the event handlers
     * branch on it.
     */
    int _source;
    InputStream _in;
    String _theSocketHostname;
    Socket _theSocket;
    DataOutputStream _out = null;
    private torrerio.trace.Reader _reader;
    private Writer _writer;
    Transceiver _transceiver;
    /**
     * Lock and wait/notify object shared with Sampler; it guards _samplerThread, _sampling and
     * _burstsEnded.
     */
    final Object _samplerCondVar = new Object();

    /**
     * Set by requestJVMStop and read by Sampler through forcedToStop() to end its loops early.
     */
    boolean _forceBackgroundTracingToStop = false;
    Thread _samplerThread = null;
    boolean _sampling = false;
    boolean _bursting = false;
    /**
     * Set by a begin-of-burst and cleared by an end-of-burst; requestJVMStop uses it to decide
     * whether it must stop loading itself.
     */
    boolean _haveReceivedBOBEvent = false;
    /** Live bursts and dumps ended so far, guarded by _samplerCondVar. */
    int _burstsEnded = 0;

    
    /**
     * Registers for the four event kinds at construction, so handlers run for every source this
     * object later opens.
     */
    public EventSource() {
	super();
	_name = null;
	_running = false;
	_source = UNKNOWN;
	_operative = false;
	TraceProgressEvent.register(this);
	BOBEvent.register(this);
	EOBEvent.register(this);
	GenerationEvent.register(this);
    }

    public void analyze() {
	if (_transceiver != null)
	    _transceiver.analyze();
    }

    /**
     * Needs _out, which only SocketOpener creates. It throws on write failure, which lets
     * reportThreadsAndClasses give up instead of waiting for a reply.
     */
    public void applyCommand_nocatch(String pCommand)
	throws IOException {
	_out.writeBytes(pCommand + "\n");
	_out.flush();
    }

    
    /**
     * A failed write clears _operative, so every later command is skipped until a new source is
     * opened.
     */
    public void applyCommand(String pCommand) {
	if (operative()) {
	    try {
		applyCommand_nocatch(pCommand);
	    }
	    catch (IOException ex) {
		System.err.println("Exception while sending command to VM: " + ex);
		_operative = false;
	    }
	}
    }

    public void applyCommand(String pCommand, String pArgument) {
	if (operative()) {
	    try {
		_out.writeBytes(pCommand + " " + pArgument + "\n");
		_out.flush();
	    }
	    catch (IOException ex) {
		System.err.println("Exception while sending command to VM: " + ex);
		_operative = false;
	    }
	}
    }

    /**
     * Sends the flag as "1" or "0"; for example, VM_FILTER_OFF with true writes "filteroff 1".
     */
    public void applyCommand(String pCommand, boolean pArgument) {
	if (pArgument)
	    applyCommand(pCommand,"1");
	else
	    applyCommand(pCommand,"0");
    }

    public boolean bursting() {
	return _bursting;
    }

    /**
     * Marks the source unknown and not operative before closing the streams. IOExceptions are
     * printed rather than thrown.
     */
    public void close() {
	try {
	    _source = UNKNOWN;
	    _operative = false;
	    closeSocket();
	    if (_in != null) {
		// Ends a teed copy of a binary trace with an end-of-trace marker only if the reader has
		// not seen one. An ASCII trace has no such marker (and _reader is not its reader).
		if (_in instanceof TeeInputStream && getTransceiver() instanceof BufferTransceiver
		    && !_reader.getReadEndOfTrace()) {
		    BufferTransceiver bt = (BufferTransceiver) getTransceiver();
		    ((TeeInputStream) _in).writeEndOfTrace(bt.traceIsBigEndian());
		}
		_in.close();
	    }
	    if (_out != null )
		_out.close();
	}catch(IOException e) {
	    System.err.println(e);
	}
    }
    
    private void closeSocket(){
	_source = UNKNOWN;
    }
    
    protected void finalize() {
	close();
    }

    synchronized boolean forcedToStop() {
	return _forceBackgroundTracingToStop;
    }

    public String getServerHostname(){
	return _theSocketHostname;
    }

    public int getServerPort(){
	return _theSocket.getPort();
    }

    
    public int getSourceType() {
	return _source;
    }

    public String getSourceTypeAsString() {
	return _connectionStrings[getSourceType()];
    }

    public Transceiver getTransceiver() {
	return _transceiver;
    }

    /**
     * Handler methods below are called for events that the matching interestedIn accepts.
     */
    public void handle(BOBEvent e) {
	_haveReceivedBOBEvent = true;
    }

    /**
     * On a socket, stops loading with validation only if the burst recorded events. It then bumps
     * _burstsEnded and notifies so a waiting Sampler moves on.
     */
    public void handle(EOBEvent e) {
	if (isSocketConnection()) {
	    stop(true,(Burst.current().eventDuration() > 0));
	    synchronized (_samplerCondVar) {
		_burstsEnded++;
		_samplerCondVar.notifyAll();
	    }
	}
	_haveReceivedBOBEvent = false;
    }

    /**
     * A generation ends a live burst like an end-of-burst, but always asks for validation.
     */
    public void handle(GenerationEvent e) {
	if (isSocketConnection()) {
	    stop(true,true);
	    synchronized (_samplerCondVar) {
		_burstsEnded++;
		_samplerCondVar.notifyAll();
	    }
	}
    }

    /**
     * Only END_OF_REPORT events reach here (see interestedIn); a positive event number means
     * something was reported, so validation is requested.
     */
    public void handle(TraceProgressEvent e) {
	if (isSocketConnection()) {
	    int numReported = e.eventNumber();
	    stop(true,(numReported > 0));
	}
    }

    public boolean haveReceivedBOBEvent() {
	return _haveReceivedBOBEvent;
    }

    public boolean interestedIn(BOBEvent e) {return true;}

    public boolean interestedIn(EOBEvent e) {return true;}

    public boolean interestedIn(GenerationEvent e) { return true; }

    public boolean interestedIn(TraceProgressEvent e) {
	if (e.eventType() == TraceProgressEvent.END_OF_REPORT)
	    return true; 
	else
	    return false;
    }

    public boolean isInSamplingMode() {
	synchronized (_samplerCondVar) {
	    return _sampling;
	}
    }

    public boolean isJVMPI() {
	return _transceiver.is_JVMPI_trace();
    }
    
    public boolean isSocketConnection() {
	if (getSourceType() == SOCKET)
	    return true;
	else
	    return false;
    }
    
    public String name() {
	return _name;
    }
    
    /**
     * Opens a named shared-memory buffer; any failure resets all four fields so the source reads
     * as unknown and not operative.
     */
    public void openConnection(String name) {
	try {
	    _reader = new SharedBuffer(name);
	    _source = CONNECT;
	    _name = name;
	    _transceiver = new BufferTransceiver(_name,_reader,0);
	    // Registered under the name of the transceiver's superclass, not of its own class.
	    Torrerio.registerComponent(_transceiver.getClass().getSuperclass().getName(),_transceiver);
	    _operative = true;
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	    _operative = false;
	    _transceiver = null;
	    _source = UNKNOWN;
	    _reader = null;
	}
    }

    public void openSocket(String host, int port, String filename, boolean noProcess) {
	Thread opener = new SocketOpener(this,host,port,filename,noProcess);
	opener.start();
    }

    /**
     * Resets state first, so a failed open leaves no earlier transceiver marked operative.
     */
    public void openTraceFile(String filename) {
	_operative = false;
	_transceiver = null; 
	_source = UNKNOWN;
	_in = null;
	try {
	    _in = new BufferedInputStream(new FileInputStream(filename));
	    // A .gz name whose content is not gzip falls back to a plain reader on a fresh stream,
	    // since the gzip header read has consumed bytes.
	    if(filename.endsWith(".gz")) {
		try {
		    _in = new GZIPInputStream(_in);
		} catch(IOException ex) {
                    // Not a valid gzip file: read it as an uncompressed file
		    _in = new BufferedInputStream(new FileInputStream(filename));
                } 
	    } else if(filename.endsWith(".zip")) {
                // The ZipFile constructor throws ZipException for a non-zip file, which leads to a
                // plain read. Only the first entry is read, and an archive with no entries leaves
                // _in null, so nothing opens.
                try {
                    ZipFile makeSureItsZip = new ZipFile(filename);
                    ZipInputStream zipIn = new ZipInputStream(_in);
                    ZipEntry entry = zipIn.getNextEntry();
                    if (entry != null) {
			zipIn.closeEntry();
                        _in = makeSureItsZip.getInputStream(entry);
                    } else {
                        _in = null;
                    }
		} catch(ZipException ex) {
		    _in = new BufferedInputStream(new FileInputStream(filename));
		} 
	    }
	}
	catch (FileNotFoundException fnfEx) {
	    JOptionPane.showMessageDialog(null, "I can't find this trace file: " + filename,
					  "File not found", JOptionPane.ERROR_MESSAGE);
	} catch (IOException ex) {
	    JOptionPane.showMessageDialog(null, "I can't read this trace file: " + filename,
					  "Error reading trace file", JOptionPane.ERROR_MESSAGE);
	}
	// A header failure leaves _transceiver null, so the source stays not operative even though
	// _source is FILE.
	if (_in != null) {
	    _source = FILE;
	    _name = filename;
	    try {
		_transceiver = readStreamHeader();
	    } catch(Exception ex) {
		JOptionPane.showMessageDialog(null, "Error reading trace header: "+
					      ex,
					      "Error reading trace header", JOptionPane.ERROR_MESSAGE);
	    }
	    if (_transceiver != null) {
		Torrerio.registerComponent(_transceiver.getClass().getSuperclass().getName(),_transceiver);
		_operative = true;
	    }
	}
    }

    public boolean operative() {
	return _operative;
    }

    /**
     * For a socket, one leading byte is consumed first; a TeeInputStream reads it without writing
     * it to its copy. The next byte selects the ASCII or binary transceiver; a shared-memory
     * source skips both reads.
     */
    public Transceiver readStreamHeader() throws Exception {
	if (_in == null)
	    return null;
	if (isSocketConnection()) {
	    if(_in instanceof TeeInputStream){
		((TeeInputStream)_in).readNoWriteBack();
	    }else {
		_in.read();
	    }
	}
	if (_source == FILE || isSocketConnection()) {
             byte traceType = (byte)(_in.read()&0xff);
             // Any first byte other than 98 means an ASCII trace
             if(traceType != 98) {
		    return new AsciiTransceiver(_name,_in);
             }
	}
	_reader = new FileReader(_in);
	return new BufferTransceiver(_name,_reader,0);
    }

    /**
     * Asks a live VM for its threads and classes and blocks until the end of the report or a
     * cancel. The wait is registered before the command is sent.
     */
    public void reportThreadsAndClasses() {
	if (!operative())
	    return;

	final MyInteger done = new MyInteger(0);
	final Object gotEOR = new Object();
	
	TraceProgressEvent.waitForAsync(gotEOR,done,TraceProgressEvent.END_OF_REPORT);
	try {
	    applyCommand_nocatch(EventSource.VM_REPORT_THREADS_AND_CLASSES);
	}catch (Exception e){
	    return;
	}
	startLoading();
	final MyInteger forceFinish = new MyInteger(0);
	JDialog dialog = new JDialog();
	dialog.setTitle("Waiting");
	dialog.setModal(false);
	JLabel label = new JLabel("Waiting for application VM to respond...");
	label.setHorizontalAlignment(SwingConstants.CENTER);
	JPanel top = new JPanel();
	top.add(label);
	top.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
	JButton cancel = new JButton("Cancel");
	cancel.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e){
		    forceFinish.setValue(1);
		}
	    });
	cancel.setEnabled(false);
	cancel.setHorizontalAlignment(SwingConstants.CENTER);
	JPanel bottom = new JPanel();
	bottom.add(cancel);
	bottom.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
	Box box = Box.createVerticalBox();
	box.add(top);
	box.add(bottom);
	dialog.getContentPane().add(box);
	dialog.pack();
	
	// Each pass waits up to 100 ms on gotEOR. The dialog appears at pass 10, after at most about
	// 0.9 s, and Cancel is enabled at pass 25, after at most about 2.4 s.
	int loops = 1;
	while (true) {
	    if (loops == 10) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int centerX = screenSize.width/2;
		int centerY = screenSize.height/2;
		dialog.setLocation(centerX - 125, centerY - 75);
		dialog.setVisible(true);
	    } else if (loops == 25){
		cancel.setEnabled(true);
	    }
	    if (done.getValue() != 0 || forceFinish.getValue() != 0)
		break;

	    try {
		synchronized (gotEOR) {
		    gotEOR.wait(100);
		}
	    }
	    catch (InterruptedException e) {}
	    
	    loops++;
	}
	if (forceFinish.getValue() == 1) {
	    // User pressed cancel button
	    requestJVMStop();
	}
	dialog.dispose();
    }
    
    /**
     * On a socket, this tells the VM to stop, interrupts the Sampler and joins it until _sampling
     * is false, then clears the thread and the force flag. The end-of-burst handler stops loading
     * only for a burst that began, so without a begin-of-burst the stop is done here without
     * validation. Other sources stop loading synchronously.
     */
    public void requestJVMStop() {
	if (isSocketConnection()) {
	    applyCommand(VM_STOP);
	    if (_samplerThread != null) {
		synchronized (_samplerCondVar) {
		    _forceBackgroundTracingToStop = true;
		    _samplerThread.interrupt();
		}
		while (_sampling) {
		    try {
			_samplerThread.join();
		    }
		    catch (InterruptedException ex) {}
		}
		synchronized (_samplerCondVar) {
		    _samplerThread = null;
		}
		_forceBackgroundTracingToStop = false;
	    }
	    if (!haveReceivedBOBEvent()) {
		stop(true,false);
	    }
	}
	else
	    stop(false,true);
    }
    
    /**
     * -1 samples means keep sampling until requestJVMStop forces the Sampler to end.
     */
    public void sample() {
	sample(-1,1);
    }

    /**
     * Waits for any earlier Sampler to finish before starting a new one; an interrupt during that
     * wait starts nothing. The force flag is reset only when an earlier Sampler existed.
     */
    public void sample(int numSamples, int burstChainLength) {
	if (!operative())
	    return;

	Thread previous;
	synchronized (_samplerCondVar) {
	    previous = _samplerThread;
	}
	if (previous != null) {
	    try {
		previous.join();
	    }
	    catch (InterruptedException e) {
		return;
	    }
	}
	synchronized (_samplerCondVar) {
	    if (previous != null)
		_forceBackgroundTracingToStop = false;
	    _samplerThread = new Sampler(this,numSamples,burstChainLength);
	}
	_samplerThread.start();
    }
    
    public int source() {
	return _source;
    }

    public boolean supportsBurstChaining() {
	if (isSocketConnection() &&
	    transceiver().traceVersionSupportsBurstChaining())
	    return true;
	else
	    return false;
    }

    public void start() {
	start(1);
    }

    /**
     * On a socket, this publishes the live configuration and sends "go" with the chain length, so
     * the VM runs that many chained bursts from one command. Loading starts for any source with a
     * transceiver.
     */
    public void start(int burstChainLength) {
	if ( _transceiver != null ) {
	    if (isSocketConnection()) {
		Torrerio.getLiveConfiguration().publish(this);
		applyCommand(VM_GO,Integer.toString(burstChainLength));
		_bursting = true;
	    }
	    startLoading();
	}
    }    
    
    public void startLoading() {
	if (_transceiver != null) {
	    _transceiver.start();
	    new TraceProgressEvent(TraceProgressEvent.START,0).deliver();
	}
    }

    /**
     * For a depth of 3, this sends "flashlight_go 1 3".
     */
    public void startFlashlight(int flashlightDepth) {
	if ( _transceiver != null && isSocketConnection() ) {
	    Torrerio.getLiveConfiguration().publish(this);
	    applyCommand(VM_FLASHLIGHT_GO,
			 Integer.toString(1) + " " +
			 Integer.toString(flashlightDepth));
	    _bursting = true;
	    startLoading();
	}
    }
    
    public void step() {
	if (_transceiver != null) {
	    _transceiver.step();
	}
    }
    
    /**
     * Delivers a STOP progress event whose number is 1 when the loaded data needs validation and 0
     * otherwise.
     */
    void stop(boolean async, boolean needsValidation) {
	if (_transceiver != null) {
	    _bursting = false;
	    if (async)
		_transceiver.stopAsync();
	    else
		_transceiver.stop();
	    new TraceProgressEvent(TraceProgressEvent.STOP,((needsValidation) ? 1 : 0)).deliver();
	}
    }

    /**
     * Runs one sample and blocks until its Sampler thread ends, then clears the thread so
     * requestJVMStop finds none.
     */
    public void synchronousBurst(int burstChainLength) {
	sample(1,burstChainLength);
	try {
	    _samplerThread.join();
	}
	catch (Exception ex) {}
	synchronized (_samplerCondVar) {
	    _samplerThread = null;
	}
    }
    
    public Transceiver transceiver() {
	return _transceiver;
    }
}
