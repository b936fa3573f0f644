/*
 * Pairs a start and end date and moves them through a property bag as millisecond timestamps. It
 * also gives the pair value equality, so two ranges compare by both dates.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import java.util.Date;

@SuppressWarnings("UnusedDeclaration")
public final class DateRange implements PropertyBag.PropertyBagProvider {

    public final Date startDate;
    public final Date endDate;

    public DateRange(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Package-private reader: each stored value is read as milliseconds since the epoch, so a
     * stored 0 becomes the epoch instant.
     */
    DateRange(PropertyBag bag) {
        this.startDate = new Date(bag.getLong("start"));
        this.endDate = new Date(bag.getLong("end"));
    }

    /**
     * Both dates are dereferenced here, so a range built with a null date cannot be written to a
     * bag.
     */
    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putLong("start", this.startDate.getTime());
        bag.putLong("end", this.endDate.getTime());
        return bag;
    }

    /**
     * Null dates contribute 0, matching equals, which treats two nulls as equal; with both dates
     * null the result is 31 * (31 * 1 + 0) + 0 = 961.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.endDate == null) ? 0 : this.endDate.hashCode());
        result = prime * result + ((this.startDate == null) ? 0 : this.startDate.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DateRange other = (DateRange) obj;
        if (this.endDate == null) {
            if (other.endDate != null) {
                return false;
            }
        } else if (!this.endDate.equals(other.endDate)) {
            return false;
        }
        if (this.startDate == null) {
            if (other.startDate != null) {
                return false;
            }
        } else if (!this.startDate.equals(other.startDate)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return this.startDate + " - " + this.endDate;
    }
}
