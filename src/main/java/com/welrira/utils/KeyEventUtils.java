package com.welrira.utils;

import android.view.KeyEvent;

public final class KeyEventUtils {
    public static boolean isEnterPressed(KeyEvent event) {
        // Only the press counts, not the release.
        return event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    }
}
