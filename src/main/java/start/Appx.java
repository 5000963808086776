/*
 * Starts the Appx client either as a browser applet or as a standalone program, and both paths
 * follow the same order. Install the AltGr patch, create the shared AppxMain, fill AppxMain's
 * static params table with startup options, call getStarted, then call AppxMain.start. The applet
 * path reads named applet parameters and the command-line path parses "-name=value" arguments, but
 * both store values under the same keys, so AppxMain reads one table either way. The static fields
 * connected and mainAppx carry state between the applet's init and start calls and the thread that
 * start launches.
 */
package start;

import debug.AppxDebug;

import java.util.Hashtable;

import javax.swing.JApplet;

import view.AltGrPatch;
import view.AppxMain;

import static view.AppxMain.params;

/**
 * Serves as both the applet class and the program's entry point, and also acts as the Runnable
 * that start hands to a new thread.
 */
public final class Appx extends JApplet implements Runnable {

	/*
	* To find out what source files make up this utility, and what version they are, do the following:
	* strings joe.jar  | grep @\(\#\)     
	*/
	public static final String			what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/start/Attic/Appx.java,v 1.1.2.4 2001/06/05 14:19:20 jdoe Exp $";
	/**
	 * Prints a header line and then a fixed list of identification strings to standard error. It
	 * is called when the "what" applet parameter or a "-what" argument is present, and it does not
	 * affect params.
	 */
	public static void dumpWhatStrings()
	{
		System.err.println("Class Versions:");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/start/Attic/Appx.java,v 1.1.2.4 2001/06/05 14:19:20 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxMain.java,v 1.18.2.6 2001/06/05 14:26:03 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/UserDialog.java,v 1.15.2.1 2000/10/31 14:49:07 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/IOHandler.java,v 1.48.2.10 2001/06/05 14:12:08 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TAttach.java,v 1.5 1999/08/23 23:25:10 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TCommand.java,v 1.5 1999/08/24 12:08:13 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TFinish.java,v 1.5 1999/08/23 13:50:29 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TInit.java,v 1.6 1999/08/23 13:50:29 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TKeymap.java,v 1.5 1999/08/23 13:50:30 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TLoadUrl.java,v 1.6 1999/08/23 13:50:31 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TLogin.java,v 1.10 1999/08/24 12:08:16 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TPing.java,v 1.5 1999/08/24 12:08:17 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TShow.java,v 1.8 2000/07/11 22:59:12 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TUpdateAttribute.java,v 1.6 1999/08/24 12:50:18 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TUpdateScreen.java,v 1.5 1999/08/24 12:50:20 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/Transaction.java,v 1.7 2000/06/06 13:22:22 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/Compressor.java,v 1.5 1999/08/24 13:32:48 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MBox.java,v 1.17.2.1 2001/06/13 19:40:41 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MDataBlock.java,v 1.4 1998/10/14 20:33:54 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MDisplay.java,v 1.19.2.3 2001/06/25 16:00:24 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MFunction.java,v 1.3 1998/10/14 20:33:55 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MKeymap.java,v 1.5 1999/03/13 22:31:23 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MLogin.java,v 1.6 1998/11/11 15:07:44 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MRCBlock.java,v 1.5 2000/05/12 22:23:43 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MStatus.java,v 1.4 1998/10/14 20:33:57 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/Message.java,v 1.3 1998/10/14 20:33:58 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/debug/AppxDebug.java,v 1.12.2.2 2001/03/26 20:43:27 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/doc/Document.java,v 1.61.2.7 2001/06/13 19:40:42 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxTokenScan.java,v 1.10.2.1 2001/04/17 17:56:12 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxButton.java,v 1.29.2.2 2001/05/02 16:22:43 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxFocus.java,v 1.9.2.2 2001/02/23 17:36:23 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxScrollbar.java,v 1.14.2.1 2001/06/05 14:26:04 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/CharView.java,v 1.219.2.42 2001/06/27 16:55:47 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/Display.java,v 1.201.2.31 2001/07/13 20:04:21 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/ImgPanel.java,v 1.16 2000/07/07 22:16:57 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/JFLabel3D.java,v 1.11.2.1 2001/06/05 14:26:06 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/JStatusBar.java,v 1.11.2.1 2001/06/05 14:26:06 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/MenuButton.java,v 1.34.2.5 2001/06/05 14:26:06 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/StatusBar.java,v 1.7 2000/07/07 22:17:02 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/StatusBarItem.java,v 1.7 2000/07/07 22:17:03 jdoe Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/ViewLayout.java,v 1.11 2000/06/06 17:22:34 asmith Exp $");
	}

