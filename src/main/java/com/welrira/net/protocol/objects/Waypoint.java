/*
 * Represents one route stop whose location is either a named PlaceDescriptor or a bare Position,
 * plus an optional service time and arrival and departure dates. Every constructor requires a
 * non-null location, and the "is.place" flag written by toBag tells the bag constructor which of
 * the two types to rebuild. The accessors branch on that runtime type, and intersect uses it to
 * decide whether two waypoints overlap.
 */
package com.welrira.net.protocol.objects;

import com.welrira.datamodel.AreaLabeled;
import com.welrira.datamodel.Displayable;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.Position;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.utils.GeoUtils;

import java.util.Date;

public class Waypoint implements Displayable, Maneuver {
  
  /**
   * Always either a PlaceDescriptor or a Position; every accessor casts anything that is not a
   * PlaceDescriptor to Position.
   */
  public final PropertyBagProvider location;
  @Deprecated
  private final boolean exact;
  /**
   * Always null from the bag constructor, and passed through unchanged by copy.
   */
  final Void marker;
  public final TimeLimit serviceTime;
  public final Date arrivalTime;
  public final Date departureTime;

  @Override
  public final PropertyBag toBag() {
    PropertyBag bag = new PropertyBag();

    // The bag constructor reads this flag to choose between PlaceDescriptor and Position.
    bag.putBoolean("is.place", (this.location instanceof PlaceDescriptor));
    bag.putBag("location", this.location);
    bag.putBoolean("exact", this.exact);
    bag.putBag("srv.time", this.serviceTime);
    // The times are written only when set, and the bag constructor restores null when the key is
    // absent.
    if (this.arrivalTime != null)
      bag.putLong("arr.time", this.arrivalTime.getTime());
    if (this.departureTime != null)
      bag.putLong("dep.time", this.departureTime.getTime());

    return bag;
  }

  public Waypoint(Position position) {
    this(position, null);
  }

  public Waypoint(Position position, TimeLimit serviceTime) {
    this(position, serviceTime, (byte)0); // dummy 3rd param selects the private constructor
  }

  private Waypoint(Position position, TimeLimit serviceTime, byte dummy) {
    this(null, position, serviceTime, null, null);
  }

  public Waypoint(PlaceDescriptor placeDescriptor) {
    this(placeDescriptor, null);
  }
  
  public Waypoint(PlaceDescriptor placeDescriptor, TimeLimit serviceTime) {
    this(null, placeDescriptor, serviceTime, null, null);
  }

  public Waypoint(PlaceDescriptor placeDescriptor, TimeLimit serviceTime, Date arrival, Date departure) {
    this(null, placeDescriptor, serviceTime, arrival, departure);
  }

  private Waypoint(Void marker, PropertyBagProvider location, TimeLimit serviceTime, Date arrivalTime, Date departureTime) {
    if(location == null)
      throw new NullPointerException();
    this.location = location;
    this.exact = true;
    this.marker = marker;
    this.serviceTime = serviceTime;
    this.arrivalTime = arrivalTime;
    this.departureTime = departureTime;
  }
  
  public Waypoint(PropertyBag bag) {
    final boolean isPlace = bag.getBoolean("is.place");

    if (isPlace) {
      this.location = new PlaceDescriptor(bag.getBag("location"));
    } else {
      this.location = new Position(bag.getBag("location"));
    }
    // Older bags without an "exact" key default to true, the same value the other constructors
    // set.
    this.exact = bag.containsKey("exact") ? bag.getBoolean("exact") : true;
    this.serviceTime = TimeLimit.fromStorage(bag.getBag("srv.time"));
    this.arrivalTime = (bag.containsKey("arr.time")) ? new Date(bag.getLong("arr.time")) : null;
    this.departureTime = (bag.containsKey("dep.time")) ? new Date(bag.getLong("dep.time")) : null;
    this.marker = null;
  }

  public static Waypoint fromStorage(BagHolder bag) {
    return bag != null ? new Waypoint(bag.getBag()) : null;
  }
  
  public final GeoLocation getLocation() {
    return (this.location instanceof PlaceDescriptor)
        ? ((PlaceDescriptor)this.location).location.getLocation()
        : ((Position)this.location).getLocation();
  }
  
  @Override
  public final String getText() {
    return (this.location instanceof PlaceDescriptor)
        ? ((PlaceDescriptor)this.location).name
        : ((Position)this.location).getLocation().getText();
  }
  
  @Override 
  public final String getDescription() {
    if (this.location instanceof PlaceDescriptor) {
      PlaceDescriptor pd = (PlaceDescriptor) this.location;
      // Example: a place named "Depot" whose location description is "Main St" gives "Depot, Main
      // St".
      return pd.name + ", " + pd.location.getLocation().getDescription();
    }
    return ((Position)this.location).getLocation().getDescription();
  }
  
