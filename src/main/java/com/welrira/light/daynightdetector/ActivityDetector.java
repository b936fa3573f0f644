/*
 * Labels light samples as day or night and feeds them to a NormalPredictor it builds around
 * itself, acting as that predictor's DayNightSource. Activity callbacks gate sampling, so feed
 * reaches recordSample only after a moving activity. A sample is then stored only while forcedDay
 * is set, labelled with its value. isDay reports forcedDay when set, else the constructor default.
 */
package com.welrira.light.daynightdetector;

import com.google.android.gms.location.DetectedActivity;
import com.welrira.light.daynightdetector.activity.DetectedActivityListener;
import com.welrira.light.daynightdetector.data.LightDataEntry;
import com.welrira.light.daynightdetector.model.NormalPredictor;
import com.welrira.light.daynightdetector.model.PredictionModels;
import com.welrira.light.daynightdetector.model.PredictionModelsListener;
import com.welrira.light.daynightdetector.prediction.Predictor;

import org.jetbrains.annotations.NotNull;

public final class ActivityDetector extends BaseDayNightDetector implements DetectedActivityListener, DayNightSource {

    private final boolean defaultDay;
    private final DayNightLogger logger;
    /**
     * Null means no label is known; recordSample then drops every sample and isDay falls back to
     * defaultDay.
     */
    public Boolean forcedDay;
    /**
     * Volatile so a write from the activity callback is seen by whichever thread calls feed;
     * starting true lets sampling run before any activity arrives.
     */
    private volatile boolean sampleAllowed = true;

    public ActivityDetector(boolean defaultDay, DayNightLogger logger) {
        this.defaultDay = defaultDay;
        this.logger = logger;
    }

    /**
     * Runs from the base class field initializer, before this constructor assigns defaultDay and
     * logger, so it must only hand over the reference.
     */
    @Override
    final protected Predictor createPredictor() {
        return new NormalPredictor(this);
    }

    //region DayNightSource

    @Override
    final public boolean isDay() {
        return resolveDay();
    }

    @Override
    final public DayNightLogger getLogger() {
        return logger;
    }

    //endregion

    //region DetectedActivityListener

    @Override
    final public void onActivityDetected(@NotNull DetectedActivity mostProbable) {
        switch (mostProbable.getType()) {
            case DetectedActivity.IN_VEHICLE:
            case DetectedActivity.ON_BICYCLE:
            case DetectedActivity.ON_FOOT:
            case DetectedActivity.WALKING:
            case DetectedActivity.RUNNING:
                sampleAllowed = true;
                break;
            case DetectedActivity.STILL:
            case DetectedActivity.TILTING:
            case DetectedActivity.UNKNOWN:
            default:
                sampleAllowed = false;
        }
    }

    //endregion

    @Override
    final protected boolean isSamplingEnabled() {
        return super.isSamplingEnabled() && sampleAllowed;
    }

    @Override
    final protected void recordSample(long timestamp, float value) {
        if (forcedDay != null) {
            int code = (resolveDay() ? LightDataEntry.DayTime.DAY : LightDataEntry.DayTime.NIGHT).code;
            addEntry(timestamp, value, code);
        }
    }

    private boolean resolveDay() {
        return (forcedDay != null) ? forcedDay : defaultDay;
    }

    /**
     * The cast holds because createPredictor returns a NormalPredictor, which notifies its own
     * listener when models change.
     */
    @Override
    final public void attach(PredictionModelsListener listener, PredictionModels models) {
        super.attach(listener, models);
        ((NormalPredictor) predictor).listener = listener;
    }
}
