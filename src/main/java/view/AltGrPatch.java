/*
 * Installs a global key event dispatcher, one for each construction, that clears the modifiers of
 * a typed printable character when Ctrl and Alt are both down, before the event reaches any
 * component listener.
 */
package view;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

/**
 * On some systems AltGr arrives as Ctrl+Alt. The view ignores typed characters with Ctrl or Alt
 * down, so this clears the modifiers of a typed printable character that has both.
 */
public class AltGrPatch
    {
    public AltGrPatch()
        {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
            new KeyEventDispatcher()
            {
            @SuppressWarnings("deprecation")
            public boolean dispatchKeyEvent(KeyEvent e)
                {
                if (e.getID() == KeyEvent.KEY_TYPED && e.isControlDown() && e.isAltDown()
                    && isPrintable(e.getKeyChar()))
                    e.setModifiers(0);
                // Returning false lets the event go on to its normal target, now without
                // modifiers.
                return false;
                }
            });
        }

    /** The rule the view reads typed characters by, so that this patch passes the same ones. */
    static boolean isPrintable(char c)
        {
        // Rejects control characters below space, DEL and CHAR_UNDEFINED, which keys without a
        // character carry.
        return c >= ' ' && c != 127 && c != KeyEvent.CHAR_UNDEFINED;
        }
    }
