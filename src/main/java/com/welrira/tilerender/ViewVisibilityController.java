/*
 * Lets non-UI code hide a view: attachView stores the view, and detach posts a task that sets it
 * to GONE on the view's UI thread. attachView must run first, because detach dereferences the
 * stored view.
 */
package com.welrira.tilerender;

import android.view.View;

import com.welrira.j.contracts.ViewBinder;

public final class ViewVisibilityController implements ViewBinder {

    View view;
    
    @Override
    public final void attachView(View view) {
        this.view = view;
    }

    final class VisibilityTask implements Runnable {
        final boolean visible;

        VisibilityTask(boolean visible) {
            this.visible = visible;
        }

        @Override
        public final void run() {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void detach() {
        view.post(new VisibilityTask(false));
    }
}
