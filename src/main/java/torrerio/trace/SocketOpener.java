/*
 * Opens a socket to a VM on its own thread, started by EventSource.openSocket. It fills in the
 * source's streams, name and source type, reads the trace header into a transceiver and only then
 * marks the source operative. It delivers PENDING_OPEN before the header read and OPEN after a
 * successful open. Failures show a dialog for socket and host errors and reset the source's state.
 */
package torrerio.trace;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.swing.JOptionPane;

import torrerio.event.TraceProgressEvent;
import torrerio.main.Torrerio;

class SocketOpener
extends Thread {
    final EventSource eventSource;
    private final String host;
    private final int port;
    private final String filename;
    private final boolean noProcess;

    SocketOpener(EventSource source,
                 String host,
                 int port,
                 String filename,
                 boolean noProcess) {
        super();
        eventSource = source;
        this.host = host;
        this.port = port;
        this.filename = filename;
        this.noProcess = noProcess;
    }

public
void run() {
    try {
	System.err.println("opening socket connection...");
	System.err.println("\t|- to this machine: \"" + host + "\"");
	System.err.println("\t|- at this port: " + port);
	InetAddress serverAddress = InetAddress.getByName(host);
	eventSource._theSocketHostname = host;
	eventSource._theSocket = new Socket(serverAddress,port);
	// With a file name, incoming bytes go through a TeeInputStream that also saves them to that
	// file.
	if (filename != null && filename.length() != 0) {
	    System.err.println("\t|- and saving socket information to this file: \"" + filename + "\"");
	    if (noProcess)
		System.err.println("\t|- and not processing any events");
	    eventSource._in = new TeeInputStream(eventSource._theSocket.getInputStream(),filename);
	}
	else
	    eventSource._in = new BufferedInputStream(eventSource._theSocket.getInputStream());
	eventSource._out = new DataOutputStream(eventSource._theSocket.getOutputStream());
	// The source type must be SOCKET before readStreamHeader, which skips a leading byte and reads
	// the trace type only for sockets and files.
	eventSource._source = EventSource.SOCKET;
	eventSource._name = host + ":" + port;
	eventSource._out.flush();
	new TraceProgressEvent(TraceProgressEvent.PENDING_OPEN).deliver();
	eventSource._transceiver = eventSource.readStreamHeader();
	eventSource._transceiver.setNoProcess(noProcess);
	Torrerio.registerComponent(eventSource._transceiver.getClass().getSuperclass().getName(),eventSource._transceiver);
	// Set last, so commands are not sent before the transceiver and streams are in place.
	eventSource._operative = true;
	System.err.println("...socket open successful");
	new TraceProgressEvent(TraceProgressEvent.OPEN).deliver();
    }
    catch (SocketException ex) {
	JOptionPane.showMessageDialog(null, "Socket error: " + ex,
				      "Socket Error", JOptionPane.ERROR_MESSAGE);
	eventSource._operative = false;
	eventSource._transceiver = null;
	eventSource._source = EventSource.UNKNOWN;
	eventSource._in = null;
    }
    catch (UnknownHostException ex) {
	JOptionPane.showMessageDialog(null, "I can't find this host: " + host,
				      "Unknown host", JOptionPane.ERROR_MESSAGE);	
	eventSource._operative = false;
	eventSource._transceiver = null;
	eventSource._source = EventSource.UNKNOWN;
	eventSource._in = null;
    }
    catch (IOException e) {
	JOptionPane.showMessageDialog(null, "I can't open the this output trace file: " + filename,
				      "Error opening output trace file", JOptionPane.ERROR_MESSAGE);
    }
    catch (Exception ex) {
	eventSource._operative = false;
	eventSource._transceiver = null;
	eventSource._source = EventSource.UNKNOWN;
	eventSource._in = null;
    }
}
}
