/*
 * Stand-in for the application server, which can't be had here. It speaks the session protocol
 * of ../README.md: run as `java stubs/Server.java PORT USER=PASSWORD...`. It accepts a login only
 * for a listed pair, shows the login's values and a Command: field, echoes typed characters into
 * the field, shows other keys on the status line, writes an entered line below the field, and
 * ends the session when the entered line is "exit".
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Server
    {
    static final int FIELD_ROW = 12;
    static final int FIELD_COL = 9;
    static final int FIELD_LEN = 40;
    static final Map<String, String> passwords = new HashMap<String, String>();

    public static void main(String[] args) throws IOException
        {
        for (int i = 1; i < args.length; i++)
            {
            int eq = args[i].indexOf('=');
            passwords.put(args[i].substring(0, eq), args[i].substring(eq + 1));
            }
        ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]));
        System.out.println("Stand-in server listening on port " + args[0]);
        while (true)
            {
            Socket socket = listener.accept();
            new Thread(() -> session(socket)).start();
            }
        }

    static void session(Socket socket)
        {
        try (Socket s = socket)
            {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(),
                                                                         StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            String line = in.readLine();
            String[] login = line == null ? new String[0] : line.split("\t", -1);
            if (login.length != 9 || !login[0].equals("LOGIN")
                || !login[3].equals(passwords.get(login[2])))
                {
                send(out, "ERR", "2");
                return;
                }
            System.out.println("Login of " + login[2]);
            send(out, "OK", String.valueOf(ProcessHandle.current().pid()));
            send(out, "CLEAR");
            send(out, "TEXT", "0", "0", "1", "Stand-in application server");
            String[] labels = {"Version", "User", "Application", "Database", "Process type",
                               "Process", "Features"};
            int[] fields = {1, 2, 4, 5, 6, 7, 8};
            for (int i = 0; i < labels.length; i++)
                send(out, "TEXT", String.valueOf(i + 2), "0", "0", labels[i] + ": " + login[fields[i]]);
            send(out, "TEXT", String.valueOf(FIELD_ROW), "0", "1", "Command:");
            StringBuilder command = new StringBuilder();
            showField(out, command);
            send(out, "STATUS", "Type a command and press Enter; exit ends the session");

            while ((line = in.readLine()) != null)
                {
                String[] msg = line.split("\t", -1);
                if (msg[0].equals("CHAR") && command.length() < FIELD_LEN)
                    command.append(msg[1]);
                else if (msg[0].equals("KEY") && msg[1].equals("BACKSPACE") && command.length() > 0)
                    command.setLength(command.length() - 1);
                else if (msg[0].equals("KEY") && msg[1].equals("ENTER"))
                    {
                    if (command.toString().equals("exit"))
                        {
                        send(out, "FINISH");
                        return;
                        }
                    send(out, "TEXT", String.valueOf(FIELD_ROW + 2), "0", "0",
                         String.format("Entered: %-" + FIELD_LEN + "s", command));
                    command.setLength(0);
                    }
                else if (msg[0].equals("KEY"))
                    send(out, "STATUS", "Key " + msg[1]);
                showField(out, command);
                }
            }
        catch (IOException e)
            {
            System.out.println("Session ended: " + e);
            }
        }

    static void showField(Writer out, StringBuilder command) throws IOException
        {
        send(out, "TEXT", String.valueOf(FIELD_ROW), String.valueOf(FIELD_COL), "2",
             String.format("%-" + FIELD_LEN + "s", command));
        send(out, "CURSOR", String.valueOf(FIELD_ROW), String.valueOf(FIELD_COL + command.length()));
        }

    static void send(Writer out, String... fields) throws IOException
        {
        out.write(String.join("\t", fields) + "\n");
        out.flush();
        }
    }
