package com.welrira.utils;

import android.view.KeyEvent;

public final class KeyEventUtils {
    public static boolean isEnterPressed(KeyEvent event) {
        // Action 0 is ACTION_DOWN and key code 66 is KEYCODE_ENTER, so only the press counts, not
        // the release.
        return event != null && event.getAction() == 0 && event.getKeyCode() == 66;
    }
}
