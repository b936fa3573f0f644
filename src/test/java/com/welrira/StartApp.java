/*
 * Launches the app under Robolectric and walks the launch flow. Each screen is built from the
 * intent the previous one started, and the text of its visible views is printed, along with any
 * dialog showing on top. The walk stops after eight screens, when a screen starts nothing within
 * 15 s, or when it starts an intent that names no component.
 */
package com.welrira;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.android.MicroEmulator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: starts the app under Robolectric (Application.onCreate, then the
 * launcher activity), pointed at the stand-in server on this machine, follows the screens the
 * launch flow opens and prints what each shows. Not a test (its name keeps it out of `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHarness harness = new AppHarness();
        // setup runs create, start and resume, so the launcher's own starts are already queued
        // when nextStarted is called.
        Activity activity = Robolectric.buildActivity(MicroEmulator.class).setup().get();
        for (int screen = 0; screen < 8 && activity != null; screen++) {
            // Taken before printing, so the screen has up to 15 s to reach its final state and
            // start its successor.
            Intent next = harness.nextStarted(activity, 15000);
            System.out.println("== " + activity.getClass().getName());
            print(activity.getWindow().getDecorView(), "  ");
            // Only the most recently shown dialog is printed, and only while it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  (dialog)");
                print(dialog.getWindow().getDecorView(), "    ");
            }
            // An implicit intent, such as one for a system screen, cannot be built here, so the
            // walk ends there.
            if (next == null || next.getComponent() == null) break;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // The next intent is passed to the builder, so the new screen reads the extras the
            // previous one gave it.
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        harness.close();
    }

    /**
     * Every text is printed at the same indent; a hidden view is skipped together with all its
     * children.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
