/*
 * Holds one favorite: a waypoint, an optional label, a modification time, an optional message info
 * and an optional pinned flag. It converts to and from a PropertyBag, and the bag constructor
 * reads the same keys that toBag writes. Every public constructor chains down to the five-argument
 * one, which rejects a missing location or time. Display text comes from the waypoint's text with
 * the label placed in front when one is set. equals and hashCode both use all five fields.
 */
package com.welrira.net.protocol.objects;

import com.welrira.datamodel.AreaLabeled;
import com.welrira.datamodel.Displayable;
import com.welrira.datamodel.GeoLocation;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import java.util.Date;

public final class FavoriteLocation implements Displayable, PropertyBagProvider {

    public final String label;
    
    public final Date lastModified;
    
    public final Waypoint location;
    
    @Deprecated
    public final MessageInfo messageInfo;

    public final Boolean pinned;

    /**
     * Leaves the label null, so getName and getText fall back to the waypoint text.
     */
    public FavoriteLocation(Waypoint location) {
    	this(null, location);
    }    
    
    /**
     * Stamps the favorite with the current time, taken from new Date().
     */
    public FavoriteLocation(String label, Waypoint location) {
    	this(label, new Date(), location);
    }
    
    /**
     * Passes a null message info, so isRemovable depends only on the waypoint.
     */
    private FavoriteLocation(String label, Date lastModified, Waypoint location) {
    	this(label, lastModified, location, null);
    }

    public FavoriteLocation(String label, Date lastModified, Waypoint location, MessageInfo msgInfo) {
    	this(label, lastModified, location, msgInfo, null);
    }

    public FavoriteLocation(String label, Date lastModified, Waypoint location, MessageInfo msgInfo, Boolean pinned) {
    	// A null location or time throws here, before any field is set; label, message info and
    	// pinned may be null.
    	if (location == null || lastModified == null) {
    		throw new NullPointerException();
    	}
    	
    	this.label = label;
        this.lastModified = lastModified;
        this.location = location;
        this.messageInfo = msgInfo;
		this.pinned = pinned;
    }    
    
    /**
     * Message info is optional: it is wrapped only when a "msg.info" bag is present and is null
     * otherwise. The time is rebuilt from the epoch milliseconds that toBag stored.
     */
    public FavoriteLocation(PropertyBag source) {
    	this.label = source.getString("label");
        this.lastModified = new Date(source.getLong("last.modified"));
        this.location = new Waypoint(source.getBag("location"));
        PropertyBag msgInfoBag = source.getBag("msg.info");
        this.messageInfo = (msgInfoBag != null) ? new MessageInfo(msgInfoBag) : null;
		this.pinned = source.getBoolean("pinned");
    }

	/**
	 * A null holder yields null rather than an exception.
	 */
	public static FavoriteLocation fromStorage(final BagHolder holder) {
        return holder != null ? new FavoriteLocation(holder.getBag()) : null;
	}
	
	/**
	 * A null array yields null, not an empty array; otherwise each bag becomes a favorite at the
	 * same index.
	 */
	public static FavoriteLocation[] fromStorageArray(final PropertyBag[] bagArray) {
		FavoriteLocation[] result = null;
		if (bagArray != null) {
			result = new FavoriteLocation[bagArray.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = new FavoriteLocation(bagArray[i]);
			}
		}
		return result;
	}

    @Override
    public final PropertyBag toBag() {
        PropertyBag result = new PropertyBag();
        result.putObject("label", label);
        result.putLong("last.modified", lastModified.getTime());
        result.putBag("location", location);
        result.putBag("msg.info", messageInfo);
        result.putObject("pinned", pinned);
        return result;
    }

    /**
     * An empty label counts as no label, so "" falls back to the waypoint text just as null does.
     */
    public final String getName() {
        return hasLabel() ? label : location.getText();
    }

    /**
     * Returns a new Date with the same milliseconds, so changes made to the returned object do not
     * reach this favorite.
     */
    public final Date getLastModified() {
    	return new Date(lastModified.getTime());
    }

	/**
	 * With label "Home" and str "Main St 1" the result is "Home Main St 1". If str equals the
	 * label, or the label is "", the result is str alone. A null label returns str unchanged.
	 */
	private String withLabel(String str) {
		String result = str;
		
        if (label != null) {
        	StringBuilder builder = new StringBuilder();
            if (hasLabel() && !str.equals(label)) {
            	builder.append(label).append(' ').append(str);
            } else {
            	builder.append(str);
            }
            result = builder.toString();
        }
        return result;
	}

	@Override
    public final String getText() {
        return withLabel(location.getText());
    }
    
	@Override
    public final String getDescription() {
        return withLabel(location.getDescription());
    }

    private boolean hasLabel() {
        return label != null && label.length() > 0;
    }
    
    /**
     * Returns false when the waypoint's location field is a PlaceDescriptor, when its resolved
     * GeoLocation is AreaLabeled, or when message info is attached. In every other case it returns
     * true.
     */
    public final boolean isRemovable() {
    	final Waypoint loc = this.location;
    	final GeoLocation pos = loc.getLocation();
    	
		return !((loc.location instanceof PlaceDescriptor) || (pos instanceof AreaLabeled) || messageInfo != null);
	}    
    
    @Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result
				+ ((lastModified == null) ? 0 : lastModified.hashCode());
		result = prime * result
				+ ((location == null) ? 0 : location.hashCode());
		result = prime * result
				+ ((messageInfo == null) ? 0 : messageInfo.hashCode());
		result = prime * result + ((pinned == null) ? 0 : pinned.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FavoriteLocation other = (FavoriteLocation) obj;
		if (label == null) {
			if (other.label != null)
				return false;
		} else if (!label.equals(other.label))
			return false;
		if (lastModified == null) {
			if (other.lastModified != null)
				return false;
		} else if (!lastModified.equals(other.lastModified))
			return false;
		if (location == null) {
			if (other.location != null)
				return false;
		} else if (!location.equals(other.location))
			return false;
		if (messageInfo == null) {
			if (other.messageInfo != null)
				return false;
		} else if (!messageInfo.equals(other.messageInfo))
			return false;
		if (pinned == null) {
			if (other.pinned != null)
				return false;
		} else if (!pinned.equals(other.pinned))
			return false;
		return true;
	}

	@Override
	public final String toString() {
		return "FavoriteLocation [label=" + label + ", lastModified=" + lastModified
				+ ", location=" + location + ", messageInfo=" + messageInfo
				+ ", pinned=" + pinned + "]";
	}    
}
