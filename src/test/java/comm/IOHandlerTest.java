/*
 * Drives a whole client against TestServer over loopback. Before each test the parameters point
 * the client at the server's port, getStarted builds the view, and the test finds that view among
 * the open windows; after each test the server and every window are closed. The tests check the
 * LOGIN line, the title and About dialog after login, screen and status updates, a typed character
 * going out as CHAR, FINISH hiding the view, and the status text for refused, malformed and
 * unreachable logins.
 */
package comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Hashtable;

import javax.swing.JApplet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import view.AppxMain;
import view.CharView;

public class IOHandlerTest
    {
    private final TestServer server;
    private final AppxMain main = new AppxMain();
    private CharView view;

    public IOHandlerTest() throws Exception
        {
        server = new TestServer();
        }

    @Before
    public void startClient()
        {
        // A fresh table each time, so parameters from an earlier test do not carry over.
        AppxMain.params = new Hashtable();
        AppxMain.putParameter("host", "localhost");
        AppxMain.putParameter("port", String.valueOf(server.port()));
        AppxMain.putParameter("user", "demo");
        AppxMain.putParameter("password", "secret");
        AppxMain.putParameter("ptype", "X");
        AppxMain.putParameter("datescan", "true");
        AppxMain.putParameter("debug", "1");
        AppxMain.putParameter("title", "$(user)@$(host):$(port) pid $(pid)");
        // With an applet, the session's end stops the applet instead of ending the JVM.
        main.getStarted(new JApplet());
        // The last displayable CharView found becomes the view under test.
        for (Window window : Window.getWindows())
            if (window instanceof CharView && window.isDisplayable()) view = (CharView) window;
        }

    @After
    public void stop() throws Exception
        {
        server.close();
        for (Window window : Window.getWindows()) window.dispose();
        }

    @Test
    public void runsAWholeSession() throws Exception
        {
        // System.err is captured because IOHandler.trace prints the protocol lines there, and it
        // is restored in finally even if start throws.
        PrintStream console = System.err;
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        System.setErr(new PrintStream(trace, true));
        try
            {
            // The answer is queued first, so the server accepts in the background while main.start
            // connects.
            server.answer("OK", "4242");
            view.getAboutDialog().showIt();
            main.start();
            }
        finally
            {
            System.setErr(console);
            }
        // The fields follow send's order (vers, user, pass, application, database, ptype, process,
        // force features), so the parameters that were not given appear as empty fields between
        // TABs.
        assertTrue(trace.toString().contains("send: LOGIN\t0\tdemo\tsecret\t\t\tX\t\t16384"));
        assertTrue(trace.toString().contains("read: OK\t4242"));
        assertEquals("demo@localhost:" + server.port() + " pid 4242", view.getTitle());
        view.getAboutDialog().showIt();
        assertEquals(1, view.getAboutDialog().getContentPane().getComponentCount());

        server.send("TEXT", "0", "0", "1", "Menu");
        server.send("STATUS", "Ready");
        // serverLoop runs on another thread, so the test polls up to 100 times at 20 ms for the
        // status to arrive.
        for (int i = 0; i < 100 && !view.getStatusText().equals("Ready"); i++) Thread.sleep(20);
        assertEquals("Ready", view.getStatusText());

        // A KEY_TYPED event without modifiers goes through keyTyped to sendChar, and the server
        // must read exactly CHAR, a TAB and q.
        view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'q'));
        assertEquals("CHAR\tq", server.readLine());
        server.send("FINISH");
        // FINISH ends serverLoop, and the view is expected to be hidden within the same two-second
        // wait.
        for (int i = 0; i < 100 && view.isVisible(); i++) Thread.sleep(20);
        assertFalse(view.isVisible());
        }

    @Test
    public void refusedOrInvalidAnswersKeepTheWindowOpenWithTheReason() throws Exception
        {
        // Each answer gets its own connection and goes through xlateMessage: ERR with 2 becomes
        // code 2, a one-field HELLO becomes 3, and ERR with 7 gives the default text.
        String[][] answers = {{"ERR", "2"}, {"HELLO"}, {"ERR", "7"}};
        String[] reasons = {"User name or password refused", "The server gave no valid answer",
                            "Login failed with code 7"};
        for (int i = 0; i < answers.length; i++)
            {
            server.answer(answers[i]);
            main.start();
            assertEquals(reasons[i], view.getStatusText());
            assertTrue(view.isVisible());
            }
        }

    @Test
    public void unreachableHostIsReported() throws Exception
        {
        // Binding port 0 and then closing it gives a port that normally has no listener, so
        // connecting fails with code 1.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        AppxMain.putParameter("port", String.valueOf(closed.getLocalPort()));
        main.getStarted(new JApplet());
        main.start();
        assertEquals("The host could not be reached", main.getStatusText());
        }
    }
