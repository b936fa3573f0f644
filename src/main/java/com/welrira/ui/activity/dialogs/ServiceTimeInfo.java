/*
 * Mutable holder with public fields and no validation; being Serializable lets it travel in a
 * Bundle or an Intent extra.
 */
package com.welrira.ui.activity.dialogs;

import java.io.Serializable;
import java.util.Date;

/**
 * A waypoint's stop: how many minutes the stop lasts and the time window it must fit in. The window
 * ends are null when none is set.
 */
public final class ServiceTimeInfo implements Serializable {

    public int minutes;

    public Date start;

    public Date stop;

    public ServiceTimeInfo(int minutes, Date start, Date stop) {
        this.minutes = minutes;
        this.start = start;
        this.stop = stop;
    }
}
