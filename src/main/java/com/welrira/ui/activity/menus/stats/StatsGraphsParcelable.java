/*
 * Groups graph values under a title, built from a protocol GraphSet whose description becomes the
 * title. The items are held in a list that is parcelled as a typed list after the title. Callers
 * read them through count() and getGraph().
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.GraphSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Encapsulates a titled set of graph data.
 *
 * @see GraphSet
 */

public class StatsGraphsParcelable implements Parcelable {
    private final List<StatsGraphDataParcelable> graphs;
    private final String title;

    private StatsGraphsParcelable(String title, StatsGraphDataParcelable[] graphs) {
        // Copies the array into a new ArrayList, so later writes to the caller's array do not
        // reach this object.
        this.graphs = new ArrayList<StatsGraphDataParcelable>(Arrays.asList(graphs));
        this.title = title;
    }

    protected StatsGraphsParcelable(Parcel in) {
        title = in.readString();

        // Reads back what writeToParcel wrote, title first, then the typed list.
        // createTypedArrayList restores a null slot written by writeTypedList as null.
        graphs = in.createTypedArrayList(StatsGraphDataParcelable.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(graphs);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StatsGraphsParcelable)) return false;

        StatsGraphsParcelable that = (StatsGraphsParcelable) o;

        // Two sets are equal when their titles match and their lists match element by element,
        // using StatsGraphDataParcelable.equals.
        return !(title != null ? !title.equals(that.title) : that.title != null) && !(graphs != null ? !graphs.equals(that.graphs) : that.graphs != null);
    }

    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (graphs != null ? graphs.hashCode() : 0);
        return result;
    }

    public static final Creator<StatsGraphsParcelable> CREATOR = new Creator<StatsGraphsParcelable>() {
        @Override
        public StatsGraphsParcelable createFromParcel(Parcel source) {
            return new StatsGraphsParcelable(source);
        }

        @Override
        public StatsGraphsParcelable[] newArray(int size) {
            return new StatsGraphsParcelable[size];
        }
    };

    /**
     * Both set and set.items must be non-null because they are dereferenced directly. A null entry
     * in items becomes a null graph.
     */
    public static StatsGraphsParcelable fromProtocol(GraphSet set) {
        StatsGraphDataParcelable[] graphs = new StatsGraphDataParcelable[set.items.length];

        for (int i = 0; i < graphs.length; i++) {
            graphs[i] = StatsGraphDataParcelable.fromProtocol(set.items[i]);
        }

        return new StatsGraphsParcelable(set.description, graphs);
    }

    public final int count() {
        return this.graphs.size();
    }

    /**
     * Valid indexes run from 0 to count() - 1; any other index makes the list throw.
     */
    public final StatsGraphDataParcelable getGraph(int index) {
        return this.graphs.get(index);
    }
}
