/*
 * Switches Wi-Fi on or off through WiFiStatus and blocks the calling thread until the change is
 * seen, the job is cancelled, or a timeout ends the wait. A StateListener sets finished and
 * notifies lock once the wanted state arrives, while perform waits on lock in slices of up to 5 s
 * and checks finished between them. If the toggle call reported a change, the ConnectionManager is
 * stopped, and the job then pauses up to 10 s more unless it was cancelled. cancel sets finished
 * and wakes the waiting thread, so it can end both waits early.
 */
package com.welrira.jobs;

import android.os.SystemClock;

import com.welrira.services.remote.ConnectionManager;
import com.welrira.utils.connectivity.StateListener;
import com.welrira.utils.connectivity.WiFiStatus;

public class ServiceToggleJob extends CancelableJob {
    /**
     * True asks for Wi-Fi on and false for off; this picks which listener is installed.
     */
    public final boolean enabled;
    private final ConnectionManager remoteService;
    private final WiFiStatus toggle;
    /**
     * When turning Wi-Fi off, also wait for a mobile connection, for at most about 20 s.
     */
    private final boolean requireFull;
    /**
     * Set by the listener, by the timeout or by cancel; volatile because the loop reads it outside
     * the lock.
     */
    private volatile boolean finished;
    /**
     * Monitor for both waits; notifyAll on it wakes perform early.
     */
    private Object lock = new Object();

    private static final String TAG = ServiceToggleJob.class.getSimpleName();

    private Void awaitToggle() {
        boolean changed;
        if (this.enabled) {
            // The listener is added before setWifiEnabled, so a state change fired by that call
            // still reaches it.
            this.toggle.addListener(new StateListener() {
                @Override
                public final void onStateChanged(WiFiStatus toggle) {
                    if (toggle.isWifiEnabled()) {
                        String tag = ServiceToggleJob.TAG;
                        ServiceToggleJob.this.finished = true;
                        // Removes itself, so later state changes no longer reach this listener.
                        toggle.removeListener((StateListener)this);
                        synchronized(ServiceToggleJob.this.lock) {
                            ServiceToggleJob.this.lock.notifyAll();
                        }
                    }

                }
            });
            // changed holds what setWifiEnabled reports, and the connection manager is stopped
            // later only when it is true.
            changed = this.toggle.setWifiEnabled(true);
        } else {
            this.toggle.addListener(new StateListener() {
                @Override
                public final void onStateChanged(WiFiStatus toggle) {
                    // Done once Wi-Fi is off and, when requireFull is set, mobile data is also
                    // connected.
                    if (toggle.isWifiDisabled() && (!ServiceToggleJob.this.requireFull || toggle.isMobileConnected())) {
                        String tag = ServiceToggleJob.TAG;
                        ServiceToggleJob.this.finished = true;
                        toggle.removeListener((StateListener)this);
                        synchronized(ServiceToggleJob.this.lock) {
                            ServiceToggleJob.this.lock.notifyAll();
                        }
                    }

                }
            });
            changed = this.toggle.setWifiEnabled(false);
        }

        // Start point for the 20 s limit, taken from the elapsed-realtime clock, which wall-clock
        // changes do not affect.
        long timeout = SystemClock.elapsedRealtime();

        // A notify that arrives before wait begins is lost, but the 5 s timeout means it delays
        // the exit by one slice at most.
        while(!this.finished) {
            synchronized(this.lock) {
                try {
                    this.lock.wait(5000L);
                    // Stop waiting for a full connection after 20 s and disconnect
                    boolean timedOut;
                    // Example: Wi-Fi goes off at 3 s but no mobile link appears; the checks near
                    // 5, 10, 15 and 20 s all see 20000 ms or less, and the one near 25 s sees
                    // more, so waiting stops.
                    if (this.toggle.isWifiDisabled() && this.requireFull && SystemClock.elapsedRealtime() - timeout > 20000L) {
                        timedOut = true;
                    } else {
                        timedOut = false;
                    }

                    if (timedOut) {
                        this.finished = true;
                        this.toggle.removeLastListener();
                    }
                } catch (InterruptedException ignore) {
                    // Interruption returns at once and skips both the connection manager stop and
                    // the final pause.
                    return null;
                }
            }
        }

        // This also runs after a timeout or a cancel, as long as the toggle call reported a
        // change.
        if (changed) {
            this.remoteService.stop();
        }

        // Wait up to 10 s before returning unless cancelled
        if (!this.cancelled) {
            // cancel's notifyAll wakes this wait too, and an interruption simply ends it.
            try {
                synchronized(this.lock) {
                    this.lock.wait(10000L);
                }
            } catch (InterruptedException ignored) {
            }
        }

        return null;
    }

    @Override
    public final Object perform() {
        return awaitToggle();
    }

    /**
     * enable picks the direction; requireFull only matters when disabling.
     */
    public ServiceToggleJob(WiFiStatus toggle, ConnectionManager remoteService, boolean enable, boolean requireFull) {
        this.toggle = toggle;
        this.remoteService = remoteService;
        this.enabled = enable;
        this.requireFull = requireFull;
    }

    @Override
    public final synchronized void cancel() {
        // finished is set before the notify so the woken loop exits instead of waiting again.
        this.finished = true;
        super.cancel();
        synchronized(this.lock) {
            this.lock.notifyAll();
        }
    }
}
