package com.welrira.view;

import android.view.View;

interface VisibilityValues {
    /**
     * Visibility constants in the order VISIBLE, INVISIBLE, GONE, for looking up by index.
     */
    int[] VISIBILITIES = {View.VISIBLE, View.INVISIBLE, View.GONE};
}
