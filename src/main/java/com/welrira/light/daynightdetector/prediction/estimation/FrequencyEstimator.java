/*
 * Estimates the probability of a double value as its share of all added samples, keeping one count
 * per distinct value in a map.
 */
package com.welrira.light.daynightdetector.prediction.estimation;

import java.util.HashMap;
import java.util.Map;

public final class FrequencyEstimator extends Estimator {

    private Map<Double, Double> counts = new HashMap<>();
    private double total;
    private boolean defaultValue;

    @Override
    public final void add(double item) {
        // When defaultValue is set, a value's first add starts from 1, so its stored count becomes
        // 2 while total grows by only 1.
        double d = counts.containsKey(item) ? counts.get(item) : (defaultValue ? 1 : 0);
        counts.put(item, d + 1);
        total++;
    }

    @Override
    public final double probability(double item) {
        double val = 0;
        // With no samples total is zero and 0 is returned instead of dividing by zero.
        if (!isEmpty()) {
            if (!isEmpty()) {
                if (!counts.containsKey(item)) {
                    if (defaultValue) {
                        val = 1;
                    } else {
                        val = 0;
                    }
                } else {
                    val = counts.get(item);
                }
            }
            // Example: after adding 3.0, 3.0 and 5.0, probability(3.0) is 2/3, and an unseen value
            // gives 0 unless defaultValue is set.
            val /= total;
        }
        return val;
    }

    private boolean isEmpty() {
        return Double.compare(total, 0.0) == 0;
    }

}
