/*
 * Classifies a light value as day or night by multiplying a class weight by a density at the
 * value, normalizing, and picking the larger. update only allocates two empty density slots,
 * isReady always returns false, and reset and describe do nothing.
 */
package com.welrira.light.daynightdetector.model;

import com.welrira.light.daynightdetector.prediction.Predictor;
import com.welrira.light.daynightdetector.prediction.estimation.Estimator;
import com.welrira.light.daynightdetector.prediction.estimation.FrequencyEstimator;

public class BasePredictor implements Predictor {

    Estimator[] densities;
    FrequencyEstimator weights;

    /**
     * Floor for each density, so a value outside one class's range cannot make that product
     * exactly zero.
     */
    private static final double MIN_PROBABILITY = 1e-30;

    @Override
    public final void update(PredictionModels models) {
        densities = new Estimator[2];
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final void reset() {

    }

    @Override
    public final String describe() {
        return "";
    }

    @Override
    public final Predictor.PredictionResult predict(float value) {

        double[] probabilities = new double[2];

        // When weights or densities is null both entries stay 0, none beats the starting maximum
        // below, and the answer is DAY.
        if(weights != null && densities != null) {

            for (int i = 0; i < 2; ++i) {
                probabilities[i] = weights.probability(i);
            }

            for (int i = 0; i < 2; ++i) {
                double p = densities[i].probability((long) value);
                p = Math.max(MIN_PROBABILITY, p);
                probabilities[i] *= p;
            }

            double probabilitySum = 0;
            for (double probability : probabilities) {
                probabilitySum += probability;
            }
            if (Double.isNaN(probabilitySum)) {
                throw new IllegalArgumentException("Can't normalize array. Sum is NaN.");
            } else if (probabilitySum == 0) {
                throw new IllegalArgumentException("Can't normalize array. Sum is zero.");
            } else {
                for (int i = 0; i < 2; ++i) {
                    probabilities[i] /= probabilitySum;
                }
            }
        }

        // Double.MIN_VALUE is the smallest positive double, and the strict comparison keeps the
        // lower index on ties, so ties go to DAY. For example, weights 0.3 and 0.7 with densities
        // 0.02 and 0.001 give 0.006 and 0.0007, normalized to about 0.896 and 0.104, so DAY.
        double probabilityMax = Double.MIN_VALUE;

        int index = 0;
        for (int j = 0; j < 2; ++j) {
            if (probabilities[j] > probabilityMax) {
                probabilityMax = probabilities[j];
                index = j;
            }
        }

        return index == 0 ? Predictor.PredictionResult.DAY : Predictor.PredictionResult.NIGHT;
    }
}
