/*
 * Base for the widget schedulers; setContext must be called before schedule or runNow, since both
 * use context.
 */
package com.welrira.widget;

import android.content.Context;

public abstract class WidgetScheduler {
    protected Context context;

    public final void setContext(Context context) {
        this.context = context;
    }

    public abstract void schedule();

    public abstract void runNow();
}
