/*
 * Sets up and runs a terminal-style client session from the settings in the shared params table.
 * getStarted parses those settings into static fields, builds the Document, CharView and
 * IOHandler, and styles the view. start then opens a UserDialog if user or password is missing,
 * and otherwise calls connect. connect logs in through IOHandler and starts one low-priority
 * thread that executes run. run blocks in io.serverLoop, and when that returns it hides the view
 * and either exits the JVM or stops the applet. Because the settings are static, getStarted must
 * run before start, connect and formatTitle.
 */
package view;

import comm.IOHandler;

import debug.AppxDebug;

import doc.Document;

import java.util.Hashtable;

import javax.swing.JApplet;

/**** THIS IS NO LONGER THE APPX MAIN CLASS ****/

public class AppxMain implements Runnable
    {
    public static final String what_str =
    "@(#)Appx $Header: /src/cvs/appx/client/view/AppxMain.java,v 1.18.2.6 2001/06/05 14:26:03 builder Exp $";

    /**
     * Shared settings table, read by key; it must be assigned before getStarted or formatTitle
     * runs.
     */
    public static Hashtable params;
    protected static String path = null;
    protected static String user = null;
    protected static String pass = null;
    /**
     * Zero means not set; connect falls back to 8060.
     */
    protected static int port;
    protected static String host = null;
    protected static String look = "windows";
    protected static String mode = null;
    /**
     * Default grid size, 21 rows by 80 columns, used to size the Document unless the "rows" or
     * "cols" parameters override it.
     */
    protected static int rows = 21;
    protected static int cols = 80;
    protected static String spid = null;
    protected static int vers = 0;
    protected static JApplet applet = null;

    private static String browser   = null;
    private static String startAP   = null;
    private static String startDB   = null;
    private static String startTY   = null;
    private static String startPR   = null;

    private Document         doc = null;
    private IOHandler        io = null;
    private CharView         view = null;
    private Thread           t = null;
    private ThreadGroup      tGroup;
    private Thread           guiThread = null;
    private Thread           comThread = null;
    private UserDialog       loginBox;         // username dialog

    /** Constructor **/
    public AppxMain()
        {
        }

    public AppxMain(JApplet applet)
        {
        this.applet = applet;
        }

    public boolean connect (UserDialog userbox)
        {
        // With port 8060 and host "h", the status line reads "Logging into host h:8060".
        if (port == 0) port = 8060;
        int rc;

        view.setStatusText("Logging into host " + host +
            ":" + Integer.toString(port));
        view.repaint();
        rc = io.connect(host, port, user, pass, startAP, startDB, startTY,
                        startPR, false, userbox);

        // A nonzero code from IOHandler aborts the login, and its translated message replaces the
        // status text.
        if (rc != 0)
            {
            view.setStatusText(io.xlateMessage(rc));
            return false;
            }

        view.setTitle(formatTitle());

        // Start communications thread
        if (t == null)
            {
            // Only the first successful connect creates the thread. It is placed in the group
            // captured by start, and its run method drives the server loop.
            t = new Thread(tGroup, this, "CommHandler");
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
            }
        view.guiEnabled = true;
        if (applet == null)
            {
            view.requestFocus();
            view.repaint();
            }
        else
            {
            applet.requestFocus();
            applet.repaint();
            }

        return true;
        }


    public static String formatTitle()
        {
        // The default title added in getStarted is used unless the page supplies its own.
        String title = (String) params.get("title");

        if (title==null) return "APPX";

        title = replace(title, "$(host)", host);
        title = replace(title, "$(user)", user);
        title = replace(title, "$(pathname)", path);
        title = replace(title, "$(pid)", spid);
        // A port of 0 is passed as null, which replace turns into a single space.
        title = replace(title, "$(port)", (port==0) ? null : String.valueOf(port));

        return title;
        }

    public static String getParameter (String key)
        {
        return (String) params.get(key);
        }

    public void getStarted(JApplet applet)
        {
        try
            {
            // Integer.parseInt throws NumberFormatException on a missing (null) or non-numeric
            // value. Each try therefore keeps the field's existing default when its key is absent
            // or malformed.
            AppxDebug.debugMask=Integer.parseInt((String)params.get("debug"));
            }
        catch (NumberFormatException e) {}

        try
            {
            port=Integer.parseInt((String)params.get("port"));
            }
        catch (NumberFormatException e) {}

        try
            {
            rows=Integer.parseInt((String)params.get("rows"));
            }
        catch (NumberFormatException e) {}

        try
            {
            cols=Integer.parseInt((String)params.get("cols"));
            }
        catch (NumberFormatException e) {}

        try
            {
            vers = Integer.parseInt((String)params.get("version"));
            }
        catch (NumberFormatException e) {}

        this.applet = applet;
        String param = null;

        host = (String)params.get("host");
        user = (String)params.get("user");
        pass = (String)params.get("password");

        param = (String)params.get("look");
        if (param!=null) look = param;
        mode = (String)params.get("mode");

        if (mode==null)
            mode = "both";

        path = (String)params.get("pathname");

        // Local mode discards any host, port, user or password read above. The pathname becomes
        // the user, with fixed values for password, host and port.
        if (mode.equals("local"))
            {
            user = (String)params.get("pathname");
            pass = "any";
            host = "invoke";
            port = 8060;
            }

        startAP = (String)params.get("application");
        startDB = (String)params.get("database");
        startTY = (String)params.get("ptype");
        startPR = (String)params.get("process");

        /* Create classes */
        doc = new Document (cols, rows);

        // The placeholders here are upper case but still match, because replace compares in lower
        // case.
        if (params.get("title")==null)
            params.put("title", "APPX - $(HOST):$(PORT)");

        // Only the presence of "embed" is tested, so any value selects the three-argument
        // constructor.
        if (params.get("embed")!=null)
            view = new CharView(doc, applet, true);
        else
            view = new CharView(doc, applet);
        io = new IOHandler(doc, view, vers);

        // setLook is called only after the view exists, so the chosen look reaches the view as
        // well as the field.
        setLook(look);

    // Presence of the key is enough; its value is ignored.
    if (params.get("datescan")!=null)
            {
            System.err.println("Enabling Date Chooser");
            doc.addForceFeature(16384);
            }

        if (params.get("font")!=null)
            {
            // Only "fixed" and "prop" change the font setting. Any other value leaves the view's
            // default.
            if (params.get("font").equals("fixed"))
                view.fixedFont = true;
            else if (params.get("font").equals("prop"))
                view.fixedFont = false;
            }

    String bmode = (String)params.get("bmode");
        if (bmode!=null)
            {
            view.setBaseMode(bmode);
            }

        String splash = (String)params.get("splash");
        if (splash != null)
            {
            view.setSplash(splash);
            }
        else
            {
            view.setSplash(view.theme + "splash.jpg");
            }

        String smode = (String)params.get("smode");
        if (smode != null)
            {
            view.setSplashMode(smode);
            }

        // parameters:
        // tile#=url  (falls back to the theme's tile image)
        view.clearTiles();
        // Tiles are numbered from 1. Each tileN parameter, or the theme's tileN.jpg when it is
        // absent, is offered to addTile until addTile returns false. For example, with only tile1
        // given, tile2 falls back to theme + "tile2.jpg".
        int i=0;
        String tile = "tile"+(++i);
        String url = (String)params.get(tile);
        if (url==null) url = view.theme + "tile"+(i)+".jpg";
        while (view.addTile(url))
            {
            tile = "tile"+(++i);
            url = (String)params.get(tile);
            if (url==null) url = view.theme + "tile"+(i)+".jpg";
            }

        String color;
        color = (String)params.get("colorStdFg");
        if (color!=null) view.stdFgColor = view.xlateColor(color);
        view.setColorStdBg((String)params.get("colorStdBg"));
        color = (String)params.get("colorBoldFg");
        if (color!=null) view.boldFgColor = view.xlateColor(color);
        view.setColorEditBg((String)params.get("colorEditBg"));
        color = (String)params.get("colorFrameFg");
        if (color!=null) view.frameFgColor = view.xlateColor(color);
        color = (String)params.get("colorFrameBg");
        if (color!=null) view.frameBgColor = view.xlateColor(color);
        color = (String)params.get("colorButtonFg");
        if (color!=null) view.buttonFgColor = view.xlateColor(color);
        color = (String)params.get("colorButtonBg");
        if (color!=null) view.buttonBgColor = view.xlateColor(color);
        color = (String)params.get("colorWindowBg");
        if (color!=null) view.windowColor = view.xlateColor(color);
        view.setColorAppletBg((String)params.get("colorAppletBg"));

        view.setShellCmd((String)params.get("shell"));

        view.setOptKey((String)params.get("optkey"));

        view.setVisible(true);

        // Records the thread that ran setup, which is distinct from comThread set in run.
        guiThread = Thread.currentThread();
        }

    public String getStatusText()
        {
        if (view != null)
            {
            return view.getStatusText();
            }
        else
            {
            return "";
            }
        }

    public static void putParameter (String key, String value)
        {
        params.put(key, value);
        }

    private static String replace (String str, final String key, final String with)
        {
        // Matches case-insensitively and replaces only the first occurrence. For example,
        // "$(HOST):$(PORT)" with host "h" and port 0 gives "h: ".
        int x=str.toLowerCase().indexOf(key.toLowerCase());
        if (x<0) return str;
        String before= (x>0) ? str.substring(0,x) : "";
        // A null replacement becomes a single space rather than an empty string.
        String middle= (with!=null) ? with : " ";
        // When the key ends the string, the tail is empty.
        String end= ((x+key.length())<str.length()) ? str.substring(x+key.length()) : "";
        str= before+middle+end;
        return str;
        }


    /** Main loop for communications thread **/
    @Override
    public void run()
        {
        comThread = Thread.currentThread();
        // Blocks until the server session ends. The teardown below runs only after it returns.
        io.serverLoop();
        view.setVisible(false);
        AppxDebug.stopSystemLog();
        // Standalone use exits the JVM, while inside an applet only the applet is stopped.
        if (applet == null)
            {
            view=null;
            System.exit(0);
            }
        else
            {
            view=null;
            applet.stop();
            }
        }
    public void setLook(String look)
        {
        // look is static, so this changes the look for every instance.
        this.look = look;
        if (view!=null) view.setLook(look);
        }

    public static void setServerPid(String p)
        {
        spid = p;
        }

    public void start()
        {
        // Does nothing while already connected, so a repeated start does not log in twice.
        if (io == null || !io.connected())
            {
            tGroup = Thread.currentThread().getThreadGroup();

            if (user==null || pass==null)
                {
                // Without credentials, login is left to the dialog and no connection is made here.
                loginBox = new UserDialog(this, this.look, this.mode);
                return;
                }

            // Null is passed because no dialog is involved when the credentials came from the
            // parameters.
            connect(null);
            }
        }
    }
