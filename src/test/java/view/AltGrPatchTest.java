package view;

import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.Test;

public class AltGrPatchTest
    {
    @Test
    public void clearsCtrlAltOnlyOnTypedPrintableCharacters()
        {
        new AltGrPatch();
        JFrame frame = new JFrame();
        final List<String> seen = new ArrayList<String>();
        frame.addKeyListener(new KeyAdapter()
            {
            public void keyTyped(KeyEvent e)
                {
                seen.add(e.getKeyChar() + ":" + e.getModifiersEx());
                }
            });
        frame.setVisible(true);
        try
            {
            int ctrlAlt = InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
            for (char c : new char[] {'@', '\u0001', 'e'})
                frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_TYPED, 0,
                                                 c == 'e' ? InputEvent.CTRL_DOWN_MASK : ctrlAlt,
                                                 KeyEvent.VK_UNDEFINED, c));
            assertEquals("[@:0, \u0001:" + ctrlAlt + ", e:" + InputEvent.CTRL_DOWN_MASK + "]",
                         seen.toString());
            }
        finally
            {
            frame.dispose();
            }
        }
    }
