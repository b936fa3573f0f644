/*
 * Callback for accepting the first fix and for points reported in view.
 */
package com.welrira.ar;

public interface AugmentedRealityViewListener {
    boolean onFirstFix(boolean hasFix);

    void onPointVisible(String title, String subtitle, double distance);
}
