/*
 * Keeps the device's recorded LocationInfo samples in memory in a LimitedList constructed with
 * 10800, loading them from and saving them to a file store through async tasks. Samples are
 * accepted only after a load has finished and while EnabledCheck allows it. markAndExport hands
 * the current list out once and records its size as offset. trimToOffset then drops that exported
 * prefix, and resetOffset allows the next export. revision, set by reload, decides whether flush
 * may save.
 */
package com.welrira.services.location;

import android.content.Context;
import android.os.SystemClock;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.logging.DebugLog;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.LocationList;
import com.welrira.prefs.CryptoFactory;
import com.welrira.services.async.CacheStorage;
import com.welrira.utils.LimitedList;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class LocationCache implements LocationListLoadTask.LocationListCallback {

    private final List<LocationInfo> locations = new LimitedList<>(10800);
    private final CacheStorage storage;
    private final EnabledCheck enabledCheck;
    private long lastRecordTime;
    private volatile Integer revision;
    private volatile boolean loaded;
    private CryptoFactory preferences;

    private volatile Integer offset = null;

    LocationCache(EnabledCheck enabledCheck, CryptoFactory preferences, Context context) {
        this.enabledCheck = enabledCheck;
        this.preferences = preferences;
        this.storage = new LocationFileStore(context);
    }

    /**
     * Saves when no revision is set or revision <= revisionToKeep: with revision 5, a
     * revisionToKeep of 4 skips the save and 5 saves. Clearing loaded makes new samples be ignored
     * until the next load completes.
     */
    final synchronized void flush(Context context, Integer revisionToKeep) {
        if (this.revision == null || this.revision <= revisionToKeep) {
            this.loaded = false;
            new LocationInfoSaveTask(context, preferences, storage).execute(locations.toArray(new LocationInfo[ locations.size() ]));
        }
    }

    public final synchronized void load(Context context) {
        new LocationListLoadTask(context, preferences, this, storage).execute(new Void[0]);
    }

    /**
     * revision is set before loading so that later flush calls compare against it.
     */
    final synchronized void reload(Context context, int revision) {
        this.revision = revision;
        load(context);
    }

    @Override
    public final void onLocationsLoaded(List<LocationInfo> locations) {

        // A load result that arrives after loading has finished is dropped, so it cannot overwrite
        // samples recorded since then. This check and the replacement run without the cache's
        // lock.
        if (this.loaded)
            return;

        this.locations.clear();
        this.locations.addAll(locations);

        loaded = true;
    }

    public final synchronized void recordLocation(LocationSnapshot location) {
        addSample(location);
    }

    final synchronized void recordNow(LocationSnapshot location) {
        addSample(location);
    }

    /**
     * lastRecordTime starts at 0, so the first call records only once elapsed realtime passes 30
     * s.
     */
    final synchronized void recordIfStale(LocationSnapshot location) {
        final long HALF_MINUTE_MILLIS = TimeUnit.SECONDS.toMillis(30);

        if ((SystemClock.elapsedRealtime() - lastRecordTime) > HALF_MINUTE_MILLIS) {
            addSample(location);
        }
    }

    private void addSample(LocationSnapshot fix) {

        final boolean isLoggingEnabled = enabledCheck.isEnabled();

        // Disabled logging or an unfinished load drops the sample without touching lastRecordTime.
        if (!isLoggingEnabled || !loaded) {

            DebugLog.isEnabled();
            return;
        }

        FixedPointLocation position = new FixedPointLocation(
                fix.location.getLatitude(),
                fix.location.getLongitude()
        );

        float metersPerSecond = fix.location.getSpeed();
        Float velocity = metersPerSecond;

        Float orientation = fix.getBearing();
        Float accuracy = fix.getAccuracy();

        Date samplerEventTime = new Date(fix.location.getTime());
        Date providerManagmenetTime = new Date(System.currentTimeMillis());
        Date preciseMeasTime = samplerEventTime;

        LocationInfo.Provider provider = LocationInfoFactory.resolveProvider(fix);
        // The horizontal error is derived from the raw accuracy and the resolved provider, and
        // both values are stored.
        Float positionHorizontalError = LocationInfo.applyProvider(accuracy, provider);

        locations.add(new LocationInfo(position, velocity, orientation, positionHorizontalError, samplerEventTime, accuracy, providerManagmenetTime, preciseMeasTime, provider));
        // Uses the same elapsedRealtime clock that recordIfStale compares against.
        lastRecordTime = SystemClock.elapsedRealtime();
    }

    final synchronized void trimToOffset() {

        LocationInfo[] snapshot = toArray();
        Integer currentOffset = offset;

        // Example: with an offset of 4 and 6 records, indices 4 and 5 remain, which are the
        // samples added after the export. offset stays set until resetOffset is called.
        if (currentOffset != null) {
            locations.clear();
            int remainder = snapshot.length - currentOffset;
            LocationInfo[] tail = new LocationInfo[ remainder ];
            System.arraycopy(snapshot, currentOffset, tail, 0, remainder);
            locations.addAll(Arrays.asList(tail));
        }
    }

    final synchronized void resetOffset() {
        offset = null;
    }

    public final synchronized LocationList markAndExport() {

        Integer boundary = offset;

        // While an export is pending, an empty list is returned, so the same records are not
        // handed out twice.
        if (boundary != null) {
            return new LocationList(new LocationInfo[0]);
        }

        offset = locations.size();
        LocationInfo[] snapshot = toArray();

        return new LocationList(snapshot);
    }

    private LocationInfo[] toArray() {
        return locations.toArray(new LocationInfo[ locations.size() ]);
    }

    final synchronized void addInfo(LocationInfo info) {

        // Ignores null, for example when LocationTracker found no cached fix, and ignores anything
        // arriving before the load completes.
        if (info != null && loaded) {
            locations.add(info);
        }
    }

    /**
     * A copy of the list that leaves offset untouched.
     */
    final synchronized LocationList snapshot() {
        LocationInfo[] snapshot = toArray();
        return new LocationList(snapshot);
    }

    public interface EnabledCheck {

        boolean isEnabled();
    }
}