  /**
   * Rebuilds the location through Position.withoutPrecision, for a place as well as a bare
   * position, so the copy has its precision dropped. The serviceTime and Date references are
   * shared with the original.
   */
  public static Waypoint copy(Waypoint waypoint) {
    PropertyBagProvider location;
    
    if (waypoint.location instanceof PlaceDescriptor) {
      PlaceDescriptor pd = (PlaceDescriptor) waypoint.location;
      location = new PlaceDescriptor(pd.name, pd.placeType, pd.identifier, pd.categoryId, 
          Position.withoutPrecision(pd.location), pd.provider); 
    } else {
      location = Position.withoutPrecision(((Position)waypoint.location));
    }
    
    return new Waypoint(waypoint.marker, location, waypoint.serviceTime, waypoint.arrivalTime, waypoint.departureTime);
  }
  
  public final PlaceDescriptor getPlace() {
    return (this.location instanceof PlaceDescriptor)
        ? (PlaceDescriptor)this.location
        : null;
  }

  public final Position getNonPlace() {
    return !(this.location instanceof PlaceDescriptor)
        ? (Position)this.location
        : null;
  }

  /**
   * @return Whether the associated position's precision differs from {@link Position#NO_PRECISION}.
   */
  public final boolean isNamed() {
    final Position position; 
    
    if (this.location instanceof PlaceDescriptor) {
      position = ((PlaceDescriptor)this.location).location;
    } else {
      position = (Position)this.location;
    }
    
    // A place whose inner position has NO_PRECISION still counts as not named.
    return !Position.NO_PRECISION.equals(position.precision);
  }

  public final Integer getLocationId() {
    Position position = (this.location instanceof PlaceDescriptor)
        ? ((PlaceDescriptor)this.location).location
        : (Position)this.location;
    // Returns the same precision value that isNamed tests, taken from the inner position for a
    // place.
    return position.precision;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;

    // Uses only location and exact, a subset of the fields equals compares, so equal waypoints
    // still hash alike.
    result = prime * result + this.location.hashCode();
    result = prime * result + Boolean.valueOf(this.exact).hashCode();
    
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // instanceof rather than getClass, so subclass instances can compare equal to a Waypoint.
    if (!(obj instanceof Waypoint))
      return false;

    Waypoint other = (Waypoint)obj;
    
    if (!GeoUtils.equalsNullSafe(this.location, other.location))
      return false;
    if (!GeoUtils.equalsNullSafe(this.exact, other.exact))
      return false;
    if (!GeoUtils.equalsNullSafe(this.serviceTime, other.serviceTime))
      return false;
    if (!GeoUtils.equalsNullSafe(this.arrivalTime, other.arrivalTime))
      return false;
    if (!GeoUtils.equalsNullSafe(this.departureTime, other.departureTime))
      return false;

    return true;
  }

  /**
   * The result is one of the two waypoints or null. When one side is a place, that side is
   * returned if it covers the other. With two places, the names must also match ignoring case and
   * the type and category must be equal. With two positions, other is returned if it covers this.
   */
  public final Waypoint intersect(Waypoint other) {
    Waypoint intersected = this;
    
    if (this.location instanceof PlaceDescriptor) {
      PlaceDescriptor pd = (PlaceDescriptor) this.location;
      
      if (other.location instanceof PlaceDescriptor) {
        PlaceDescriptor opd = (PlaceDescriptor) other.location;
        boolean intersects = (pd.placeType == opd.placeType)
            && (pd.categoryId == opd.categoryId)
            && (pd.name.equalsIgnoreCase(opd.name))
            && (pd.location.covers(opd.location));
        intersected = (intersects) ? this : null;
      }
      else {
        Position position = (Position) other.location;
        boolean intersects = pd.covers(position);
        intersected = (intersects) ? this : null;
      }
    }
    else {
      Position position = (Position) this.location;
      if (other.location instanceof PlaceDescriptor) {
        PlaceDescriptor pd = (PlaceDescriptor) other.location;
        boolean intersects = pd.covers(position);
        intersected = (intersects) ? other : null;
      }
      else {
        Position otherPosition = (Position) other.location; 
        boolean intersects = otherPosition.covers(position);
        intersected = (intersects) ? other : null;
      }
    }
    return intersected;
  }

  @Override
  public String toString() {
    return "Waypoint [location=" + location + ", exact=" + exact + ", serviceTime: " + serviceTime + ", a=" + arrivalTime + ", d=" + departureTime + "]";
  }
  
  /**
   * Null when the resolved GeoLocation is not an AreaLabeled.
   */
  public final AreaLabeled getTypedLocation() {
    GeoLocation loc = getLocation();
    return loc instanceof AreaLabeled ? (AreaLabeled)loc : null;
  } 
  
}
