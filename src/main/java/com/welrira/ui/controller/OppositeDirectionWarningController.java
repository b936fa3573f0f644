/*
 * Shows a two-button opposite-direction warning in the map buttons container, with a countdown
 * that ticks once per second. When the count reaches zero, the details close and the button
 * actions are notified. The main button reports the warning with its flag set. The secondary
 * button only detaches.
 */
package com.welrira.ui.controller;

import android.text.format.DateUtils;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.view.MapButtonsContainer;

import java.util.HashMap;
import java.util.Map;

public final class OppositeDirectionWarningController extends MapButtonsController {

    public OppositeDirectionWarningController(MapButtonsContainer container, View circleButton, RouteCallbacks routeCallbacks) {
        super(container, circleButton, routeCallbacks);
    }

    @Override
    public void setVisible(boolean animate) {
        container.showDetails(getButtons(), icon, animate);

        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs once right away, so the first decrement happens as the panel shows. Later
                // ticks repost this same runnable one second apart until the count falls to zero
                // or below.
                if (container.decrementTimeToSend() <= 0) {
                    container.dismissDetails();
                    notifyButtonActions();
                } else {
                    handler.postDelayed(pendingRunnable, DateUtils.SECOND_IN_MILLIS);
                }
            }
        };
        pendingRunnable.run();
    }

    @Override
    protected Map<Integer, MapButton> getButtons() {
        Map<Integer, MapButton> buttons = new HashMap<Integer, MapButton>();

        buttons.put(R.id.warning_main_option, createButton(R.drawable.other_side, R.string.warning_opposite_direction, new Runnable() {
            @Override
            public void run() {
                info.flag = true;
                callbacks.onItem(info);
                detach();
            }
        }));

        buttons.put(R.id.warning_secondary_option, createButton(new Runnable() {
            @Override
            public void run() {
                detach();
            }
        }));
        return buttons;
    }

    @Override
    protected MapButton createButton(Runnable... btnActions) {
        // The secondary button always uses the deny icon and cancel label and keeps only the first
        // action; any further actions are ignored.
        return new MapButton(R.id.warning_secondary_icon, R.id.warning_secondary_label, R.drawable.warning_deny, R.string.warning_cancel, btnActions[0]);
    }

    @Override
    protected MapButton createButton(int mainButtonIconResourceId, int labelResourceId, Runnable... btnActions) {
        // The main button also keeps only the first action passed.
        return new MapButton(R.id.warning_main_icon, R.id.warning_main_label, mainButtonIconResourceId, labelResourceId, btnActions[0]);
    }

    @Override
    public boolean canShow() {
        return true;
    }
}
