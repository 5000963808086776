/*
 * Shows the client version and server process id in a two-row table whose rows, columns and cells
 * cannot be selected. The window stays hidden until showIt builds the table from the current
 * values.
 */
package view;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public final class AboutDialog extends JFrame
    {
    /**
     * Appears as the "Server Process" value until setServerPid is called.
     */
    private String serverPid = "Unknown";
    public static final String clientVersion = "4.1.6";

    public AboutDialog()
        {
        this ("About APPX");
        }

    public AboutDialog(String title)
        {
        super(title);
        setVisible(false);
        }

    public void setServerPid(String pid)
        {
        // The id is also stored in AppxMain, where formatTitle uses it for the $(pid) placeholder.
        AppxMain.setServerPid(pid);
        serverPid = pid;
        }

    public void showIt()
        {
        String[][] data = {
            {"Client Version", clientVersion},
            {"Server Process", serverPid}
            };

        String[] colnames = {"Label", "Value"};

        // Clearing the pane first means a repeated call replaces the earlier table instead of
        // adding a second one.
        getContentPane().removeAll();
        getContentPane().setLayout(new BorderLayout());
        JTable t = new JTable(data, colnames);
        t.setRowSelectionAllowed(false);
        t.setColumnSelectionAllowed(false);
        t.setCellSelectionEnabled(false);
        t.clearSelection();
        JScrollPane scrollpane = new JScrollPane(t);
        getContentPane().add("Center", scrollpane);

        setSize(250,150);
        setVisible(true);
        }
    }
