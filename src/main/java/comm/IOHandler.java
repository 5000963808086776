/*
 * Runs the client's side of a line-based session over one TCP socket, each message being one UTF-8
 * line. connect must succeed first: it opens the socket and streams, sends LOGIN, and sets
 * connected only on an OK answer. serverLoop then blocks on its caller's thread reading lines and
 * applies them to the Document and CharView until FINISH or the end of the stream. Key and
 * character sends from the view pass through sendIfConnected, which drops them unless connected is
 * true. send is synchronized so that lines written from different threads never interleave.
 */
package comm;

import debug.AppxDebug;

import doc.Document;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import view.CharView;
import view.UserDialog;

/**
 * The session with the application server: one text line a message, fields separated by a TAB.
 * connect logs in; serverLoop applies the server's screens to the Document and the view; the
 * view's keys go out through sendChar and sendKey.
 */
public class IOHandler
    {
    private final Document doc;
    private final CharView view;
    private final int vers;
    private Socket socket = null;
    private BufferedReader in = null;
    private Writer out = null;
    /**
     * Volatile because serverLoop clears it on its own thread while the view's key handlers read
     * it on theirs.
     */
    private volatile boolean connected = false;

    public IOHandler(Document doc, CharView view, int vers)
        {
        this.doc = doc;
        this.view = view;
        this.vers = vers;
        // Registers with the view at construction, so the view's key listeners have a handler to
        // call even before login.
        view.setIOHandler(this);
        }

    /**
     * Logs in and answers 0 when accepted, else a code for xlateMessage. A null host means this
     * machine. AppxMain passes false for reserved, which the protocol has no field for.
     */
    public int connect(String host, int port, String user, String pass, String application,
                       String database, String ptype, String process, boolean reserved,
                       UserDialog userbox)
        {
        try
            {
            socket = new Socket(host, port);
            }
        catch (IOException e)
            {
            // A failed socket, for example nothing listening on the port, is code 1, which
            // xlateMessage reports as an unreachable host.
            return 1;
            }
        try
            {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                                                          StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            send("LOGIN", String.valueOf(vers), user, pass, application, database, ptype,
                 process, String.valueOf(doc.getForceFeatures()));
            String[] answer = receive();
            // Only a two-field answer counts: OK with 4242 logs in and hands 4242 to the About
            // dialog as the server pid, ERR with 2 returns 2, and any other shape, such as a lone
            // HELLO, falls through to 3.
            if (answer != null && answer.length == 2 && answer[0].equals("OK"))
                {
                view.getAboutDialog().setServerPid(answer[1]);
                // The login dialog, when one was used, is closed only here on acceptance, so a
                // refused attempt leaves it open for another try.
                if (userbox != null) userbox.dispose();
                connected = true;
                return 0;
                }
            close();
            if (answer != null && answer.length == 2 && answer[0].equals("ERR"))
                return Integer.parseInt(answer[1]);
            }
        catch (IOException | NumberFormatException e)
            {
            // A non-numeric ERR code also ends here and, like an I/O failure, returns 3.
            close();
            }
        return 3;
        }

    public boolean connected()
        {
        return connected;
        }

    public String xlateMessage(int rc)
        {
        switch (rc)
            {
            case 0: return "Login accepted";
            case 1: return "The host could not be reached";
            case 2: return "User name or password refused";
            case 3: return "The server gave no valid answer";
            default: return "Login failed with code " + rc;
            }
        }

    /** Applies the server's messages until FINISH or the end of the stream. */
    public void serverLoop()
        {
        try
            {
            String[] msg;
            // receive never yields an empty array, because splitting an empty line still gives one
            // empty field, so msg[0] is always readable; null means the server closed the stream.
            while ((msg = receive()) != null && !msg[0].equals("FINISH"))
                {
                // TEXT carries row, column, attribute and text in that order, and the text field
                // may be empty because receive keeps trailing empty fields.
                if (msg[0].equals("CLEAR"))
                    doc.clear();
                else if (msg[0].equals("TEXT"))
                    doc.putText(Integer.parseInt(msg[1]), Integer.parseInt(msg[2]),
                                Integer.parseInt(msg[3]), msg[4]);
                else if (msg[0].equals("CURSOR"))
                    doc.setCursor(Integer.parseInt(msg[1]), Integer.parseInt(msg[2]));
                else if (msg[0].equals("STATUS"))
                    view.setStatusText(msg[1]);
                // Repaints after every message, including unrecognised commands, which are
                // otherwise ignored.
                view.repaint();
                }
            }
        catch (IOException e)
            {
            }
        // Cleared before closing, so key sends that arrive during shutdown are dropped by
        // sendIfConnected instead of being written to a closed socket.
        connected = false;
        close();
        }

    public void sendChar(char c)
        {
        sendIfConnected("CHAR", String.valueOf(c));
        }

    public void sendKey(String name)
        {
        sendIfConnected("KEY", name);
        }

    private void sendIfConnected(String command, String value)
        {
        if (!connected) return;
        try
            {
            send(command, value);
            }
        catch (IOException e)
            {
            // A failed send only shows in the status bar; connected stays true and the session
            // goes on.
            view.setStatusText("Send failed: " + e.getMessage());
            }
        }

    private synchronized void send(String... fields) throws IOException
        {
        // Fields are joined by TAB and null fields become empty, so send("LOGIN", "0", "demo",
        // null) writes LOGIN, 0 and demo followed by an empty last field and a newline; at least
        // the command field must be given.
        StringBuilder line = new StringBuilder(fields[0]);
        for (int i = 1; i < fields.length; i++)
            line.append('\t').append(fields[i] == null ? "" : fields[i]);
        // Traced before the newline is appended, so the trace shows the bare line.
        trace("send: ", line.toString());
        out.write(line.append('\n').toString());
        out.flush();
        }

    private String[] receive() throws IOException
        {
        String line = in.readLine();
        if (line == null) return null;
        trace("read: ", line);
        // A limit of -1 keeps trailing empty fields: a TEXT line ending in a TAB gives five fields
        // with the last one empty, where the default split would give four.
        return line.split("\t", -1);
        }

    private static void trace(String prefix, String line)
        {
        // Only bit 1 of AppxDebug.debugMask turns tracing on; the other bits are not read here.
        if ((AppxDebug.debugMask & 1) != 0) System.err.println(prefix + line);
        }

    private void close()
        {
        try
            {
            // A failure while closing is ignored because the session is over either way.
            socket.close();
            }
        catch (IOException e)
            {
            }
        }
    }
