/*
 * Plays the server's end of the protocol for tests. It listens on a free loopback port, and answer
 * accepts the next client on a single background thread, reads its LOGIN line and replies, keeping
 * that connection for later send and readLine calls. send and readLine use the streams that answer
 * sets, so they only work after its task has run.
 */
package comm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** A test's own end of the session protocol, on a free loopback port. */
public class TestServer
    {
    /**
     * Port 0 picks a free port, which port() reads back; 5 is the accept backlog.
     */
    private final ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    /**
     * One thread runs the answer tasks one after another, in the order they were submitted.
     */
    private final ExecutorService thread = Executors.newSingleThreadExecutor();
    private Socket socket;
    private BufferedReader in;
    private Writer out;

    public TestServer() throws IOException
        {
        }

    public int port()
        {
        return listener.getLocalPort();
        }

    /** In the background: accepts the next connection, reads its LOGIN line and answers it. */
    public Future<String> answer(final String... reply)
        {
        return thread.submit(() ->
            {
            socket = listener.accept();
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String login = in.readLine();
            send(reply);
            // The Future yields the client's LOGIN line, or null if the client closed before
            // sending one.
            return login;
            });
        }

    public void send(String... fields) throws IOException
        {
        // Uses the same framing as IOHandler.send: fields joined by TAB and ended with a newline.
        out.write(String.join("\t", fields) + "\n");
        out.flush();
        }

    public String readLine() throws IOException
        {
        return in.readLine();
        }

    public void close() throws IOException
        {
        // Closing the listener also unblocks an accept still waiting in an answer task, which the
        // interrupt from shutdownNow alone does not do.
        thread.shutdownNow();
        listener.close();
        if (socket != null) socket.close();
        }
    }
