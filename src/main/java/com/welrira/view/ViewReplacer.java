package com.welrira.view;

import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {
    /**
     * The new view takes the old view's position and layout params. If either view is null nothing
     * happens, and the old view must have a parent.
     */
    public static void replaceView(View oldView, View newView) {
        if (oldView != null && newView != null) {
            ViewGroup parent = (ViewGroup) oldView.getParent();
            int index = parent.indexOfChild(oldView);
            parent.removeViewAt(index);
            parent.addView(newView, index, oldView.getLayoutParams());
        }
    }
}
