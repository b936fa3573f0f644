package com.welrira.j.contracts;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.KeyFilter;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.compact.TileLayer;
import com.welrira.jobs.CancelableJob;
import com.welrira.services.map.MapSegmentListener;
import com.welrira.services.map.MapWorker;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.settings.SettingsStore.SettingsListener;
import com.welrira.ui.map.TileLoadListener;

/**
 * Controls map tile layers and also reacts to map segment events and settings changes.
 */
public interface MapController extends MapSegmentListener, SettingsListener<DefaultSettingsStore, RegistryKeys> {

    TileLayer getLayer(byte layerId);

    void reset();

    void setListener(TileLoadListener listener);

    /**
     * Loads map data for the given locations through the supplied worker, with count bounding how
     * many are taken.
     */
    void load(GeoLocation[] geoLocations, MapWorker mapWorker, int count);

    boolean apply(byte[] pointDataSource, Bounds bounds);

    /**
     * Returns a cancelable job so a refresh already under way can be stopped.
     */
    CancelableJob<Void> refresh();

    TileLayer getCurrentLayer();

    byte getType();

    void shutdown();

    void stop();

    KeyFilter getStatus();

    void release();
}
