/*
 * Holds back reactions to photo availability while the user touches the panel or it settles.
 * During those busy periods, isShownState returns the value captured when the busy period began.
 * Once both flags clear, notifyIfChanged calls back only if a notify was pending and the live
 * value now differs.
 */
package com.welrira.view.sliding.panel;

public final class TouchStateTracker {
    private final StateCallback callback;
    public boolean touching;
    public boolean settling;
    public boolean pendingNotify;
    PhotoProvider provider;
    private boolean lastState;

    TouchStateTracker(StateCallback callback) {
        this.callback = callback;
    }

    final void captureState() {
        // Capturing only when idle keeps the first snapshot across overlapping touch and settle
        // phases.
        if (!isBusy()) {
            lastState = readProviderState();
        }
    }

    private boolean readProviderState() {
        return provider != null && provider.hasPhoto();
    }

    final boolean isBusy() {
        return this.settling || this.touching;
    }

    final boolean isShownState() {
        return isBusy() ? lastState : readProviderState();
    }

    final void notifyIfChanged() {
        if (!isBusy() && this.pendingNotify) {
            if (readProviderState() != lastState) {
                callback.onChanged();
            }
            this.pendingNotify = false;
        }
    }

    final void endTouch() {
        this.touching = false;
        this.notifyIfChanged();
    }

    interface StateCallback {
        void onChanged();
    }
}
