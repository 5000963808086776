/*
 * Lays out a three-by-two grid of labels, fields and buttons, packs it, centres it on screen and
 * shows it at once as a modeless dialog. OK hands the entered values to AppxMain's static fields
 * and calls main.connect with the dialog itself, while Cancel only disposes it.
 */
package view;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The login window, shown when the user name or the password was not given. OK stores both in
 * AppxMain and logs in; a refused login leaves it open, and IOHandler closes it once accepted.
 */
public class UserDialog extends JDialog
    {
    final JTextField userField = new JTextField(16);
    final JPasswordField passField = new JPasswordField(16);
    final JButton okButton = new JButton("OK");

    /** look is already the current look and feel, and mode changes nothing here. */
    public UserDialog(final AppxMain main, String look, String mode)
        {
        setTitle("Login");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JButton cancelButton = new JButton("Cancel");
        JPanel panel = new JPanel(new GridLayout(3, 2, 4, 4));
        panel.add(new JLabel("User"));
        panel.add(userField);
        panel.add(new JLabel("Password"));
        panel.add(passField);
        panel.add(okButton);
        panel.add(cancelButton);
        getContentPane().add(panel);
        // Pressing Enter in either field presses OK.
        getRootPane().setDefaultButton(okButton);

        okButton.addActionListener(e ->
            {
            AppxMain.user = userField.getText();
            // getPassword gives a char array, which becomes a String because AppxMain.pass holds
            // one.
            AppxMain.pass = new String(passField.getPassword());
            main.connect(this);
            });
        cancelButton.addActionListener(e -> dispose());

        pack();
        setLocationRelativeTo(null);
        // Shown by the constructor, so creating the dialog is enough to display it.
        setVisible(true);
        }
    }
