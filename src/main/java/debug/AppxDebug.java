/*
 * Holds the global debug bit mask and can tee System.err into a log file. startSystemLog opens the
 * file under user.home, keeps the current System.err and installs a stream that writes every byte
 * to both the console and the file. stopSystemLog puts the kept stream back and closes the file.
 * Both methods are synchronized and return at once when called twice in a row.
 */
package debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Debug switches and the system log. While the log is open, everything printed to System.err goes
 * both to the console and to the file LOG_NAME in the user's home folder.
 */
public final class AppxDebug
    {
    /** Bit 1: IOHandler prints every protocol line it sends or reads to System.err. */
    public static int debugMask = 0;
    public static final String LOG_NAME = "client-system.log";

    private static PrintStream console = null;
    private static PrintStream logFile = null;

    public static synchronized void startSystemLog()
        {
        // A second start while the log is open does nothing, so the saved console is never
        // replaced by the tee itself.
        if (logFile != null) return;
        try
            {
            logFile = new PrintStream(new FileOutputStream(
                new File(System.getProperty("user.home"), LOG_NAME)), true, "UTF-8");
            }
        catch (IOException e)
            {
            System.err.println("Cannot open the system log: " + e);
            return;
            }
        // The console is saved only after the file has opened, so a failed open leaves System.err
        // untouched.
        console = System.err;
        System.setErr(new PrintStream(new OutputStream()
            {
            public void write(int b)
                {
                console.write(b);
                logFile.write(b);
                }

            public void write(byte[] b, int off, int len)
                {
                console.write(b, off, len);
                logFile.write(b, off, len);
                }

            public void flush()
                {
                console.flush();
                logFile.flush();
                }
            }, true));
        }

    public static synchronized void stopSystemLog()
        {
        if (logFile == null) return;
        // System.err is restored before the file is closed, so nothing printed in between reaches
        // a closed file.
        System.setErr(console);
        logFile.close();
        logFile = null;
        }
    }
