package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import comm.IOHandler;
import comm.TestServer;

import doc.Document;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.JApplet;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CharViewTest
    {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeWindows() throws Exception
        {
        for (Window window : Window.getWindows()) window.dispose();
        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        }

    private static CharView newView()
        {
        AppxMain.params = new Hashtable();
        return new CharView(new Document(80, 21), new JApplet());
        }

    @Test
    public void getStartedSetsUpTheViewFromTheParameters()
        {
        AppxMain.params = new Hashtable();
        AppxMain.putParameter("colorStdFg", "#102030");
        AppxMain.putParameter("colorBoldFg", "red");
        AppxMain.putParameter("colorFrameBg", "blue");
        AppxMain.putParameter("colorWindowBg", "green");
        AppxMain.putParameter("font", "prop");
        AppxMain.putParameter("look", "nimbus");
        AppxMain.putParameter("hideMenubar", "true");
        new AppxMain().getStarted(new JApplet());
        CharView view = null;
        for (Window window : Window.getWindows())
            if (window instanceof CharView && window.isShowing()) view = (CharView) window;

        assertEquals(new Color(0x102030), view.stdFgColor);
        assertEquals(Color.red, view.boldFgColor);
        assertEquals(Color.blue, view.frameBgColor);
        assertEquals(Color.green, view.windowColor);
        assertFalse(view.fixedFont);
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
        assertNull(view.getJMenuBar());
        assertFalse(view.guiEnabled);
        }

    @Test
    public void xlateColorReadsHexAndColorNamesElseBlack()
        {
        CharView view = newView();
        assertEquals(new Color(0xA0B1C2), view.xlateColor("#a0b1c2"));
        assertEquals(Color.orange, view.xlateColor("orange"));
        assertEquals(Color.black, view.xlateColor("nonsense"));
        assertEquals(Color.black, view.xlateColor("#12"));
        }

    @Test
    public void keysSendTheirProtocolNamesOnlyOnceEnabled() throws Exception
        {
        TestServer server = new TestServer();
        try
            {
            CharView view = newView();
            Document doc = new Document(80, 21);
            IOHandler io = new IOHandler(doc, view, 0);
            server.answer("OK", "1");
            assertEquals(0, io.connect(null, server.port(), "u", "p", null, null, null, null, false, null));
            view.setOptKey("F10");
            view.setVisible(true);

            press(view, KeyEvent.VK_F5, 0, KeyEvent.CHAR_UNDEFINED);
            view.guiEnabled = true;
            press(view, KeyEvent.VK_A, 0, 'a');
            press(view, KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK, '\u0001');
            press(view, KeyEvent.VK_F10, 0, KeyEvent.CHAR_UNDEFINED);
            press(view, KeyEvent.VK_F12, 0, KeyEvent.CHAR_UNDEFINED);
            press(view, KeyEvent.VK_TAB, 0, '\t');
            press(view, KeyEvent.VK_ENTER, 0, '\n');
            for (String expected : new String[] {"CHAR\ta", "KEY\tOPTION", "KEY\tF12", "KEY\tTAB", "KEY\tENTER"})
                assertEquals(expected, server.readLine());
            }
        finally
            {
            server.close();
            }
        }

    /** A key as the system delivers it: pressed, then typed when it gives a character. */
    private static void press(CharView view, int code, int modifiers, char c)
        {
        view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, modifiers, code, c));
        if (c != KeyEvent.CHAR_UNDEFINED)
            view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, modifiers, KeyEvent.VK_UNDEFINED, c));
        }

    @Test
    public void addTileLoadsUrlsAndPathsAndRefusesWhatCannotLoad() throws Exception
        {
        CharView view = newView();
        File tile = folder.newFile("tile.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", tile);
        assertTrue(view.addTile(tile.getPath()));
        assertTrue(view.addTile(tile.toURI().toString()));
        assertTrue(view.addTile(view.theme + "splash.jpg"));
        // AppxMain's tile loop ends here when no tile is given: the theme ships none.
        assertFalse(view.addTile(view.theme + "tile1.jpg"));
        assertFalse(view.addTile(new File(folder.getRoot(), "none.png").getPath()));
        }
    }