	/**
	 * Set only by start, so init still runs again if start has not yet been called. Once start has
	 * run, later init and start calls return at once.
	 */
	public static boolean			connected = false;
	/**
	 * Assigned by init2 or main. run and start2 dereference it, so one of those must run first or
	 * a NullPointerException follows.
	 */
	public static AppxMain			mainAppx = null;
	public static Object			waiter = new Object();

	public void init()
	{
		// The guard only takes effect after start has set connected; a first init always proceeds.
		if (connected)
			return;

		// init2 runs on a new thread instead of the caller's, and the join below keeps init
		// blocked until that thread ends.
		Thread appletThread = new Thread()
		{
			public void run()
			{
				// Call the non-thread version of init
				init2();
			}
		};
		appletThread.start();

		// Any exception from join is ignored. If the calling thread is interrupted, init returns
		// while init2 may still be running. An exception thrown inside init2 ends only that
		// thread, and init then returns normally.
		try { appletThread.join(); } catch(Exception e) {}
	}

	/**
	 * Copies each recognised applet parameter into a fresh params table, then hands the applet to
	 * AppxMain.getStarted.
	 */
	public void init2()
	{

		/* Install the AltGr key patch before any UI objects are created */
		new AltGrPatch();
		// params is assigned after this constructor runs, so the constructor sees whatever params
		// held before.
		mainAppx = new AppxMain();

		/* getParameter() can only be called in the context of an applet :-( */
		params = new Hashtable();
		String str;
		// For these four flags only the presence of the parameter matters: any value, even an
		// empty one, is stored as "true".
		if ((str = this.getParameter("datescan")) != null) params.put("datescan", "true");
		if ((str = this.getParameter("hideMenubar")) != null) params.put("hideMenubar", "true");
		if ((str = this.getParameter("hideToolbar")) != null) params.put("hideToolbar", "true");
		if ((str = this.getParameter("embed")) != null) params.put("embed", "true");
		if ((str = this.getParameter("title")) != null) params.put("title", str);
		if ((str = this.getParameter("cache")) != null) params.put("cache", str);
		if ((str = this.getParameter("mode")) != null) params.put("mode", str);
		if ((str = this.getParameter("font")) != null) params.put("font", str);
		if ((str = this.getParameter("pathname")) != null) params.put("pathname", str);
		// "what" triggers the dump but is never stored in params.
		if ((str = this.getParameter("what")) != null) dumpWhatStrings();
		if ((str = this.getParameter("port")) != null) params.put("port", str);
		if ((str = this.getParameter("host")) != null) params.put("host", str);
		if ((str = this.getParameter("version")) != null) params.put("version", str);
		if ((str = this.getParameter("user")) != null) params.put("user", str);
		if ((str = this.getParameter("password")) != null) params.put("password", str);
		if ((str = this.getParameter("look")) != null) params.put("look", str);
		if ((str = this.getParameter("application")) != null) params.put("application", str);
		if ((str = this.getParameter("database")) != null) params.put("database", str);
		if ((str = this.getParameter("ptype")) != null) params.put("ptype", str);
		if ((str = this.getParameter("process")) != null) params.put("process", str);
		// Colour parameters are stored under longer keys, for example "fg" becomes "colorStdFg",
		// and main uses the same keys.
		if ((str = this.getParameter("fg")) != null) params.put("colorStdFg", str);
		if ((str = this.getParameter("bg")) != null) params.put("colorStdBg", str);
		if ((str = this.getParameter("boldFg")) != null) params.put("colorBoldFg", str);
		if ((str = this.getParameter("editBg")) != null) params.put("colorEditBg", str);
		if ((str = this.getParameter("frameBg")) != null) params.put("colorFrameBg", str);
		if ((str = this.getParameter("windowBg")) != null) params.put("colorWindowBg", str);
		if ((str = this.getParameter("frameFg")) != null) params.put("colorFrameFg", str);
		if ((str = this.getParameter("buttonBg")) != null) params.put("colorButtonBg", str);
		if ((str = this.getParameter("buttonFg")) != null) params.put("colorButtonFg", str);
		if ((str = this.getParameter("appletBg")) != null) params.put("colorAppletBg", str);
		if ((str = this.getParameter("rows")) != null) params.put("rows", str);
		if ((str = this.getParameter("cols")) != null) params.put("cols", str);
		if ((str = this.getParameter("shell")) != null) params.put("shell", str);
		if ((str = this.getParameter("optkey")) != null) params.put("optkey", str);
		if ((str = this.getParameter("debug")) != null) params.put("debug", str);
		if ((str = this.getParameter("bmode")) != null) params.put("bmode", str);
		if ((str = this.getParameter("splash")) != null) params.put("splash", str);
		if ((str = this.getParameter("smode")) != null) params.put("smode", str);
		// Copies tile1, tile2 and so on until the first missing number. With tile1, tile2 and
		// tile4 supplied, only tile1 and tile2 are copied because the loop stops at tile3.
		for (int i = 1; (str = this.getParameter("tile" + i)) != null; i++)
		{
			params.put("tile" + i, str);
		}

		// The applet itself is passed here, while main passes null.
		mainAppx.getStarted(this);

	}

