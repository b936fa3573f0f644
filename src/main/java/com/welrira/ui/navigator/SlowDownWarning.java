/*
 * Shared base for speed-limit warners: subclasses supply stop and onLocation, use resolveNode to
 * pick the limit sign for the road under the current location, and call playSlowDown, which
 * announces only when the interval timer reports that its time has elapsed.
 */
package com.welrira.ui.navigator;

import com.welrira.audio.Announcer;
import com.welrira.audio.PromptSequence;
import com.welrira.audio.VoicePrompt;
import com.welrira.audio.voices.Phrase;
import com.welrira.datamodel.maps.RoadSegment;
import com.welrira.datamodel.maps.compact.CompactStyle;
import com.welrira.datamodel.maps.compact.LimitSign;
import com.welrira.ui.controller.RouteState;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.utils.IntervalTimer;

public abstract class SlowDownWarning extends AbstractNavigatorComponent {
    private static final VoicePrompt slowDownSound = new VoicePrompt(Phrase.SLOW_DOWN);
    protected final RouteState controller;
    private final Announcer player;
    private final IntervalTimer timer;

    public SlowDownWarning(Announcer player, RouteState controller) {
        this.player = player;
        // The 20000 ms interval is what playSlowDown checks before announcing.
        this.timer = new IntervalTimer(20000L);
        this.controller = controller;
    }

    protected final void playSlowDown() {
        if (this.timer.hasElapsed()) {
            this.player.announce(new PromptSequence(slowDownSound), 2);
        }
    }

    protected static LimitSign resolveNode(TrackedLocation location, CompactStyle style) {
        RoadSegment segment = location.map;
        // Stays null when the location has no road segment.
        LimitSign result = null;
        if (segment != null) {
            // True when exactly one direction has zero lanes, so traffic runs one way and the
            // forward limit is always used; otherwise a course whose cosine is at least zero,
            // within a quarter turn of zero radians, selects forward.
            boolean checkSign = (segment.getBackwardLanes() == 0) != (segment.getForwardLanes() == 0);
            boolean useForward = checkSign || Math.cos(location.sample.course) >= 0.0;
            LimitSign backward = style.getPlaceAt(segment.getSpeedLimitBackward());
            LimitSign forward = style.getPlaceAt(segment.getSpeedLimitForward());

            result = useForward ? forward : backward;
        }

        return result;
    }

    public abstract void stop();

    public abstract void onLocation(TrackedLocation location);
}
