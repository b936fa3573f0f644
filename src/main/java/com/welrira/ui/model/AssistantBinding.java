/*
 * Shows lane guidance from a SpeedModel. update copies the model's lanes into a list, then either
 * hides the assistant in the bottom panel or feeds the lanes, speed and validity flag to the view
 * and shows it. Each change of shown state goes through the owning binder's throttle before
 * reaching its controller.
 */
package com.welrira.ui.model;

import android.view.View;

import com.welrira.net.protocol.objects.Lane;
import com.welrira.net.protocol.objects.LaneGuidance;
import com.welrira.ui.components.AssistantView;
import com.welrira.view.MapBottomPanel;

import java.util.ArrayList;
import java.util.Collection;

final class AssistantBinding extends ModelBinder<SpeedModel>.Binding {

    final AssistantBinder binder;

    final MapBottomPanel panel;
    final AssistantView assistantView;

    AssistantBinding(final AssistantBinder binder, final MapBottomPanel panel, final AssistantView assistantView) {
        binder.super();
        this.binder = binder;
        this.panel = panel;
        this.assistantView = assistantView;
    }

    public final void update(final InfoModel model) {
        final SpeedModel speedModel = (SpeedModel)model;
        // A null speedData and an empty lanes array both leave this list empty, which hides the
        // assistant; three lanes, for example, give a three-element list and a visible view.
        final Collection<Lane> lanes = new ArrayList<Lane>();
        final LaneGuidance speedData = speedModel.speedData;

        if(speedData != null) {
            for(int i = 0; i < speedData.lanes.length; ++i) {
                lanes.add(speedData.lanes[i]);
            }
        }

        if (lanes.isEmpty()) {
            panel.setAssistantVisibility(View.GONE);
            setAssistantActive(false);
        } else {
            assistantView.setLanes(lanes);
            assistantView.setProgress(speedModel.speed);
            assistantView.setOnSegment(speedModel.valid);
            panel.setAssistantVisibility(View.VISIBLE);
            setAssistantActive(true);
        }
    }

    private void setAssistantActive(final boolean seen) {
        // The controller is called only when updateIfChanged returns true for the new state:
        // showing sets light mode 1, and hiding sets light flag 1.
        if (this.binder.throttle.updateIfChanged(seen)) {
            if (seen) {
                this.binder.controller.setLightMode(1);
            } else {
                this.binder.controller.setLightFlag(1);
            }
        }
    }
}
