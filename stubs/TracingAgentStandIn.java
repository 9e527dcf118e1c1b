/*
 * Stand-in for the tracing agent that runs inside a traced Java VM (a native part of another VM,
 * not available here). Like the agent it listens for the program on a TCP port, prints that port
 * on stderr, sends one byte and then the binary trace stream, and takes text commands back. It
 * makes up nothing: the stream is a binary trace file's bytes, sent unchanged ('b', the header,
 * the records), and the commands are only printed on stderr, one line each.
 *
 * usage: java -cp target/classes TracingAgentStandIn <binary trace file> [port]
 */

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TracingAgentStandIn {

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: TracingAgentStandIn <binary trace file> [port]");
            System.exit(1);
        }
        final String traceFile = args[0];
        int port = (args.length == 2) ? Integer.parseInt(args[1]) : 0;

        ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        System.err.println("TracingAgentStandIn: listening on port " + server.getLocalPort());
        final Socket socket = server.accept();
        server.close();

        // The stream is written on its own thread, so commands are read and echoed while the
        // program has not yet read all of it.
        Thread sender = new Thread("sender") {
            public void run() {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(0);
                    InputStream in = new FileInputStream(traceFile);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    out.flush();
                } catch (IOException ex) {
                    System.err.println("TracingAgentStandIn: " + ex);
                }
            }
        };
        sender.setDaemon(true);
        sender.start();

        BufferedReader commands = new BufferedReader(
            new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
        String line;
        try {
            while ((line = commands.readLine()) != null) {
                System.err.println(line);
            }
        } catch (IOException ex) {
            // a reset connection ends it as a close does
        }
        System.err.println("TracingAgentStandIn: disconnected");
        socket.close();
    }
}
