/*
 * Produces spoken navigation prompts for upcoming manoeuvres and distance-phrased prompts for road
 * warnings. onRouteChanged decides whether the instruction changed and, if so, clears the repeat
 * guard. The next onSegmentsUpdated builds up to two chained prompts from the leading segments
 * and, after a change that yielded none, falls back to a straight-on prompt. Every play passes
 * through shouldPlay, which drops a prompt whose first part matches the last one played within a
 * minute. The static distance helpers are also used by createWarning, which CbWarningNotifier
 * calls for warning prompts.
 */
package com.welrira.ui.navigator;

import android.os.SystemClock;

import com.welrira.audio.Announcer;
import com.welrira.audio.PhraseFilter;
import com.welrira.audio.PromptSequence;
import com.welrira.audio.VoicePrompt;
import com.welrira.audio.voices.Phrase;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.Maneuver;
import com.welrira.net.protocol.objects.TurnManeuver;
import com.welrira.net.protocol.objects.RouteCue;
import com.welrira.net.protocol.objects.CueData;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.map.MapView;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.location.TrackedLocation;

import java.util.ArrayList;
import java.util.List;

public final class VoiceGuidance extends NavigatorListenerAdapter {
  public static final VoicePrompt rerouteSound = new VoicePrompt(Phrase.REROUTING);
  public static final VoicePrompt rerouteCtSound = new VoicePrompt(Phrase.REROUTING_CT);
  public static final VoicePrompt rerouteCtLongSound = new VoicePrompt(Phrase.REROUTING_CT_LONG);
  private static final VoicePrompt wrongWaySound = new VoicePrompt(Phrase.WRONG_WAY);
  private static final VoicePrompt straightSound = new VoicePrompt(Phrase.STRAIGHT);
  private static final VoicePrompt deviateSound = new VoicePrompt(Phrase.DEVIATE);

  public volatile boolean enabled;
  protected boolean muted;

  private final PhraseFilter phraseLibrary;
  private final Announcer player;
  private final MapView navigationService;
  /**
   * Set by onRouteChanged and consumed, then cleared, by the next onSegmentsUpdated or
   * onDestinationReached.
   */
  private boolean routeChanged;
  private long lastPlayTime;
  private PromptSequence lastAudio;
  private RouteToken lastInstruction;
  private static final int MIN_PLAY_INTERVAL_MSEC = 60000;
  public boolean pending;
  public final DefaultSettingsStore settings;
  public long lastCtRerouteTime;

  public VoiceGuidance(
      PhraseFilter phraseLibrary,
      MapView navigationService,
      Announcer player,
      DefaultSettingsStore settings) {
    this.phraseLibrary = phraseLibrary;
    this.player = player;
    this.navigationService = navigationService;
    this.settings = settings;
    this.lastCtRerouteTime = settings.getLong(RegistryKeys.LAST_LONG_CT_REROUTING_MSG);
  }

  @Override
  public void onRouteChanged(int routeType, RouteToken routeToken) {
    Object[] previousArgs = {lastAudio};
    // Route type 3 never counts as a change; otherwise a change is a different instruction from the
    // last one, or a null instruction.
    routeChanged =
        routeType != 3
            && ((lastInstruction != null && !lastInstruction.equals(routeToken))
                || routeToken == null);
    // With no earlier instruction, the first non-null token is not a change; a change resets
    // lastPlayTime and lastAudio so the new instruction's first prompt always passes shouldPlay.
    if (routeChanged) {
      Object[] args = {lastInstruction, routeToken};
      lastPlayTime = 0;
      lastAudio = null;
    }
    lastInstruction = routeToken;
    pending = false;
  }

  public void setMuted(boolean muted) {
    this.muted = muted;
  }

