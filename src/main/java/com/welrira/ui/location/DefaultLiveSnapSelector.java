/*
 * Picks, on each call to snap, either the main route or the live route with the highest snap
 * quality. Both snaps feed quality histories and counters first, then several thresholds decide.
 * The fields bestLiveSnap and bestLiveStreak keep state across calls. They count how many times in
 * a row the same live route has beaten the main route at a new position. reset clears the
 * histories and counters only.
 */
package com.welrira.ui.location;

import android.support.annotation.NonNull;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.location.snapping.RollingSnapHistory;
import com.welrira.ui.location.snapping.SnapCounter;
import com.welrira.ui.location.snapping.SnapHistory;
import com.welrira.ui.location.snapping.SnapResult;
import com.welrira.ui.location.snapping.SnapStatistics;
import com.welrira.ui.location.tracking.RouteSnapper;

import java.util.List;

/**
 * Chooses between the main route and the best live route for the current snap.
 */
public final class DefaultLiveSnapSelector implements RouteSnapper {
    private final SnapHistory liveQuality = new RollingSnapHistory();
    private final SnapHistory mainQuality = new RollingSnapHistory();

    private final SnapStatistics mainCounter = new SnapCounter();
    private final SnapStatistics liveCounter = new SnapCounter();

    /**
     * Factor by which a live snap's quality must exceed the main snap's quality.
     */
    private final float liveHandicap;
    private SnapResult bestLiveSnap;
    private int bestLiveStreak;

    /**
     * Float.parseFloat throws if the stored setting is null or not a number, so construction fails
     * rather than using a default handicap.
     */
    public DefaultLiveSnapSelector(DefaultSettingsStore settings) {
        this.liveHandicap = Float.parseFloat(
                settings.getString(RegistryKeys.LIVE_ROUTE_SNAP_HANDICAP));
    }

    @Override
    public final RouteDefinition snap(@NonNull SnapResult mainResult, @NonNull List<SnapResult> liveResults) {
        final SnapResult bestLive = selectBestLiveSnap(liveResults);

        // Every call adds one sample to each history and counter. When no live route is tracked,
        // the sample is the empty default result from selectBestLiveSnap.
        mainQuality.add(mainResult);
        mainCounter.update(mainResult);
        liveQuality.add(bestLive);
        liveCounter.update(bestLive);

        boolean useLive = false;
        float averageMainQuality;
        if (bestLive.snappingSucceeded) {
            new StringBuilder().append("best live ").append(bestLive);
            // A live snap only counts as better if it beats the main quality by 0.1%. For example,
            // with main quality 0.8 the live quality must exceed 0.8008.
            if (bestLive.snapQuality > 1.001f * mainResult.snapQuality) {
                // A new or different best route restarts the streak at 1. Routes are compared by
                // identity.
                if (bestLiveSnap == null || bestLiveSnap.route != bestLive.route) {
                    bestLiveSnap = bestLive;
                    bestLiveStreak = 1;
                } else {
                    // Repeated snaps within 0.005 of the recorded one do not lengthen the streak,
                    // so standing still cannot build it up. That is 5 m, given the kilometre
                    // result the tracker converts to metres.
                    if (FPSphericalProjection.distanceApproximated(bestLiveSnap.snappedPosition, bestLive.snappedPosition) > 0.005) {
                        bestLiveSnap = bestLive;
                        bestLiveStreak++;
                        new StringBuilder().append(bestLiveStreak).append(" subsequent better snaps to live");
                    } else {
                        // another snap near the one already recorded, don't update the streak
                    }
                }
            } else {
                // Any snap that is not better ends the streak.
                bestLiveSnap = null;
                bestLiveStreak = 0;
            }

            // Passing size() averages over every sample the history currently holds.
            averageMainQuality = mainQuality.averageQuality(mainQuality.size());
            final float averageLiveQuality = liveQuality.averageQuality(liveQuality.size());

            new StringBuilder()
                    .append("valve --> main counter: ").append(mainCounter).append(", \n")
                    .append("best live counter: ").append(liveCounter);
            new StringBuilder()
                    .append("valve --> mainArithmeticAverageSnapQualityFor: ").append(averageMainQuality).append(", \n")
                    .append("bestArithmeticAverageSnapQualityFor: ").append(averageLiveQuality);

            // True when the main route failed, or was driven in the wrong direction, at least
            // twice according to its counter.
            boolean mainSucceededTooOften =
                    mainCounter.getFailCount() >= 2 || mainCounter.getWrongDirectionCount() >= 2;
            boolean liveSucceededTooOften =
                    liveCounter.getSuccessCount() >= 2 && liveCounter.getProperDirectionCount() >= 2;


            // Switching on counts also needs the live average to lead by more than 0.15. For
            // example, main 0.5 and live 0.7 pass.
            boolean canUse = mainSucceededTooOften && liveSucceededTooOften && averageLiveQuality - averageMainQuality > 0.15f;
            // 0.1 is 100 m in the same units.
            boolean snappedFarEnough = mainResult.snappingSucceeded &&
                    FPSphericalProjection.distanceApproximated(mainResult.snappedPosition, bestLive.snappedPosition) > 0.1;
            // The second path needs the two snapped positions apart and the live quality above
            // liveHandicap times the main quality. For example, a handicap of 1.5 and main quality
            // 0.4 require live above 0.6.
            useLive = canUse
                    || (snappedFarEnough && bestLive.snapQuality > liveHandicap * mainResult.snapQuality);

            new StringBuilder()
                    .append("valve --> main route average quality: ").append(averageMainQuality).append(", best live average quality: ").append(averageLiveQuality);

            // A fallback for a sustained lead: at least 10 distinct better snaps in a row and an
            // average lead above 0.2.
            if (!useLive) {
                useLive = bestLiveStreak >= 10
                        && averageLiveQuality - averageMainQuality > 0.2f;
            }
        }

        // If the best live snap did not succeed, useLive stays false and the main route is
        // returned.
        if (useLive)
            return bestLive.route;
        else
            return mainResult.route;
    }

    /**
     * Starts from a fresh default result, and a live result replaces it only with strictly higher
     * quality. On ties the earlier result wins. An empty list returns the default itself.
     */
    private SnapResult selectBestLiveSnap(@NonNull List<SnapResult> results) {
        SnapResult best = new SnapResult();
        for (SnapResult current : results) {
            new StringBuilder().append("Live ").append(current);
            if (current.snapQuality > best.snapQuality) {
                best = current;
            }
        }

        return best;
    }

    @Override
    public final void reset() {
        mainQuality.clear();
        mainCounter.reset();

        liveQuality.clear();
        liveCounter.reset();
    }

}
