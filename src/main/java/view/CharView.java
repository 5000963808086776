/*
 * Builds the client's Swing window, or when embedded fills a host applet instead, and paints the
 * Document as a grid of character cells. While guiEnabled is false, only the background and any
 * splash image are drawn. Once it is set, keys go to the IOHandler given by setIOHandler, either
 * as protocol key names from keyName or as typed characters, and every grid cell is painted. The
 * colour, look, image, shell and option-key setters are meant to run before setVisible, which
 * applies the bar and button colours at showing time. IOHandler calls setStatusText and repaint
 * from its reading thread to show what the server sent.
 */
package view;

import comm.IOHandler;

import doc.Document;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The main window: menu bar, toolbar, the grid that shows the Document, and the status bar.
 * Embedded in an applet, the bars and grid go into the applet instead of this window.
 */
public class CharView extends JFrame
    {
    /** Keys are read and sent, and the screen is drawn, only once this is set. */
    public boolean guiEnabled = false;
    /**
     * True selects the monospaced font for the grid, false sans serif; either way a cell is sized
     * by the width of W.
     */
    public boolean fixedFont = true;
    /** URL prefix of the shipped theme folder. */
    public String theme = CharView.class.getResource("/theme/").toString();

    public Color stdFgColor = Color.black;
    public Color boldFgColor = Color.black;
    // A null bar, button or window colour keeps the look and feel's own.
    public Color frameFgColor = null;
    public Color frameBgColor = null;
    public Color buttonFgColor = null;
    public Color buttonBgColor = null;
    public Color windowColor = null;
    /**
     * Background of the whole grid; editBgColor is painted over it in INPUT cells.
     */
    private Color stdBgColor = Color.white;
    private Color editBgColor = new Color(0xFF, 0xFF, 0xCC);

    private final Document doc;
    private final JApplet applet;
    private final boolean embedded;
    /**
     * Either the applet when embedded or this frame; every bar and the grid go into its root pane,
     * so the rest of the class does not need to know which it is.
     */
    private final RootPaneContainer host;
    private final AboutDialog about = new AboutDialog();
    private final Grid grid = new Grid();
    private final JPanel centre = new JPanel(new GridBagLayout());
    private final JLabel status = new JLabel(" ");
    private final JToolBar toolBar = new JToolBar();
    private final JMenuItem shellItem = new JMenuItem("Shell");
    private IOHandler io = null;
    private String baseMode = null;
    private String splashMode = null;
    private String shellCmd = null;
    private Image splash = null;
    private final List<Image> tiles = new ArrayList<Image>();
    private KeyStroke optKey = null;

    public CharView(Document doc, JApplet applet)
        {
        this(doc, applet, false);
        }

    public CharView(Document doc, JApplet applet, boolean embed)
        {
        super("APPX");
        this.doc = doc;
        this.applet = applet;
        // Embedding needs an applet, so embed is ignored when there is none.
        embedded = embed && applet != null;
        host = embedded ? applet : this;
        // A standalone window ends the JVM on close, while under an applet the window only
        // disposes itself.
        setDefaultCloseOperation(applet == null ? EXIT_ON_CLOSE : DISPOSE_ON_CLOSE);

        // Only a null answer from AppxMain.getParameter builds the menu bar, so any value given
        // for hideMenubar hides it.
        if (AppxMain.getParameter("hideMenubar") == null)
            {
            JMenuBar menuBar = new JMenuBar();
            JMenu file = new JMenu("File");
            // The Shell item starts disabled, through setShellCmd(null) at the end of the
            // constructor.
            shellItem.addActionListener(e -> runShell());
            file.add(shellItem);
            menuBar.add(file);
            JMenu help = new JMenu("Help");
            JMenuItem aboutItem = new JMenuItem("About");
            aboutItem.addActionListener(e -> about.showIt());
            help.add(aboutItem);
            menuBar.add(help);
            host.getRootPane().setJMenuBar(menuBar);
            }
        if (AppxMain.getParameter("hideToolbar") == null)
            {
            addButton("Enter", "ENTER");
            addButton("Option", "OPTION");
            addButton("Escape", "ESCAPE");
            host.getContentPane().add(toolBar, BorderLayout.NORTH);
            }
        centre.add(grid);
        host.getContentPane().add(centre, BorderLayout.CENTER);
        status.setOpaque(true);
        host.getContentPane().add(status, BorderLayout.SOUTH);

        KeyListener keys = new KeyAdapter()
            {
            // Function keys are sent as names and consumed, so no other handler acts on them
            // again.
            public void keyPressed(KeyEvent e)
                {
                String name = keyName(e);
                if (guiEnabled && name != null)
                    {
                    io.sendKey(name);
                    e.consume();
                    }
                }

            public void keyTyped(KeyEvent e)
                {
                // Characters typed with Ctrl or Alt down are dropped here; AltGrPatch clears those
                // modifiers on AltGr characters first, so those characters pass.
                if (guiEnabled && !e.isControlDown() && !e.isAltDown() && AltGrPatch.isPrintable(e.getKeyChar()))
                    io.sendChar(e.getKeyChar());
                }
            };
        // Listening on both the grid and the host catches keys whichever of the two has focus.
        grid.addKeyListener(keys);
        ((Component) host).addKeyListener(keys);
        ((Component) host).setFocusTraversalKeysEnabled(false);
        setShellCmd(null);
        }

    private void addButton(String label, String key)
        {
        JButton button = new JButton(label);
        // Not focusable, so clicking a button leaves keyboard focus where it was.
        button.setFocusable(false);
        button.addActionListener(e -> { if (guiEnabled) io.sendKey(key); });
        toolBar.add(button);
        }

    /** The protocol's name of a pressed function key, or null when it is none. */
    private String keyName(KeyEvent e)
        {
        // Checked first, so an option key set to a function key such as F10 sends OPTION instead
        // of F10.
        if (optKey != null && optKey.equals(KeyStroke.getKeyStrokeForEvent(e))) return "OPTION";
        int code = e.getKeyCode();
        if (code >= KeyEvent.VK_F1 && code <= KeyEvent.VK_F12)
            return "F" + (code - KeyEvent.VK_F1 + 1);
        switch (code)
            {
            case KeyEvent.VK_ENTER: return "ENTER";
            case KeyEvent.VK_TAB: return "TAB";
            case KeyEvent.VK_BACK_SPACE: return "BACKSPACE";
            case KeyEvent.VK_ESCAPE: return "ESCAPE";
            case KeyEvent.VK_UP: return "UP";
            case KeyEvent.VK_DOWN: return "DOWN";
            case KeyEvent.VK_LEFT: return "LEFT";
            case KeyEvent.VK_RIGHT: return "RIGHT";
            default: return null;
            }
        }

    public void setIOHandler(IOHandler io)
        {
        this.io = io;
        }

    public AboutDialog getAboutDialog()
        {
        return about;
        }

    public void setStatusText(String text)
        {
        status.setText(text);
        }

    public String getStatusText()
        {
        return status.getText();
        }

    /** Reads "#RRGGBB" or the name of a java.awt.Color constant; anything else is black. */
    public Color xlateColor(String name)
        {
        try
            {
            // "#FFCC00" parses as RGB 0xFFCC00; any other text is looked up as a static field of
            // Color, so "red" or "RED" work, while an unknown or null name throws and ends as
            // black.
            if (name.matches("#[0-9a-fA-F]{6}"))
                return new Color(Integer.parseInt(name.substring(1), 16));
            return (Color) Color.class.getField(name).get(null);
            }
        catch (Exception e)
            {
            return Color.black;
            }
        }

    public void setColorStdBg(String color)
        {
        // A null colour keeps the current one.
        if (color != null) stdBgColor = xlateColor(color);
        }

    public void setColorEditBg(String color)
        {
        if (color != null) editBgColor = xlateColor(color);
        }

    public void setColorAppletBg(String color)
        {
        // Only an applet has its own background to set; without one the call does nothing.
        if (color != null && applet != null) applet.getContentPane().setBackground(xlateColor(color));
        }

    /** Switches to the installed look and feel of that name, case ignored, else keeps the current. */
    public void setLook(String look)
        {
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
            {
            // Every installed look whose name matches is applied in turn, and both the host and
            // the About dialog are refreshed so that existing components take on the new look.
            if (!info.getName().equalsIgnoreCase(look)) continue;
            try
                {
                UIManager.setLookAndFeel(info.getClassName());
                SwingUtilities.updateComponentTreeUI((Component) host);
                SwingUtilities.updateComponentTreeUI(about);
                }
            catch (Exception e)
                {
                System.err.println("Cannot set the look " + look + ": " + e);
                }
            }
        }

    /** After login: "tile" repeats the tiles, "splash" keeps the splash, else the plain background. */
    public void setBaseMode(String mode)
        {
        baseMode = mode;
        }

    public void setSplash(String location)
        {
        splash = loadImage(location);
        }

    /** "scale" stretches the splash over the grid; any other mode centres it. */
    public void setSplashMode(String mode)
        {
        splashMode = mode;
        }

    public void clearTiles()
        {
        tiles.clear();
        }

    /** Loads one more tile; false when it cannot be loaded. */
    public boolean addTile(String location)
        {
        Image tile = loadImage(location);
        if (tile == null) return false;
        tiles.add(tile);
        return true;
        }

    /** An image location is a URL, or else a file path; null when it cannot be read. */
    private static Image loadImage(String location)
        {
        try
            {
            try
                {
                // Text that is not a URL, such as a plain path, throws MalformedURLException and
                // is read as a file instead; ImageIO.read answers null when no reader fits the
                // data, and addTile treats that as failure.
                return ImageIO.read(new URL(location));
                }
            catch (MalformedURLException e)
                {
                return ImageIO.read(new File(location));
                }
            }
        catch (IOException e)
            {
            return null;
            }
        }

    public void setShellCmd(String cmd)
        {
        shellCmd = cmd;
        // The Shell menu item is enabled only while a command is set.
        shellItem.setEnabled(cmd != null);
        }

    private void runShell()
        {
        try
            {
            // The command runs without being waited for; only a failure to start it shows, in the
            // status bar.
            Runtime.getRuntime().exec(shellCmd);
            }
        catch (IOException e)
            {
            setStatusText("Cannot run " + shellCmd + ": " + e.getMessage());
            }
        }

    /** Takes a KeyStroke.getKeyStroke text such as "F10"; that key then sends OPTION. */
    public void setOptKey(String key)
        {
        // Text that KeyStroke.getKeyStroke cannot parse gives null, which leaves no option key.
        optKey = (key == null) ? null : KeyStroke.getKeyStroke(key);
        }

    /** Applies the colours set since construction, then shows the window or the applet's view. */
    @Override
    public void setVisible(boolean visible)
        {
        if (visible)
            {
            // Applied at every showing, so colours set after construction still take effect, and
            // null colours leave components as they are.
            colour(status, frameFgColor, frameBgColor);
            colour(toolBar, frameFgColor, frameBgColor);
            for (Component button : toolBar.getComponents())
                colour(button, buttonFgColor, buttonBgColor);
            colour(centre, null, windowColor);
            // A frame is packed to the grid's preferred size, while an embedded view takes the
            // applet's size.
            if (!embedded) pack();
            }
        if (embedded)
            {
            // When embedded, showing or hiding toggles the applet's content pane and menu bar,
            // because this frame itself never appears.
            applet.getContentPane().setVisible(visible);
            if (applet.getJMenuBar() != null) applet.getJMenuBar().setVisible(visible);
            applet.validate();
            }
        else
            super.setVisible(visible);
        }

    private static void colour(Component component, Color fg, Color bg)
        {
        if (fg != null) component.setForeground(fg);
        if (bg != null) component.setBackground(bg);
        }

    /** Also repaints the grid, which is in the applet when embedded. */
    @Override
    public void repaint()
        {
        super.repaint();
        // When embedded, the grid sits in the applet outside this frame's tree, so a repaint of
        // the frame alone would not reach it.
        grid.repaint();
        }

    /** The rows x cols cells that show the Document. */
    private class Grid extends JComponent
        {
        Grid()
            {
            setFocusable(true);
            setFocusTraversalKeysEnabled(false);
            }

        private Font plainFont()
            {
            // A new font on every call, so a change to fixedFont takes effect on the next paint.
            return new Font(fixedFont ? Font.MONOSPACED : Font.SANS_SERIF, Font.PLAIN, 14);
            }

        @Override
        public Dimension getPreferredSize()
            {
            FontMetrics fm = getFontMetrics(plainFont());
            // An 80 by 24 Document with W 8 pixels wide and a font height of 17 asks for 640 by
            // 408 pixels.
            return new Dimension(fm.charWidth('W') * doc.getCols(), fm.getHeight() * doc.getRows());
            }

        @Override
        protected void paintComponent(Graphics g)
            {
            Font plain = plainFont();
            Font bold = plain.deriveFont(Font.BOLD);
            FontMetrics fm = g.getFontMetrics(plain);
            int w = fm.charWidth('W');
            int h = fm.getHeight();
            int width = w * doc.getCols();
            int height = h * doc.getRows();

            g.setColor(stdBgColor);
            g.fillRect(0, 0, width, height);
            // The splash shows before login, and after login only in splash mode; with no splash,
            // a logged-in view can still fall through to tiles.
            if ((!guiEnabled || "splash".equals(baseMode)) && splash != null)
                {
                // scale stretches the splash over the grid; otherwise it is centred, so an 800
                // pixel wide grid and a 400 pixel wide splash give x = 200.
                if ("scale".equals(splashMode))
                    g.drawImage(splash, 0, 0, width, height, this);
                else
                    g.drawImage(splash, (width - splash.getWidth(this)) / 2,
                                (height - splash.getHeight(this)) / 2, this);
                }
            else if (guiEnabled && "tile".equals(baseMode) && !tiles.isEmpty())
                {
                // Every tile is drawn at the first tile's size, and the index cycles across rows
                // and columns: with 3 tiles of 32 pixels, the tile at x 64 and y 32 is (2 + 1) % 3
                // = 0.
                int tw = tiles.get(0).getWidth(this);
                int th = tiles.get(0).getHeight(this);
                for (int y = 0; y < height; y += th)
                    for (int x = 0; x < width; x += tw)
                        g.drawImage(tiles.get((x / tw + y / th) % tiles.size()), x, y, tw, th, this);
                }
            // Before login the Document itself is never drawn.
            if (!guiEnabled) return;

            for (int r = 0; r < doc.getRows(); r++)
                for (int c = 0; c < doc.getCols(); c++)
                    {
                    int attr = doc.getAttr(r, c);
                    // INPUT cells get the edit background under their character.
                    if (attr == Document.INPUT)
                        {
                        g.setColor(editBgColor);
                        g.fillRect(c * w, r * h, w, h);
                        }
                    String s = String.valueOf(doc.getChar(r, c));
                    g.setFont(attr == Document.BOLD ? bold : plain);
                    g.setColor(attr == Document.BOLD ? boldFgColor : stdFgColor);
                    // Each character is centred in its cell using the current font's width,
                    // because bold or proportional glyphs can be narrower than W.
                    g.drawString(s, c * w + (w - g.getFontMetrics().stringWidth(s)) / 2,
                                 r * h + fm.getAscent());
                    }
            g.setColor(stdFgColor);
            // The cursor is a 2-pixel bar along the bottom of its cell.
            g.fillRect(doc.getCursorCol() * w, doc.getCursorRow() * h + h - 2, w, 2);
            }
        }
    }