  @Override
  public void onSegmentsUpdated(RouteSegment[] segmentInfos, float speedMetersPerSecond) {
    if (!canAnnounce()) return;

    double lastDistance = 0;
    List<VoicePrompt> promptList = new ArrayList<>(2);
    Phrase nearby = null;
    final RouteSegment[] segments = segmentInfos;
    for (RouteSegment segment : segments) {
      RouteCue info = segment.segmentInfo;
      VoicePrompt newSound = null;
      if (info.data instanceof Maneuver) {
        // Segment lengths are treated as cumulative from the current position, so a manoeuvre's
        // gap from the previous one is its length minus lastDistance.
        double distance = segment.length;
        double totalDistance = distance;
        distance -= lastDistance;
        lastDistance = totalDistance;
        Phrase far = Phrase.DESTINATION;
        // A phrase is worked out only for the first prompt or after an immediate one
        // (Phrase.EMPTY); a null nearby ends the loop, so a second prompt is chained only after an
        // immediate first.
        if (promptList.isEmpty()
            || nearby == null
            || nearby == Phrase.EMPTY) {
          float speedMetersPerHour = speedMetersPerSecond;
          // the remaining distance is taken from the whole length to the manoeuvre
          float remainingDistance = remainingDistance(speedMetersPerHour, totalDistance);
          // Nothing is announced for a manoeuvre more than 5.05 away after the four-second
          // look-ahead; at speed 90 the look-ahead is 0.1, so a manoeuvre at 0.3 is phrased from
          // 0.2 and gets the 200-metre phrase.
          if (remainingDistance < 5.05f) {
            if (promptList.isEmpty()) {
              // Inside 0.04 plus two seconds of travel the prompt is immediate, with no distance
              // phrase, and on the last segment the destination word becomes the arrival one.
              nearby = isWithinRange(speedMetersPerHour, distance) ? Phrase.EMPTY : null;
              if (nearby != null) {
                if (segment.isLastSegment()) {
                  far = Phrase.ARRIVAL;
                }
              } else {
                Phrase phrase = phraseForDistance(remainingDistance, false);
                nearby = phrase == null || !phraseLibrary.matches(phrase) ? null : phrase;
              }
            } else {
              // A chained prompt is phrased from the gap between the two manoeuvres, e.g. a gap of
              // 0.2 gives the 200-metre phrase; gaps over 1.3 give none and end the chain.
              if (distance < 0.075f) {
                nearby = Phrase.EMPTY;
              } else if (distance < 0.15f) {
                nearby = Phrase._100_METRES;
              } else if (distance < 0.25f) {
                nearby = Phrase._200_METRES;
              } else if (distance < 0.45f) {
                nearby = Phrase._300_METRES;
              } else if (distance < 0.75f) {
                nearby = Phrase._500_METRES;
              } else if (distance <= 1.3f) {
                nearby = Phrase._1000_METRES;
              } else {
                nearby = null;
              }
            }
            if (nearby != null) {
              if (segment.isLastSegment()) {
                newSound = new VoicePrompt(nearby, far, Phrase.EMPTY);
              } else {
                Phrase turn = null;
                Phrase roadNo = Phrase.EMPTY;

                final CueData data = segment.segmentInfo.data;
                if (data instanceof TurnManeuver) {
                  TurnManeuver maneuver = (TurnManeuver) data;
                  if (maneuver.descent != null) {
                    final byte ident = maneuver.descent;

                    // The mask is needed because Java bytes are signed and a stored 255 reads as
                    // -1; that value yields a destination and turn-back prompt instead of a turn
                    // with a slip-road ordinal.
                    if ((ident & 0xFF) == 255) {
                      turn = Phrase.DESTINATION;
                      roadNo = Phrase.TURN_BACK;
                    } else {
                      turn = phraseForTurn(maneuver.turn);

                      // Slip-road ordinals exist for 1 to 7; other values add none.
                      switch (ident) {
                        case 1:
                          roadNo = Phrase._1ST_SLIP_ROAD;
                          break;
                        case 2:
                          roadNo = Phrase._2ND_SLIP_ROAD;
                          break;
                        case 3:
                          roadNo = Phrase._3RD_SLIP_ROAD;
                          break;
                        case 4:
                          roadNo = Phrase._4TH_SLIP_ROAD;
                          break;
                        case 5:
                          roadNo = Phrase._5TH_SLIP_ROAD;
                          break;
                        case 6:
                          roadNo = Phrase._6TH_SLIP_ROAD;
                          break;
                        case 7:
                          roadNo = Phrase._7TH_SLIP_ROAD;
                          break;
                        default:
                          roadNo = Phrase.EMPTY;
                          break;
                      }
                    }

                  } else {
                    turn = phraseForTurn(maneuver.turn);
                  }
                } else if (data instanceof Waypoint) {
                  RouteDefinition route = segment.route;
                  Waypoint waypoint = (Waypoint) segment.segmentInfo.data;
                  int waypointIndex =
                      route.waypoints.indexOf(
                          (waypoint));
                  // The first waypoint gets no prompt; indexes 1 to 7 get an ordinal, and any
                  // other index, including -1 for a waypoint not in the list, gets the waypoint
                  // phrase with no ordinal.
                  if (waypointIndex == 0) {
                    turn = null;
                  } else {
                    switch (waypointIndex) {
                      case 1:
                        roadNo = Phrase._1ST;
                        break;
                      case 2:
                        roadNo = Phrase._2ND;
                        break;
                      case 3:
                        roadNo = Phrase._3RD;
                        break;
                      case 4:
                        roadNo = Phrase._4TH;
                        break;
                      case 5:
                        roadNo = Phrase._5TH;
                        break;
                      case 6:
                        roadNo = Phrase._6TH;
                        break;
                      case 7:
                        roadNo = Phrase._7TH;
                        break;
                      default:
                        roadNo = Phrase.EMPTY;
                        break;
                    }
                    turn = Phrase.WAYPOINT;
                  }
                }

                // A null turn, from waypoint index 0 or a turn code phraseForTurn does not know,
                // leaves newSound null and ends the loop.
                if (turn != null) {
                  newSound = new VoicePrompt(nearby, turn, roadNo);
                }
              }
            }
          }
        }
        if (newSound != null) {
          promptList.add(newSound);
          if (segment.isLastSegment()) {
            break;
          }

          // Collection stops after the last segment, after the turn-back prompt, or once two
          // prompts are held.
          if (((segment.segmentInfo.data instanceof TurnManeuver)
                      && (((TurnManeuver) segment.segmentInfo.data).descent != null)
                      && (newSound.middle == Phrase.DESTINATION))
                  || promptList.size() > 1) {
            break;
          }
        } else {
          break;
        }
      }
      RouteCue segmentInfo = segment.segmentInfo;
      // Only a join that is Boolean true lets the next segment be considered; null or false stops.
      if (segmentInfo.join == null || !segmentInfo.join) {
        break;
      }
    }

    // After a route change that produced no prompt, a first segment longer than 0.5 triggers the
    // straight-on prompt, unless muted, in which case that prompt is skipped once and muted is
    // cleared.
    if (routeChanged && promptList.isEmpty() && segmentInfos.length > 0) {
      if (segmentInfos[0].length > 0.5) {
        if (!muted) {
          onDestinationReached();
        } else {
          muted = false;
        }
      }
    }
    routeChanged = false;
    if (!promptList.isEmpty()) {
      PromptSequence prompt =
          new PromptSequence(promptList.toArray(new VoicePrompt[promptList.size()]));
      Object[] args = {prompt};
      playAudio(prompt);
    }
  }

