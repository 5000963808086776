/*
 * Drives both entry points of start.Appx and checks, through AppxMain.getParameter, which names
 * and values each one stores: main reads them from command-line flags, and init reads them from an
 * AppletStub that answers from a map. The After method stops the system log and disposes every
 * window, because both entry points open the login dialog and main sends standard error into a log
 * file.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import debug.AppxDebug;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import view.AppxMain;

public class AppxTest
    {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @After
    public void closeWindows()
        {
        AppxDebug.stopSystemLog();
        for (Window window : Window.getWindows()) window.dispose();
        }

    @Test
    public void mainParsesTheCommandLineAndLogsStderr() throws Exception
        {
        // Pointing user.home at the temporary folder puts the log file where the test reads it
        // back.
        System.setProperty("user.home", home.getRoot().getPath());
        // No user is given, so start shows the login dialog and connects nowhere.
        Appx.main(new String[] {"-what", "-ptype=X", "-tile2=b.png", "-fg=red", "-port=1",
                                "-datescan", "-title=a=b"});
        // The expected mapping: the leading dash is dropped, so -ptype=X is stored as ptype and
        // nothing as type; -fg is stored as colorStdFg; a bare flag like -datescan reads as true;
        // and -title=a=b splits only at its first equals sign.
        assertEquals("X", AppxMain.getParameter("ptype"));
        assertNull(AppxMain.getParameter("type"));
        assertEquals("b.png", AppxMain.getParameter("tile2"));
        assertEquals("red", AppxMain.getParameter("colorStdFg"));
        assertEquals("true", AppxMain.getParameter("datescan"));
        assertEquals("a=b", AppxMain.getParameter("title"));

        // A line written before stopSystemLog must reach the log file, and one written after it
        // must not.
        System.err.println("after start");
        AppxDebug.stopSystemLog();
        System.err.println("after stop");
        String log = new String(Files.readAllBytes(new File(home.getRoot(), AppxDebug.LOG_NAME).toPath()),
                                StandardCharsets.UTF_8);
        assertTrue(log.startsWith("Class Versions:"));
        assertTrue(log.contains("after start"));
        assertFalse(log.contains("after stop"));
        }

    @Test
    public void initReadsAppletParameters() throws Exception
        {
        final Map<String, String> page = new HashMap<String, String>();
        page.put("fg", "blue");
        page.put("hideMenubar", "false");
        page.put("embed", "");
        page.put("tile1", "a.png");
        page.put("tile2", "b.png");
        page.put("tile4", "d.png");
        page.put("ptype", "Y");
        Appx applet = new Appx();
        applet.setStub(new AppletStub()
            {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return page.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
            });
        Appx.connected = false;
        applet.init();
        // init is expected to rename fg to colorStdFg and to store both hideMenubar, although it
        // is given as false, and the empty embed as true. Tiles are read only up to the first
        // missing number, so tile4 is dropped because tile3 is absent.
        assertEquals("blue", AppxMain.getParameter("colorStdFg"));
        assertNull(AppxMain.getParameter("fg"));
        assertEquals("true", AppxMain.getParameter("hideMenubar"));
        assertEquals("true", AppxMain.getParameter("embed"));
        assertEquals("b.png", AppxMain.getParameter("tile2"));
        assertNull(AppxMain.getParameter("tile4"));
        assertEquals("Y", AppxMain.getParameter("ptype"));
        }
    }
