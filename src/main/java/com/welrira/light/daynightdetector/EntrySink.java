/*
 * Receives labelled light entries one at a time to train a model.
 */
package com.welrira.light.daynightdetector;

import com.welrira.light.daynightdetector.data.LightDataEntry;

public interface EntrySink {

    void accept(LightDataEntry entry);
}
