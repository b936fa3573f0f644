/*
 * Turns route warning results into spoken alerts and a sorted list for display. On each route
 * result it first drops remembered announcements older than three minutes. For every warning
 * action it then measures the approximate distance from the snapped location, fires a light event,
 * and, when the warning type is known and warning sounds are enabled, builds a prompt through
 * VoiceGuidance.createWarning, announcing it unless the same key was announced within the window.
 * Finally the actions are ordered by type category and distance and handed to the list sink with
 * an accuracy flag.
 */
package com.welrira.ui.navigator;

import android.content.Context;
import android.support.v4.util.Pair;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.audio.Announcer;
import com.welrira.audio.PhraseFilter;
import com.welrira.audio.PromptSequence;
import com.welrira.audio.VoicePrompt;
import com.welrira.datamodel.GeoLocation;
import com.welrira.light.BaseLightManager;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.net.protocol.objects.WarningType;
import com.welrira.services.core.CompactMapService;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.actions.RouteAction;
import com.welrira.ui.warnings.WarningListSink;
import com.welrira.ui.event.RouteListener;
import com.welrira.ui.location.TrackedLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CbWarningNotifier extends AbstractNavigatorComponent implements RouteListener {
  private static final String className = CbWarningNotifier.class.getSimpleName();

  private final Announcer player;
  private final PhraseFilter phraseLibrary;
  private final CompactMapService mapService;
  private final Context context;
  private final WarningListSink warningListener;
  /**
   * Maps an announcement key to the currentTimeMillis value when it was last announced; entries
   * older than PLAY_RATIO_MSECS are purged at the start of each route result.
   */
  private final Map<String, Long> playedKeys = new Hashtable<>();
  private final DefaultSettingsStore settings;

  public CbWarningNotifier(
      Announcer player,
      Context context,
      PhraseFilter phraseLibrary,
      CompactMapService mapService,
      WarningListSink warningListener) {

    // The sink is checked because every route result ends with a call to it; the other
    // collaborators are not checked.
    if (warningListener == null) {
      throw new NullPointerException("CBWarningListener must not be null");
    }
    this.player = player;
    this.mapService = mapService;
    this.phraseLibrary = phraseLibrary;
    this.context = context;
    this.warningListener = warningListener;
    settings = new DefaultSettingsStore(context);
  }

  @Override
  public final void onRouteCleared() {

  }

  @Override
  public final void onRouteResult(
      TrackedLocation sample, RouteDefinition segment, Collection<RouteAction> warnings) {
    final long now = System.currentTimeMillis();

    // Expired keys are gathered first and removed afterwards so the map is not modified while its
    // entry set is being iterated.
    List<String> toRemove = new ArrayList<>();
    for (Map.Entry<String, Long> entry : playedKeys.entrySet()) {
      if (isExpired(now, entry.getValue())) {
        toRemove.add(entry.getKey());
      }
    }

    playedKeys.keySet().removeAll(toRemove);

    List<Pair<RouteAction, Double>> distances = new ArrayList<>(warnings.size());

    for (RouteAction routeAction : warnings) {
      Warning warning = routeAction.getWarning();
      double distance =
          FPSphericalProjection.distanceApproximated(
              sample.sample.snapped, warning.location);
      Iterable<GeoLocation> points = routeAction.getGeometry();
      final long playTime = System.currentTimeMillis();
      final Long playedTime = playTime;
      logEvent("candidate play in bounds:", warning);
      BaseLightManager.sendEvent(context);

      WarningType warningTypeInfo = mapService.storage.getWarnings().findById(warning.typeId);
      if (warningTypeInfo != null && settings.getBoolean(RegistryKeys.WARNING_SOUNDS_ENABLED)) {
        // 0.05 is added to the measured distance before phrasing, so a warning 0.45 away is
        // phrased from 0.5; a null result means no phrase fits or the filter rejected it, and then
        // nothing is announced.
        VoicePrompt sound =
            VoiceGuidance.createWarning(
                warningTypeInfo.voiceId, phraseLibrary, distance + 0.05, sample.sample.speed);
        if (sound != null) {
          // The key joins the prompt text, the warning coordinates and the geometry's hash
          // formatted in octal, so the same prompt for the same spot and geometry is announced
          // once per window, while a different geometry makes a new key.
          String key =
              String.format(
                  "%s_%f_%f_%o",
                  sound.toString(),
                  warning.location.getLatitude(),
                  warning.location.getLongitude(),
                  points == null ? 0 : points.hashCode());
          final Long previouslyPlayedTime = playedKeys.get(key);
          // A key never seen, or last announced more than three minutes ago, is stored with the
          // current time and announced; otherwise the repeat is skipped and its stored time is
          // left unchanged.
          if (previouslyPlayedTime == null || isExpired(playTime, previouslyPlayedTime)) {
            logEvent("adding to played:", warning);
            playedKeys.put(key, playedTime);
            player.announce(
                PromptSequence.createShortLived(sound),
                2);
          } else {
            logEvent("was played", warning);
          }
        }
      }

      distances.add(Pair.create(routeAction, distance));
    }

    Collections.sort(
        distances,
        new Comparator<Pair<RouteAction, Double>>() {
          @Override
          public int compare(Pair<RouteAction, Double> o1, Pair<RouteAction, Double> o2) {
            // Higher category comes first because o1's priority is subtracted from o2's; equal
            // categories fall back to distance, nearer first, using the sign of the difference so
            // fractional gaps do not truncate to zero.
            int priorityDiff =
                priorityOf(o2.first.getWarning()) - priorityOf(o1.first.getWarning());
            return priorityDiff == 0
                ? (int)
                Math.signum(o1.second - o2.second)
                : priorityDiff;
          }
        });

    Float accuracy = sample.sample.info.getAccuracy();
    // True when the fix reports no accuracy or an accuracy below 50, e.g. 12 gives true and 80
    // gives false.
    boolean spokenAlert = accuracy == null || accuracy < 50;

    warningListener.show(
        distances,
        sample.sample.snapped,
        spokenAlert);
  }

  /**
   * The priority of a warning is the category of its type; a type without one (or an unknown
   * type) ranks lowest.
   */
  private int priorityOf(Warning warning) {
    WarningType type = mapService.storage.getWarnings().findById(warning.typeId);
    return type != null && type.category != null ? type.category : -1;
  }

  /**
   * 1 * 60 * 3 * 1000 is 180000 ms, three minutes.
   */
  private static final long PLAY_RATIO_MSECS = 1 * 60 * 3 * 1000;

  /**
   * A null time is never expired, so callers check for a missing key separately.
   */
  private static boolean isExpired(long now, Long data) {
    return data != null && now - data > PLAY_RATIO_MSECS;
  }

  private static void logEvent(final String caption, Warning warning) {
    Object[] args = {caption, warning.typeId, warning.location, warning.hashCode()};
  }
}
