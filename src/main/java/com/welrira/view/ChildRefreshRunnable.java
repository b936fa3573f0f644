package com.welrira.view;

public final class ChildRefreshRunnable implements Runnable {
    final OdometerFlipper flipper;

    public ChildRefreshRunnable(OdometerFlipper flipper) {
        this.flipper = flipper;
    }

    // Re-applies the currently displayed child to refresh the flipper
    @Override
    public final void run() {
        // The index is read when run, not when built, so flips made before it runs are kept.
        int displayedChild = flipper.getDisplayedChild();
        flipper.setDisplayedChild(displayedChild);
    }
}
