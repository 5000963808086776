/*
 * Runs AppxMain against a TestServer, finds the showing UserDialog and logs in twice through its
 * OK button: a refused login leaves the dialog open with a status message, and an accepted one
 * closes it.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import comm.TestServer;

import java.awt.Window;
import java.util.Hashtable;
import java.util.concurrent.Future;

import javax.swing.JApplet;

import org.junit.Test;

public class UserDialogTest
    {
    @Test
    public void okLogsInAndStaysOpenAfterARefusal() throws Exception
        {
        TestServer server = new TestServer();
        try
            {
            AppxMain.params = new Hashtable();
            AppxMain.putParameter("port", String.valueOf(server.port()));
            AppxMain main = new AppxMain();
            main.getStarted(new JApplet());
            main.start();
            UserDialog dialog = null;
            for (Window window : Window.getWindows())
                if (window instanceof UserDialog && window.isShowing()) dialog = (UserDialog) window;

            dialog.userField.setText("demo");
            dialog.passField.setText("wrong");
            // answer sets the server's reply and returns a Future of the line the client sent, so
            // get waits for the LOGIN line.
            Future<String> login = server.answer("ERR", "2");
            dialog.okButton.doClick();
            assertTrue(login.get().startsWith("LOGIN\t0\tdemo\twrong\t"));
            assertTrue(dialog.isShowing());
            assertEquals("User name or password refused", main.getStatusText());

            dialog.passField.setText("secret");
            login = server.answer("OK", "1");
            dialog.okButton.doClick();
            assertTrue(login.get().startsWith("LOGIN\t0\tdemo\tsecret\t"));
            // After acceptance the dialog is disposed, not just hidden, so isDisplayable is false.
            assertFalse(dialog.isDisplayable());
            }
        finally
            {
            server.close();
            for (Window window : Window.getWindows()) window.dispose();
            }
        }
    }