	/**
	 * Command-line entry point. Unlike the applet path, it starts the system log and calls
	 * AppxMain.start on the calling thread, and it never reads or sets connected.
	 */
	public static void main(String[] args)
	{
		/* Install the AltGr key patch before any UI objects are created */
		new AltGrPatch();

		try
		{
			// Runs only on this path; the applet path never calls it.
			AppxDebug.startSystemLog();

			mainAppx = new AppxMain();

			/* Parse the command line paramaters.  Ignore duplicates, last one takes precedence */
			params = new Hashtable();
			// Prefix matching in this order means "-whatever" counts as "-what" and "-embedded" as
			// "-embed". Unrecognised arguments are silently skipped, and a repeated option
			// overwrites the earlier value.
			for (int i = 0; i < args.length; i++)
			{
				if (args[i].startsWith("-what"))					{ dumpWhatStrings(); }
				else if (args[i].startsWith("-datescan"))			{ params.put("datescan", "true"); }
				else if (args[i].startsWith("-hideMenubar"))		{ params.put("hideMenubar", "true"); }
				else if (args[i].startsWith("-hideToolbar"))		{ params.put("hideToolbar", "true"); }
				else if (args[i].startsWith("-embed"))				{ params.put("embed", "true"); }
				else if (args[i].startsWith("-title="))				{ params.put("title", args[i].substring(7)); }
				else if (args[i].startsWith("-cache="))				{ params.put("cache", args[i].substring(7)); }
				else if (args[i].startsWith("-mode="))				{ params.put("mode", args[i].substring(6)); }
				else if (args[i].startsWith("-font="))				{ params.put("font", args[i].substring(6)); }
				else if (args[i].startsWith("-pathname="))			{ params.put("pathname", args[i].substring(10)); }
				else if (args[i].startsWith("-host="))				{ params.put("host", args[i].substring(6)); }
				else if (args[i].startsWith("-port="))				{ params.put("port", args[i].substring(6)); }
				else if (args[i].startsWith("-version=")) 			{ params.put("version", args[i].substring(9)); }
				else if (args[i].startsWith("-user=")) 				{ params.put("user", args[i].substring(6)); }
				else if (args[i].startsWith("-password=")) 			{ params.put("password", args[i].substring(10)); }
				else if (args[i].startsWith("-look=")) 				{ params.put("look", args[i].substring(6)); }
				else if (args[i].startsWith("-browser=")) 			{ params.put("browser", args[i].substring(9)); }
				else if (args[i].startsWith("-application=")) 		{ params.put("application", args[i].substring(13)); }
				else if (args[i].startsWith("-database=")) 			{ params.put("database", args[i].substring(10)); }
				else if (args[i].startsWith("-process=")) 			{ params.put("process", args[i].substring(9)); }
				else if (args[i].startsWith("-ptype=")) 				{ params.put("ptype", args[i].substring(7)); }
				else if (args[i].startsWith("-fg=")) 					{ params.put("colorStdFg", args[i].substring(4)); }
				else if (args[i].startsWith("-bg=")) 					{ params.put("colorStdBg", args[i].substring(4)); }
				else if (args[i].startsWith("-boldFg=")) 				{ params.put("colorBoldFg", args[i].substring(8)); }
				else if (args[i].startsWith("-editBg=")) 				{ params.put("colorEditBg", args[i].substring(8)); }
				else if (args[i].startsWith("-frameFg=")) 				{ params.put("colorFrameFg", args[i].substring(9)); }
				else if (args[i].startsWith("-frameBg=")) 				{ params.put("colorFrameBg", args[i].substring(9)); }
				else if (args[i].startsWith("-windowBg=")) 			{ params.put("colorWindowBg", args[i].substring(10)); }
				else if (args[i].startsWith("-appletBg=")) 			{ params.put("colorAppletBg", args[i].substring(10)); }
				else if (args[i].startsWith("-buttonFg=")) 			{ params.put("colorButtonFg", args[i].substring(10)); }
				else if (args[i].startsWith("-buttonBg=")) 			{ params.put("colorButtonBg", args[i].substring(10)); }
				else if (args[i].startsWith("-debug=")) 				{ params.put("debug", args[i].substring(7)); }
				else if (args[i].startsWith("-bmode=")) 				{ params.put("bmode", args[i].substring(7)); }
				else if (args[i].startsWith("-splash=")) 				{ params.put("splash", args[i].substring(8)); }
				else if (args[i].startsWith("-smode=")) 				{ params.put("smode", args[i].substring(7)); }
				else if (args[i].startsWith("-rows=")) 				{ params.put("rows", args[i].substring(6)); }
				else if (args[i].startsWith("-cols=")) 				{ params.put("cols", args[i].substring(6)); }
				else if (args[i].startsWith("-shell=")) 				{ params.put("shell", args[i].substring(7)); }
				else if (args[i].startsWith("-optkey=")) 				{ params.put("optkey", args[i].substring(8)); }
				else if (args[i].startsWith("-tile")) 				{ params.put(args[i].substring(1, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1)); }
			}

			// null here tells getStarted there is no applet; start then runs directly on the main
			// thread.
			mainAppx.getStarted(null);
			mainAppx.start();
		}
		catch(Exception e)
		{
			// Any exception from parsing or startup is printed with its stack trace, and main then
			// returns normally.
			System.err.println("Appx.main() exception=" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Body of the thread that start launches.
	 */
	public void run()
	{
		mainAppx.start();
	}

	/**
	 * Browser lifecycle start. The first call sets connected and runs AppxMain.start on a new
	 * thread so the caller returns at once; later calls return without doing anything.
	 */
	public void start()
	{
		if (connected)
			return;
		connected = true;

		new Thread(this).start();
	}

	/**
	 * Calls AppxMain.start on the caller's own thread, without checking or setting connected.
	 */
	public void start2()
	{
		mainAppx.start();
	}
}