  @Override
  public void onDestinationReached() {
    if (routeChanged) {
      PromptSequence prompt = new PromptSequence(straightSound);
      playAudio(prompt);
      routeChanged = false;
    }
  }

  /**
   * Requires an active map view with a route of type one, enabled guidance, a player and manoeuvre
   * sounds switched on in settings.
   */
  public boolean canAnnounce() {
    RouteDefinition route = this.navigationService.getRoute();
    return this.navigationService.isActive()
        && route != null
        && route.isTypeOne()
        && this.enabled
        && player != null
        && settings.getBoolean(RegistryKeys.MANOUVRE_SOUNDS_ENABLED);
  }

  @Override
  public void onWaypointStateChanged(HandlingWaypointState newState) {
    if (newState == HandlingWaypointState.CHOOSE) {
      playPhrase(deviateSound);
    }
  }

  @Override
  public void onLocationLost(TrackedLocation location) {
    canAnnounce();
  }

  @Override
  public void onNavigationStarted() {
    if (canAnnounce()) {
      playAudio(PromptSequence.createShortLived(wrongWaySound));
    }
  }

  /**
   * playPhrase and playAudio share the same guard and record, differing only in which Announcer
   * method receives the prompt.
   */
  public void playPhrase(VoicePrompt phrase) {
    PromptSequence audio = new PromptSequence(phrase);
    if (shouldPlay(audio)) {
      player.announcePhrase(phrase);
      markPlayed(audio);
    }
  }

  public void playAudio(PromptSequence audio) {
    if (shouldPlay(audio)) {
      player.announce(audio, 1);
      markPlayed(audio);
    }
  }

  private void markPlayed(PromptSequence audio) {
    lastPlayTime = SystemClock.elapsedRealtime();
    lastAudio = audio;
  }

  /**
   * Plays when more than 60000 ms have passed, when nothing was played since the last reset, or
   * when the first prompt differs from the last; the same leading prompt 30 s later is dropped.
   * elapsedRealtime keeps the interval unaffected by wall-clock changes.
   */
  private boolean shouldPlay(PromptSequence audio) {
    long elapsed = SystemClock.elapsedRealtime();
    return (elapsed - lastPlayTime > MIN_PLAY_INTERVAL_MSEC
        || lastAudio == null
        || !(lastAudio.prompts[0].equals(audio.prompts[0])));
  }

