/*
 * Keeps a snapshot of a ProfileResponse for parcelling: total points as pageId, user level as
 * title, sections as entries, the share post as summary, and the timestamp. Each EntryGroup and
 * the summary go through DataChunkParcelable. The Parcel constructor must read in exactly the
 * order writeToParcel writes: pageId, title, entry count, each entry, summary, date.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.model.storage.BagHolder;
import com.welrira.net.protocol.errors.ProfileResponse;
import com.welrira.net.protocol.objects.EntryGroup;
import com.welrira.net.protocol.objects.ShareContent;
import com.welrira.utils.DataChunkParcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class StatsPage implements Parcelable {
    final Date date;
    final long pageId;
    final ShareContent summary;
    private final String title;
    final List<EntryGroup> entries;

    public StatsPage(ProfileResponse model) {
        pageId = model.getTotalPoints();
        title = model.getUserLevel();
        entries = Arrays.asList(model.getSections());
        summary = model.getFacebookPost();
        date = model.getTimestamp();
    }

    protected StatsPage(Parcel in) {
        pageId = in.readLong();
        title = in.readString();

        // The count written first tells the loop how many entry chunks follow before the summary.
        int size = in.readInt();

        List<EntryGroup> entryList = new ArrayList<EntryGroup>(size);

        for (int i = 0; i < size; i++) {
            // Mirrors writeParcelable in writeToParcel. A null holder becomes a null entry, so the
            // list keeps its length.
            BagHolder holder = DataChunkParcelable.readFromParcel(in);
            entryList.add(holder != null ? new EntryGroup(holder.getBag()) : null);
        }

        entries = entryList;
        summary = ShareContent.fromStorage(DataChunkParcelable.readFromParcel(in));

        // The date travels as a boxed Long through writeValue, so a missing date comes back as
        // null and not as epoch 0.
        Long millis = (Long) in.readValue(null);
        date = millis != null ? new Date(millis) : null;
    }

    public static final Creator<StatsPage> CREATOR = new Creator<StatsPage>() {
        @Override
        public StatsPage createFromParcel(Parcel in) {
            return new StatsPage(in);
        }

        @Override
        public StatsPage[] newArray(int size) {
            return new StatsPage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pageId);
        dest.writeString(title);

        // entries must be non-null, since its size is written unchecked.
        dest.writeInt(entries.size());

        for (EntryGroup entrygroup : entries) {
            dest.writeParcelable(DataChunkParcelable.fromBuilder(entrygroup), flags);
        }

        dest.writeParcelable(DataChunkParcelable.fromBuilder(summary), flags);

        dest.writeValue(date != null ? date.getTime() : null);
    }
}
