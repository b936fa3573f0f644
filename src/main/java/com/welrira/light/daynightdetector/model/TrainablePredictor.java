package com.welrira.light.daynightdetector.model;

import com.welrira.light.daynightdetector.EntrySink;
import com.welrira.light.daynightdetector.data.LightDataEntry;

public final class TrainablePredictor extends BasePredictor implements EntrySink {

    @Override
    public final void accept(LightDataEntry entry) {
        // Samples are ignored until update has created the estimators.
        if(densities != null && weights != null) {
            int code = entry.type;
            if (code != LightDataEntry.DayTime.UNKNONW.code) {
                // Each entry counts with weight entry.confidence; for example, a count of 3 adds the
                // value three times.
                for (int nb = 0; nb < entry.confidence; ++nb) {
                    densities[code].add(entry.lightLevel);
                    weights.add(code);
                }
            }
        }
    }
}
