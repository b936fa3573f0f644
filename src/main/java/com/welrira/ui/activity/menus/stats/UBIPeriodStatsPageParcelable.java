/*
 * Holds one period of ranking stats: times, an overall graph value, a graph set, a score, a
 * rewards table and conditions, converted from a protocol RankingEntry. The four boxed fields can
 * be null. Each is written as a flag byte, 0x01 or 0x00, followed by its value only when the flag
 * is 0x01. The nested parcelables rely on writeParcelable's own null handling. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them. Inserting or moving a
 * field on one side only would make every later read take the wrong bytes.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.RankingEntry;

public class UBIPeriodStatsPageParcelable implements Parcelable {
    final StatsGraphDataParcelable summary;
    final StatsGraphsParcelable graphs;
    final RewardsTableParcelable rewards;
    final UBIConditionsParcelable conditions;
    final Float score;
    final Long startTime;
    final Long endTime;
    final Long elapsedTime;

    /**
     * Parameter order differs from field order. fromProtocol passes its arguments by position, so
     * changing this signature means rechecking that call.
     */
    private UBIPeriodStatsPageParcelable(Long startTime, StatsGraphDataParcelable overallEntry,
                                         StatsGraphsParcelable graphs, Long endTime, Long elapsedTime,
                                         Float score, RewardsTableParcelable rewards, UBIConditionsParcelable conditions) {
        this.startTime = startTime;
        this.summary = overallEntry;
        this.graphs = graphs;
        this.endTime = endTime;
        this.elapsedTime = elapsedTime;
        this.score = score;
        this.rewards = rewards;
        this.conditions = conditions;
    }

    protected UBIPeriodStatsPageParcelable(Parcel in) {
        // If startTime was null, only the 0x00 byte was written. The next read then goes straight
        // to summary, with no long to skip.
        startTime = readFlag(in) ? in.readLong() : null;
        summary = in.readParcelable(StatsGraphDataParcelable.class.getClassLoader());
        graphs = in.readParcelable(StatsGraphsParcelable.class.getClassLoader());
        endTime = readFlag(in) ? in.readLong() : null;
        elapsedTime = readFlag(in) ? in.readLong() : null;
        score = readFlag(in) ? in.readFloat() : null;
        rewards = in.readParcelable(RewardsTableParcelable.class.getClassLoader());
        conditions = in.readParcelable(UBIConditionsParcelable.class.getClassLoader());
    }

    /**
     * Only 0x01 means present. Any other byte, including 0x00, is taken as absent.
     */
    private static boolean readFlag(Parcel in) {
        return in.readByte() == 0x01;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UBIPeriodStatsPageParcelable that = (UBIPeriodStatsPageParcelable) o;

        if (startTime != null ? !startTime.equals(that.startTime) : that.startTime != null)
            return false;
        //noinspection SimplifiableIfStatement
        if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
        if (graphs != null ? !graphs.equals(that.graphs) : that.graphs != null) return false;
        if (endTime != null ? !endTime.equals(that.endTime) : that.endTime != null) return false;
        if (elapsedTime != null ? !elapsedTime.equals(that.elapsedTime) : that.elapsedTime != null)
            return false;
        if (rewards != null ? !rewards.equals(that.rewards) : that.rewards != null) return false;
        if (conditions != null ? !conditions.equals(that.conditions) : that.conditions != null)
            return false;
        // Float.equals compares bit patterns, so a NaN score equals another NaN score.
        return !(score != null ? !score.equals(that.score) : that.score != null);

    }

    @Override
    public int hashCode() {
        // startTime may be null here, like the other fields.
        int result = startTime != null ? startTime.hashCode() : 0;
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (graphs != null ? graphs.hashCode() : 0);
        result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
        result = 31 * result + (elapsedTime != null ? elapsedTime.hashCode() : 0);
        result = 31 * result + (score != null ? score.hashCode() : 0);
        result = 31 * result + (rewards != null ? rewards.hashCode() : 0);
        result = 31 * result + (conditions != null ? conditions.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag byte has to come first so the reader can tell whether a long follows.
        dest.writeByte((byte) (startTime != null ? 0x01 : 0x00));

        if (startTime != null) {
            dest.writeLong(startTime);
        }

        dest.writeParcelable(summary, flags);
        dest.writeParcelable(graphs, flags);

        dest.writeByte((byte) (endTime != null ? 0x01 : 0x00));

        if (endTime != null) {
            dest.writeLong(endTime);
        }

        dest.writeByte((byte) (elapsedTime != null ? 0x01 : 0x00));

        if (elapsedTime != null) {
            dest.writeLong(elapsedTime);
        }

        dest.writeByte((byte) (score != null ? 0x01 : 0x00));

        if (score != null) {
            dest.writeFloat(score);
        }

        // rewards and conditions may be null; writeParcelable writes a null marker for them, which
        // readParcelable turns back into null.
        dest.writeParcelable(rewards, flags);
        dest.writeParcelable(conditions, flags);
    }

    /**
     * A null entry gives null. Otherwise entry.graphs must be non-null, because
     * StatsGraphsParcelable.fromProtocol reads its items directly. Mapping: date to startTime,
     * currentDistance to endTime, totalDistance to elapsedTime, rankValue to score.
     */
    public static UBIPeriodStatsPageParcelable fromProtocol(RankingEntry entry) {
        return entry != null ? new UBIPeriodStatsPageParcelable(
                entry.date,
                StatsGraphDataParcelable.fromProtocol(entry.score),
                StatsGraphsParcelable.fromProtocol(entry.graphs),
                entry.currentDistance,
                entry.totalDistance,
                entry.rankValue,
                RewardsTableParcelable.fromProtocol(entry.rewards),
                UBIConditionsParcelable.fromProtocol(entry.conditions)
        ) : null;
    }

    public static final Creator<UBIPeriodStatsPageParcelable> CREATOR = new Creator<UBIPeriodStatsPageParcelable>() {
        @Override
        public UBIPeriodStatsPageParcelable createFromParcel(Parcel source) {
            return new UBIPeriodStatsPageParcelable(source);
        }

        @Override
        public UBIPeriodStatsPageParcelable[] newArray(int size) {
            return new UBIPeriodStatsPageParcelable[size];
        }
    };
}
