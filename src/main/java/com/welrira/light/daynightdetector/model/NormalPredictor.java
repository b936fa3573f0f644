/*
 * Keeps running statistics of day and night light levels in two StatEstimators indexed by day-time
 * code. It calls a reading day only when it is above night mean plus deviation and the source also
 * reports day. update must run before accept, predict, isReady, describe or reset, since each of
 * them indexes the models array. Accepted entries update the estimators and push a snapshot to the
 * listener, and the DayNightSource supplies the current day state and the logger.
 */
package com.welrira.light.daynightdetector.model;

import com.welrira.light.daynightdetector.DayNightLogger;
import com.welrira.light.daynightdetector.DayNightSource;
import com.welrira.light.daynightdetector.EntrySink;
import com.welrira.light.daynightdetector.data.LightDataEntry;
import com.welrira.light.daynightdetector.prediction.Predictor;
import com.welrira.light.daynightdetector.prediction.estimation.StatEstimator;

final public class NormalPredictor implements EntrySink, Predictor {

    private static final String LOG_TAG = NormalPredictor.class.getSimpleName();
    /**
     * Set by ActivityDetector.attach; while null, no notifications are sent.
     */
    public PredictionModelsListener listener;
    private StatEstimator models[];
    private DayNightSource source;

    public NormalPredictor(DayNightSource source) {
        this.source = source;
    }

    public final void accept(LightDataEntry entry) {

        int code = entry.type;
        float value = entry.lightLevel;
        boolean discard = false;

        // At night, readings above 1.8×(night mean + deviation) are dropped as outliers, e.g. mean
        // 10 and deviation 5 give a cutoff of 27. Otherwise day readings below night mean + deviation
        // are dropped. The else branch also runs before the models are ready, and it needs update
        // to have been called first.
        if (isReady() && source != null && !source.isDay()) {
            // Only values strictly above the cutoff are dropped; a value equal to it is kept.
            if (Float.compare(value, (float) (1.8 * (models[LightDataEntry.DayTime.NIGHT.code].mean + models[LightDataEntry.DayTime.NIGHT.code].stdDev()))) > 0) {
                discard = true;
            }
        } else {
            if (code == LightDataEntry.DayTime.DAY.code && Float.compare(value, (float) (models[LightDataEntry.DayTime.NIGHT.code].mean + models[LightDataEntry.DayTime.NIGHT.code].stdDev())) < 0) {
                discard = true;
            }
        }

        // UNKNONW entries and discarded ones change nothing and notify no one.
        if (code != LightDataEntry.DayTime.UNKNONW.code && !discard) {
            // Adds the value entry.confidence times, each time with weight entry.confidence, so its total
            // weight is count squared.
            for (int n = 0; n < entry.confidence; ++n) {
                models[code].add(entry.lightLevel, entry.confidence);
            }
            if(listener != null) {
                listener.onModelsChanged(snapshot());
            }
        }
    }

    public final void update(PredictionModels models) {
        // Either branch replaces both estimators, dropping whatever accept had added.
        if (models == null) {
            this.models = new StatEstimator[2];
            for (int i = 0; i < 2; ++i) {
                this.models[i] = new StatEstimator();
            }
        } else {
            this.models = new StatEstimator[2];
            this.models[LightDataEntry.DayTime.DAY.code] = new StatEstimator(models.getDayModel());
            this.models[LightDataEntry.DayTime.NIGHT.code] = new StatEstimator(models.getNightModel());
        }
    }

    public final PredictionResult predict(float value) {
        DayNightLogger logger = source.getLogger();
        StatEstimator day = models[LightDataEntry.DayTime.DAY.code];
        StatEstimator night = models[LightDataEntry.DayTime.NIGHT.code];
        PredictionResult result;
        // update fills both slots, so UNDEFINED comes back only when a slot is null.
        if (day != null && night != null) {

            // The day mean and deviation are only logged; the decision uses the night statistics
            // alone.
            final double mDay = day.mean;
            final double vDay = day.stdDev();
            final double mNight = night.mean;
            final double vNight = night.stdDev();

            LightDataEntry.DayTime answer;
            // A value at or below the night cutoff is night, e.g. mean 10 and deviation 5 make 15
            // night and 15.5 day.
            if (Double.compare(value, mNight + vNight) <= 0) {
                answer = LightDataEntry.DayTime.NIGHT;
            } else {
                answer = LightDataEntry.DayTime.DAY;
            }

            if (answer == LightDataEntry.DayTime.DAY) {
                result = Predictor.PredictionResult.DAY;
            } else {
                result = Predictor.PredictionResult.NIGHT;
            }
            if (source != null) {
                switch (result) {
                    case DAY:
                        logger.log(LOG_TAG, "Day with value %f and avg value %f +/- %f against %f +/- %f", value, mDay, vDay, mNight, vNight);
                        // A light-based day is overridden to night whenever the source reports
                        // night, so this path never answers day at night.
                        if(!source.isDay()) {
                            logger.log(LOG_TAG, "Day during night not above value %f and avg value %f +/- %f against %f +/- %f", value, mDay, vDay, mNight, vNight);
                            result = Predictor.PredictionResult.NIGHT;
                        }
                        break;
                    case NIGHT:
                        logger.log(LOG_TAG, "Night with value %f and avg value %f +/- %f against %f +/- %f", value, mNight, vNight, mDay, vDay);
                        break;
                    default:
                        if(source.isDay()) {
                            result = PredictionResult.DAY;
                        } else {
                            result = PredictionResult.NIGHT;
                        }
                        break;
                }
            }
        } else {
            result = PredictionResult.UNDEFINED;
        }
        return result;
    }

    /**
     * Converts both estimators to their wire form for the listener.
     */
    private PredictionModels snapshot() {
        return new PredictionModels(models[LightDataEntry.DayTime.DAY.code].toWire(),
                models[LightDataEntry.DayTime.NIGHT.code].toWire());
    }

    @Override
    public final boolean isReady() {
        long nbDay = models[LightDataEntry.DayTime.DAY.code].size;
        long nbNight = models[LightDataEntry.DayTime.NIGHT.code].size;

        // Both thresholds are strict, so sizes of 201 day and 501 night are the smallest that
        // pass.
        return nbDay > 200 && nbNight > 500;
    }

    @Override
    public final void reset() {
        // Clears nothing; it only republishes the current models.
        if (listener != null) {
            listener.onModelsChanged(snapshot());
        }
    }

    @Override
    public final String describe() {
        // This two-line layout is what BaseDayNightDetector.loadFromFile parses for .txt files.
        return String.format("day:%s\nnight:%s", models[LightDataEntry.DayTime.DAY.code].describe(),
                models[LightDataEntry.DayTime.NIGHT.code].describe());
    }
}
