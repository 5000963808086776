/*
 * Stand-in for a browser's applet host, which no current Java ships: run as
 * `java -cp target/client.jar stubs/AppletHost.java name=value...`. It opens a window, gives the
 * applet an AppletStub whose getParameter answers from the arguments (a name without '=' is given
 * as ""), then calls init() and start().
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import start.Appx;

@SuppressWarnings("removal")
public class AppletHost
    {
    public static void main(String[] args) throws MalformedURLException
        {
        Map<String, String> params = new HashMap<String, String>();
        for (String arg : args)
            {
            int eq = arg.indexOf('=');
            params.put(eq < 0 ? arg : arg.substring(0, eq), eq < 0 ? "" : arg.substring(eq + 1));
            }
        URL base = new File(".").toURI().toURL();
        Appx applet = new Appx();
        // isActive is true even before start runs and getAppletContext gives null, unlike a
        // browser host, which marks the applet active only just before start and supplies a
        // context.
        applet.setStub(new AppletStub()
            {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
            });
        JFrame frame = new JFrame("Applet host");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(applet);
        frame.setSize(900, 600);
        frame.setVisible(true);
        applet.init();
        applet.start();
        }
    }
