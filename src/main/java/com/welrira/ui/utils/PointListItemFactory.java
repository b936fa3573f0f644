/*
 * Builds PointListItem rows for lists from favorites, map search results, public transport
 * departures, trip place entries and plain titles. Most builders funnel through fromPoint or
 * fromPointFull, which derive the subtitle with describe and the name kind with hasLabel. When no
 * icon is given, they pick a fallback icon with defaultIcon. Instance methods need the application
 * context stored by the constructor to format distances, durations and times, while the static
 * builders work without it. fromPointsWithDistance also asks the core service's route plan cache
 * for a travel time to each favorite in a given set.
 */
package com.welrira.ui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import com.welrira.datamodel.AreaLabeled;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.Position;
import com.welrira.Orange.R;
import com.welrira.jobs.RouteRequestJob;
import com.welrira.search.results.Place;
import com.welrira.search.results.SearchResult;
import com.welrira.net.protocol.errors.RouteInfoResponse;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.MessageInfo;
import com.welrira.net.protocol.objects.PlaceDescriptor;
import com.welrira.net.protocol.objects.PublicTransportOrder;
import com.welrira.net.protocol.objects.PublicTransportStop;
import com.welrira.net.protocol.objects.TripTimeInfo;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.RoutePlanCache;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.graphics.icons.IconStoreKind;
import com.welrira.ui.utils.jobdialogs.LiveJobListener;
import com.welrira.util.StreetNumberDetector;
import com.welrira.utils.Formatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class PointListItemFactory {

  /**
   * Holds the application context rather than the passed one, so the factory does not keep a
   * short-lived context such as an Activity reachable.
   */
  private final Context appContext;

  public PointListItemFactory(final Context context) {
    this.appContext = context.getApplicationContext();
  }

  /**
   * Returns null when no drawable id is given, so callers can pass optional marker ids straight
   * through.
   */
  public static DrawableKey toDrawableKey(
    final Integer drawableId, final IconStoreKind iconStoreKind) {
    return drawableId != null ? DrawableKey.forLayered(drawableId, iconStoreKind) : null;
  }

  /**
   * Only Place results supply an icon, marker, highlight flag and bold flag; any other result
   * keeps the defaults, and fromPointFull then replaces the null icon with defaultIcon. The
   * accuracy number is formatted as distance text.
   */
  public final PointListItem fromMapItem(
    final SearchResult searchResult, final Waypoint waypoint, final double accuracy) {
    DrawableKey icon = null;
    DrawableKey marker = null;
    boolean highlight = false;
    int bold = 0;
    if (searchResult instanceof Place) {
      final Place place = (Place) searchResult;

      final Integer iconDrawableId = place.iconId;
      final String iconStore = place.iconStore;
      if (iconDrawableId != null) {
        // The icon is set only when the icon store file name maps to a known kind; otherwise it
        // stays null and the default icon is used.
        final IconStoreKind iconStoreKind = IconStoreKind.fromFileName(iconStore);
        if (iconStoreKind != null) {
          icon = DrawableKey.forLayered(iconDrawableId, iconStoreKind);
        }
      }

      marker = toDrawableKey(place.markerIconId, IconStoreKind.RESULT_MARKER);
      highlight = place.highlight;
      // The bold flag becomes the name kind passed on: 1 for bold, 0 otherwise.
      bold = place.boldFont ? 1 : 0;
    }

    return fromPointFull(
      new FavoriteLocation(waypoint),
      Formatter.formatDistance(accuracy, appContext.getResources()),
      icon,
      marker,
      bold,
      highlight,
      searchResult.waypointIdx,
      null);
  }

  /**
   * Builds rows without distance text; the name kind is 1 for labelled favorites. A null element
   * yields a null item from fromPointFull, and that item is skipped.
   */
  public static List<PointListItem> fromPoints(Iterable<FavoriteLocation> points) {
    final List<PointListItem> result = new ArrayList<>();
    for (final FavoriteLocation point : points) {
      final PointListItem i =
        fromPointFull(
          point, null, null, null, PointListItemFactory.hasLabel(point), false, null, null);
      if (i != null) {
        result.add(i);
      }
    }
    return result;
  }

  /**
   * Route info is requested only for favorites whose fixed location is in transferableFavorites,
   * and the other favorites get rows with no distance or duration. The delegate receives the route
   * job updates.
   */
  public final List<PointListItem> fromPointsWithDistance(
    Iterable<FavoriteLocation> points,
    Set<FixedPointLocation> transferableFavorites,
    Resources resources,
    LiveJobListener<RouteInfoResponse, RouteRequestJob> delegate,
    final CoreService core) {
    final List<PointListItem> result = new ArrayList<>();
    final RoutePlanCache s = core.routePlanCache;
    for (final FavoriteLocation point : points) {
      boolean unreachable = false;
      String accuracy = null;
      String duration = null;
      // Set membership is decided by the FixedPointLocation built from the favorite's location, so
      // it depends on that class's equality.
      FixedPointLocation fixed = FixedPointLocation.fromLocation(point.location.getLocation());
      if (transferableFavorites.contains(fixed)) {

        RoutePlanCache.PlanResult planResult =
          s.requestRoute(appContext, point, false, 1, core, delegate);

        // A null plan result marks the row unreachable.
        if (planResult == null) {
          unreachable = true;
        } else {
          // A time of -1 leaves both duration and distance text empty but does not mark the row
          // unreachable.
          if (planResult.getTime() != -1) {

            duration = Formatter.formatDuration(planResult.getTime(), resources);
            accuracy = Formatter.formatDistance(planResult.getAccuracy(), resources);
          }
        }
      }

      final PointListItem item = fromPoint(point, accuracy, duration, unreachable);
      result.add(item);
    }

    return result;
  }

  public final List<PointListItem> fromTransportDepartures(PublicTransportOrder[] orders) {
    List<PointListItem> result = new ArrayList<>();
    Iterator<PublicTransportOrder> iterator = Arrays.asList(orders).iterator();
    while (iterator.hasNext()) {
      PublicTransportOrder order = iterator.next();

      PublicTransportStop stop = order.stop;
      // The time label comes from the current order before any skip, in 12- or 24-hour form
      // following the device setting.
      String timeLabel = Formatter.formatTime(stop.time, DateFormat.is24HourFormat(appContext));

      // A type 1 order followed by another consumes that next order: its stop, line and location
      // fill the row, while the time stays from the first. For example, orders [A type 1, B, C]
      // give two rows, B's data with A's time, then C. A trailing type 1 order keeps its own data.
      if (order.type == 1 && iterator.hasNext()) {
        order = iterator.next();
        stop = order.stop;
      }

      String label = stop.name;
      // The line name, or empty, is followed by the direction in parentheses; name S1 with
      // direction Airport gives "S1(Airport)".
      String lineName =
        (Formatter.isEmpty(order.lineName) ? "" : order.lineName) + "(" + order.lineDir + ")";
      FavoriteLocation favoriteLocation = new FavoriteLocation(new Waypoint(new Position(order.location)));

      result.add(
        new PointListItem(
          label,
          lineName,
          favoriteLocation,
          DrawableKey.forLayered(order.vehicleType, IconStoreKind.PUBLIC_TRANSPORT),
          timeLabel,
          null,
          false,
          PointListItem.ItemType.PUBLIC_TRANSPORT));
    }

    return result;
  }

  /**
   * Removable favorites get a null subtitle. Otherwise a labelled point is prefixed with its name
   * and ", ", followed by the area label, then a non-blank message sender, then the location
   * description, in that order of preference. For example, a labelled point named Home with area
   * Berlin gives "Home, Berlin".
   */
  private static String describe(final FavoriteLocation point) {
    if (point.isRemovable()) {
      return null;
    }
    final Waypoint w = point.location;
    final GeoLocation g = w.getLocation();
    final StringBuilder sb = new StringBuilder();

    final boolean appendMarker = hasLabel(point) != 0;
    if (appendMarker) {
      sb.append(point.getName()).append(", ");
    }

    // Place waypoints skip the area and sender checks and always use the location description.
    if (!(w.location instanceof PlaceDescriptor)) {
      if (g instanceof AreaLabeled) {
        return sb.append(((AreaLabeled) g).getArea()).toString();
      }

      final MessageInfo messageInfo = point.messageInfo;
      if (messageInfo != null) {
        final String sender = messageInfo.sender;
        if (Formatter.isNotBlank(sender)) {
          return sb.append(sender).toString();
        }
      }
    }

    return sb.append(g.getDescription()).toString();
  }

  /**
   * Returns an int rather than a boolean because callers pass it directly as the item's name kind.
   */
  private static int hasLabel(final FavoriteLocation point) {
    return point.label != null ? 1 : 0;
  }

  /**
   * Chooses, in order: the place category icon for place waypoints; for area locations, the
   * address icon if a house number is detected, else the city icon; the received icon for
   * favorites with message info; the coordinates icon otherwise.
   */
  private static DrawableKey defaultIcon(final FavoriteLocation point) {
    final Waypoint w = point.location;
    if (w.location instanceof PlaceDescriptor) {
      return DrawableKey.forLayered(w.getPlace().categoryId, IconStoreKind.PLACE_CATEGORY);
    } else {
      final GeoLocation g = w.getLocation();

      if (g instanceof AreaLabeled) {
        return DrawableKey.forDrawable(
          StreetNumberDetector.containsHouseNumber((AreaLabeled) g)
            ? R.drawable.address
            : R.drawable.city);
      } else {
        final MessageInfo info = point.messageInfo;
        if (info != null) {
          return DrawableKey.forDrawable(R.drawable.received);
        }
      }
      return DrawableKey.forDrawable(R.drawable.coordinates);
    }
  }

  /**
   * Always uses the default icon, no right icon and no highlight; the name kind follows hasLabel,
   * and the unavailable flag marks unreachable favorites.
   */
  public static PointListItem fromPoint(
    FavoriteLocation point, String distance, String publicTransitTime, boolean unavailable) {
    return new PointListItem(
      point.getName(),
      describe(point),
      point,
      defaultIcon(point),
      distance,
      null,
      hasLabel(point),
      false,
      false,
      null,
      PointListItem.ItemType.DEFAULT,
      publicTransitTime,
      unavailable,
      null);
  }

  /**
   * Returns null only for a null point. A null icon falls back to defaultIcon, and the caller's
   * nameKind is used as given rather than taken from hasLabel.
   */
  public static PointListItem fromPointFull(
    FavoriteLocation point,
    String distance,
    DrawableKey icon,
    DrawableKey rightIcon,
    int nameKind,
    boolean highlightButton,
    Integer waypointIdx,
    String walkDuration) {
    if (point == null) {
      return null;
    } else {
      if (icon == null) {
        icon = defaultIcon(point);
      }
      return new PointListItem(
        point.getName(),
        describe(point),
        point,
        icon,
        distance,
        rightIcon,
        nameKind,
        highlightButton,
        false,
        waypointIdx,
        PointListItem.ItemType.DEFAULT,
        walkDuration);
    }
  }

  /**
   * Each entry is wrapped in a place waypoint, so describe and defaultIcon treat it as a place;
   * its category icon is passed explicitly, and entries with a null item are dropped.
   */
  public final List<PointListItem> fromPlaceEntries(TripTimeInfo[] places) {
    List<PointListItem> result = new ArrayList<>();
    for (TripTimeInfo p : places) {
      FavoriteLocation fav =
        new FavoriteLocation(new Waypoint(
          new PlaceDescriptor(p.name, p.placeType, p.id, p.category, p.location, p.providerData)));

      String distance = Formatter.formatDistance(p.distance, appContext.getResources());
      // The transit time is rounded to the nearest whole value before formatting.
      String transitTime = Formatter.formatDuration(
        Math.round(p.transitTime), appContext.getResources(), true, false);

      PointListItem item =
        fromPointFull(
          fav,
          distance,
          DrawableKey.forLayered(p.category, IconStoreKind.PLACE_CATEGORY),
          null,
          0,
          false,
          p.waypointIdx,
          transitTime);
      if (item != null) {
        result.add(item);
      }
    }

    return result;
  }

  /**
   * Row with only a title and an icon: no point, subtitle, distance, right icon or flags.
   */
  public static PointListItem fromTitle(String title, DrawableKey icon) {
    return new PointListItem(
      title,
      null,
      null,
      icon,
      null,
      null,
      0,
      false,
      false,
      null,
      PointListItem.ItemType.DEFAULT,
      null,
      false,
      null);
  }
}