  /**
   * Divides by 3600000 ms per hour, and NaN or negative speeds count as standing still; 2000 ms at
   * 90 gives 0.05.
   */
  private static double distanceTravelled(long timeMsec, double speedKph) {
    return Double.isNaN(speedKph) || speedKph < 0.0
        ? 0.0
        : ((double) timeMsec) * speedKph / 3600000.0;
  }

  private static boolean isWithinRange(float speedKph, double distanceToManoeuvre) {
    return distanceToManoeuvre < 0.04f + distanceTravelled(2000, speedKph);
  }

  /**
   * Subtracts four seconds of travel, so the distance is named as it will be shortly ahead; the
   * result can be negative.
   */
  private static float remainingDistance(float speedKph, double distanceToManoeuvre) {
    double distanceTravelled = distanceTravelled(4000, speedKph);
    double remainingDistance = distanceToManoeuvre - distanceTravelled;

    return (float) remainingDistance;
  }

  /**
   * Matches the nearest named step within a tolerance of errorFactor times half the distance, e.g.
   * about 0.027 at 0.2 and 0.056 at 1.0. With endOfRoad the tolerance is fixed at 0.04 for the
   * metre steps and 0.15 for the kilometre steps. 0.05 to 0.075 always maps to 50 metres; no
   * match, or above 5.05, returns null.
   */
  private static Phrase phraseForDistance(float distance, boolean endOfRoad) {
    final float errorFactor =
        (1.0f
            / (10.0f * distance + 2.1f) + 0.03f);
    final float absoluteError = endOfRoad ? 0.04f : errorFactor * distance / 2.0f;
    final float absoluteErrorKilometres = endOfRoad ? 0.15f : absoluteError;
    return distance >= 0.05f && distance <= 0.075f
        ? Phrase._50_METRES
        : Math.abs(distance - 0.1f) < absoluteError
            ? Phrase._100_METRES
            : Math.abs(distance - 0.2f) < absoluteError
                ? Phrase._200_METRES
                : Math.abs(distance - 0.3f) < absoluteError
                    ? Phrase._300_METRES
                    : Math.abs(distance - 0.5f) < absoluteErrorKilometres
                        ? Phrase._500_METRES
                        : Math.abs(distance - 1.0f) < absoluteErrorKilometres
                            ? Phrase._1000_METRES
                            : Math.abs(distance - 2.0f) < absoluteErrorKilometres
                                ? Phrase._2_KILOMETRES
                                : Math.abs(distance - 3.0f) < absoluteErrorKilometres
                                    ? Phrase._3_KILOMETRES
                                    : Math.abs(distance - 5.0f) < absoluteErrorKilometres
                                        ? distance > 5.05f ? null : Phrase._5_KILOMETRES
                                        : null;
  }

  /**
   * Codes 8, 9, negative values and anything above 11 return null, which suppresses the prompt.
   */
  private static Phrase phraseForTurn(byte lsbTurn) {
    switch (lsbTurn) {
      case 0:
        return Phrase.STRAIGHT;
      case 1:
        return Phrase.TURN_LEFT_SLIGHTLY;
      case 2:
        return Phrase.TURN_RIGHT_SLIGHTLY;
      case 3:
        return Phrase.TURN_LEFT;
      case 4:
        return Phrase.TURN_RIGHT;
      case 5:
        return Phrase.TURN_LEFT_TIGHTLY;
      case 6:
        return Phrase.TURN_RIGHT_TIGHTLY;
      case 7: // turn back
        return Phrase.TURN_BACK;
      case 10:
        return Phrase.HOLD_LEFT_LANE;
      case 11:
        return Phrase.HOLD_RIGHT_LANE;
      default:
        return null;
    }
  }

  /**
   * Returns a generic-warning prompt carrying voiceId, or null. Only warnings less than 1.1 away
   * after the look-ahead are phrased: in range they are immediate, otherwise end-of-road
   * tolerances apply and the filter must accept the phrase. Example: 0.5 at speed 90 leaves 0.4,
   * which is 0.1 from the 500-metre step and inside the 0.15 tolerance.
   */
  public static VoicePrompt createWarning(
      String voiceId, PhraseFilter phraseFilter, double distanceToWarning, float speedKph) {
    float remainingDistance = remainingDistance(speedKph, distanceToWarning);

    Phrase phrase = null;
    if (remainingDistance < 1.1f) {
      phrase = Phrase.EMPTY;
      if (!isWithinRange(speedKph, distanceToWarning)) {
        phrase = phraseForDistance(remainingDistance, true);
        if (phrase == null || !phraseFilter.matches(phrase)) {
          phrase = null;
        }
      }
    }
    return phrase == null
        ? null
        : new VoicePrompt(phrase, Phrase.GENERIC_WARNING, Phrase.EMPTY, voiceId);
  }
}
