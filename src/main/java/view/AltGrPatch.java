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
                char c = e.getKeyChar();
                if (e.getID() == KeyEvent.KEY_TYPED && e.isControlDown() && e.isAltDown()
                    && c >= ' ' && c != 127 && c != KeyEvent.CHAR_UNDEFINED)
                    e.setModifiers(0);
                return false;
                }
            });
        }
    }
