/*
 * Drives a Robolectric activity stack for tests that start from the launcher. Each screen is built
 * and set up through an ActivityController and kept on a stack, next to the Intent that started
 * it. next() turns what the top screen did into lifecycle calls: a started activity is pushed and
 * the one below is paused and then stopped. A finishing activity is popped and destroyed, and its
 * result goes to the screen below, which is restarted and resumed. until() repeats next() to reach
 * a screen type, and the static helpers click views, find the showing dialog and read visible
 * texts.
 */
package com.welrira.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrira.AppHarness;
import com.welrira.Orange.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Follows the app's screens as the system would: a screen that starts another is paused and
 * stopped under it, a screen that finishes is destroyed and its result handed to the screen
 * below. Shared by the tests that start from the launcher.
 */
public final class ScreenFlow {
    private final AppHarness harness;
    /**
     * Controllers with the top screen first; intents is pushed and popped with it, so each
     * screen's starting Intent sits at the same depth and a finishing screen's request can be
     * handed back with its result.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Intent> intents = new ArrayDeque<>();

    public ScreenFlow(AppHarness harness, Intent first) throws Exception {
        this.harness = harness;
        push(first);
    }

    /**
     * Null once the last screen has finished and been popped; the loops in next() and until() stop
     * on the empty stack.
     */
    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * Pumps until the top screen starts another screen or finishes, and follows that; returns the
     * new top screen, or null when none changed within the time or the last one closed.
     */
    public Activity next(long millis) throws Exception {
        // Checks in 250 ms steps; because the test is <=, millis of 0 still runs one check and one
        // pump. An empty stack ends the loop with null.
        for (long waited = 0; waited <= millis && !stack.isEmpty(); waited += 250) {
            Activity top = top();
            ShadowActivity shadow = shadowOf(top);
            if (top.isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                Intent request = intents.pop();
                done.pause();
                // Read before the screen is destroyed, because a screen may start another while
                // finishing; that start is pushed only after the screen below has received the
                // result.
                Intent started = shadow.getNextStartedActivity();
                // A screen below that is finishing too is not shown again.
                if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
                    ActivityController<? extends Activity> below = stack.peek();
                    // restart() takes the stopped screen below back to started, so the result
                    // arrives between start and resume, where Android delivers onActivityResult.
                    below.restart();
                    shadowOf(below.get()).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
                    below.resume();
                }
                // The finished screen is stopped and destroyed only after the screen below has
                // resumed.
                done.stop().destroy();
                // Intents without a component are not followed, since push() needs a class name
                // from the component.
                if (started != null && started.getComponent() != null) {
                    push(started);
                }
                return top();
            }
            Intent started = shadow.getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                // Only paused here; push() stops it after the new screen is set up and resumed.
                stack.peek().pause();
                push(started);
                return top();
            }
            // Nothing changed yet: the app runs a quarter second before the next check.
            harness.pump(250);
        }
        return null;
    }

    /** Follows screens until one of the given type is on top; fails the test otherwise. */
    public <A extends Activity> A until(Class<A> type, long millis) throws Exception {
        // Each round calls next(0), which checks once and pumps at most 250 ms, and waited counts
        // 250 per round; millis of 1000 allows four rounds.
        for (long waited = 0; !type.isInstance(top()) && !stack.isEmpty() && waited < millis; waited += 250) {
            next(0);
        }
        if (!type.isInstance(top())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but the screen is " + top());
        }
        return type.cast(top());
    }

    /** Pumps until the condition holds, at most the given time. */
    public boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws Exception {
        return harness.until(millis, condition::getAsBoolean);
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent) throws ClassNotFoundException {
        // The activity class is loaded by the name in the Intent's component, so Class.forName
        // throws ClassNotFoundException when that class is not on the test classpath.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = stack.peek();
        // setup() runs create, start, post-create, resume and visible, so the new screen is
        // resumed before the one below is stopped.
        stack.push(Robolectric.buildActivity(type, intent).setup());
        intents.push(intent);
        if (below != null) {
            below.stop();
        }
    }

    /** Clicks a view; a ProgressButton takes clicks on its inner container. */
    static void click(View view) {
        // Looked up in the view's own tree: any view with a main_container descendant gets the
        // click on that view instead of itself.
        View inner = view.findViewById(R.id.main_container);
        (inner != null ? inner : view).performClick();
    }

    /** The latest dialog, if it is showing. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null both when no dialog was shown and when the latest one is no longer showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** All the texts a view tree shows, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view stops the walk, so its children are skipped even if they are
        // marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so a blank label adds no empty line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
