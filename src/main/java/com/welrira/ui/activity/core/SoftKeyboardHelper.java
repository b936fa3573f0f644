/*
 * Tracks and drives the soft keyboard for one activity. A constructor given a root view registers
 * a global layout listener on it. Each layout pass compares the root height with the visible
 * window frame to judge whether the keyboard is open. On a change it either forces the keyboard
 * shown or sets the window's soft input state to hidden. The one-argument constructor registers
 * nothing and only supports the direct show, hide and toggle calls.
 */
package com.welrira.ui.activity.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welrira.ui.utils.StatusBarUtils;

public final class SoftKeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public final Activity activity;
    public boolean keyboardVisible;

    private View rootView;

    private boolean layoutReady = true;

    public SoftKeyboardHelper(Activity activity) {
        this.activity = activity;
    }

    public SoftKeyboardHelper(Activity activity, Boolean keyboardVisible) {
        this(activity, activity.getWindow().getDecorView().findViewById(android.R.id.content), keyboardVisible);
    }

    public SoftKeyboardHelper(Activity activity, View rootView, Boolean keyboardVisible)
    {
        this(activity);
        // A null Boolean counts as hidden.
        this.keyboardVisible = (keyboardVisible != null) && keyboardVisible;
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        if(this.keyboardVisible){
            showKeyboard(null);
        } else {
            setAdjustResize();
        }

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                layoutReady = true;
            }
        }, 100);
    }

    public final void showKeyboard(View view) {
        getInputMethodManager().showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public final void hideKeyboard(EditText view) {
        if (view != null) {
            getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public final void hideKeyboardFromWindow(){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();

        if(view != null){
            // Uses the focused view's window token; with nothing focused, no hide request is sent.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public final void setAdjustResize() {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public final InputMethodManager getInputMethodManager() {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void updateKeyboardState(boolean state){
        // Acts only on a real open/close change, so repeated layout passes with the same result do
        // nothing.
        if(state != keyboardVisible && layoutReady){ // state change between open <-> close
            keyboardVisible = state;
            if(keyboardVisible){
                showKeyboard(null);
            } else{
                setAdjustResize();
            }
        }
    }

    public final void toggleKeyboard(boolean show) {
        // toggleSoftInput flips the current state, so it is called only when the requested state
        // differs from the tracked one.
        if ((show && !keyboardVisible) || (!show && keyboardVisible)) {
            getInputMethodManager().toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        }
    }

    public final void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        // Get height of status bar
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(activity);

        // Example: a root height of 1920, a visible frame from 0 to 1100 and a status bar of 60
        // give 1920 - 1100 - 60 = 760, which is above 100 and is read as keyboard open. A
        // difference of exactly 100 matches neither branch and leaves the state unchanged.
        int heightDiff = (rootView.getRootView().getHeight() - (r.bottom - r.top)) - statusBarHeight;
        if (heightDiff > 100) // if more than 100 pixels, its probably a keyboard...
        {
            updateKeyboardState(true);
        }else if(heightDiff < 100){
            updateKeyboardState(false);
        }
    }

}
