/*
 * WorkListener that ignores every work state, used when no indicator view should react.
 */
package com.welrira.ui.controller;

import com.welrira.ui.glmap.WorkListener;
import com.welrira.ui.model.WorkIndicatorModel;

final class EmptyWorkStateListener implements WorkListener {

    @Override
    public void onWorkState(WorkIndicatorModel state) {
    }
}
