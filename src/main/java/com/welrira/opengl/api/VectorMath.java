/*
 * Vector operations on double arrays; scale and add take a result array and return a double array.
 */
package com.welrira.opengl.api;

public interface VectorMath {
    double norm(double[] vector);
    double dot(double[] vector1, double[] vector2);
    double[] scale(double[] vector, double factor, double[] result);
    double[] add(double[] vector1, double[] vector2, double[] result);
}
