/*
 * Holds one graph value (name, description, normalized float and a message for when there is no
 * value) copied from a protocol GraphValue so it can cross a Parcel. The fields are written and
 * read in the same fixed order: name, description, normalizedValue, noValueMessage. Reordering
 * either side would shift every later field on read. fromProtocolArray maps a whole protocol array
 * element by element.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.GraphValue;

public class StatsGraphDataParcelable implements Parcelable {
    final String name;
    final String description;
    final float normalizedValue;
    final String noValueMessage;

    /**
     * A null name is rejected here. Since writeToParcel copies that name, objects restored from a
     * parcel written by this class also carry a non-null name.
     */
    private StatsGraphDataParcelable(String name, String description, float normalizedValue, String noValueMessage) {
        if (name == null) throw new NullPointerException();

        this.name = name;
        this.description = description;
        this.normalizedValue = normalizedValue;
        this.noValueMessage = noValueMessage;
    }

    private StatsGraphDataParcelable(Parcel in) {
        name = in.readString();
        description = in.readString();
        normalizedValue = in.readFloat();
        noValueMessage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeFloat(normalizedValue);
        dest.writeString(noValueMessage);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StatsGraphDataParcelable)) return false;

        StatsGraphDataParcelable that = (StatsGraphDataParcelable) o;

        // Float.compare counts NaN as equal to NaN and counts -0.0f as different from +0.0f. Plain
        // == would do the opposite in both cases.
        if (Float.compare(that.normalizedValue, normalizedValue) != 0) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (noValueMessage != null ? !noValueMessage.equals(that.noValueMessage) : that.noValueMessage != null)
            return false;
        return !(description != null ? !description.equals(that.description) : that.description != null);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        // -0.0f != +0.0f is false, so both zeros hash to 0. That is allowed even though equals
        // tells them apart, because unequal objects may share a hash.
        result = 31 * result + (normalizedValue != +0.0f ? Float.floatToIntBits(normalizedValue) : 0);
        result = 31 * result + (noValueMessage != null ? noValueMessage.hashCode() : 0);
        return result;
    }

    public static final Creator<StatsGraphDataParcelable> CREATOR = new Creator<StatsGraphDataParcelable>() {
        @Override
        public StatsGraphDataParcelable createFromParcel(Parcel source) {
            return new StatsGraphDataParcelable(source);
        }

        @Override
        public StatsGraphDataParcelable[] newArray(int size) {
            return new StatsGraphDataParcelable[size];
        }
    };

    /**
     * A null protocol value gives null instead of throwing. fromProtocolArray keeps such nulls at
     * their index, returns null for a null array and returns an empty array for an empty one.
     */
    public static StatsGraphDataParcelable fromProtocol(GraphValue value) {
        return value != null ? new StatsGraphDataParcelable(
                value.name,
                value.description,
                value.normalizedValue,
                value.noValueMessage) : null;
    }

    static StatsGraphDataParcelable[] fromProtocolArray(GraphValue[] array) {
        if (array == null) return null;

        StatsGraphDataParcelable[] result = new StatsGraphDataParcelable[array.length];

        for (int i = 0; i < result.length; i++) {
            result[i] = fromProtocol(array[i]);
        }

        return result;
    }

    @Override
    public String toString() {
        return "StatsGraphDataParcelable {" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", normalizedValue=" + normalizedValue +
                ", noValueMessage='" + noValueMessage + '\'' +
                '}';
    }
}
