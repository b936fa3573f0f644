/*
 * Contract for a day/night classifier that is fed prediction models through update, reports
 * whether it is ready, and maps one float reading to DAY, NIGHT or UNDEFINED.
 */
package com.welrira.light.daynightdetector.prediction;

import com.welrira.light.daynightdetector.model.PredictionModels;

public interface Predictor {

    boolean isReady();

    void reset();

    void update(PredictionModels models);

    PredictionResult predict(float value);

    String describe();

    enum PredictionResult {

        DAY(true), NIGHT(false), UNDEFINED(null);

        /**
         * Boolean form of the result, null for UNDEFINED.
         */
        public final Boolean value;

        PredictionResult(Boolean value) {
            this.value = value;
        }

    }

}
