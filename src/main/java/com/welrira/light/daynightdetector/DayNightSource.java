/*
 * Supplies the current day-or-night state and the logger used while predicting.
 */
package com.welrira.light.daynightdetector;

public interface DayNightSource {

    boolean isDay();

    DayNightLogger getLogger();
}
