/*
 * Base type for estimators that take in double samples and score a value's probability.
 */
package com.welrira.light.daynightdetector.prediction.estimation;

public abstract class Estimator {

    public abstract void add(double item);

    public abstract double probability(double item);

}
