/*
 * Binds a SpeedModel to the assistant view inside the map overlay container. createBinder looks up
 * the assistant view and bottom panel in an inflated layout and hands them to an AssistantBinding.
 * On each update, that binding reads this binder's controller and throttle.
 */
package com.welrira.ui.model;

import android.os.Handler;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.ui.components.AssistantView;
import com.welrira.ui.controller.LightNavigatorListener;
import com.welrira.utils.ToggleIntervalTimer;
import com.welrira.view.MapBottomPanel;

public final class AssistantBinder extends OverlayBinder<SpeedModel> {

    final LightNavigatorListener controller;

    /**
     * Shared with every AssistantBinding created here; its updateIfChanged result decides whether
     * a change of shown state is passed on to the controller.
     */
    ToggleIntervalTimer throttle = new ToggleIntervalTimer(1000L);

    public AssistantBinder(final Handler handler, final BinderObserver observer, final SpeedModel model, final LightNavigatorListener controller) {
        super(handler, observer, model, R.id.map_overlay_container);
        this.controller = controller;
    }

    protected final ModelBinder<SpeedModel>.Binding createBinder(final View view) {
        final AssistantView assistantView = (AssistantView)view.findViewById(R.id.assist_view);
        final MapBottomPanel bottomPanel = (MapBottomPanel)view.findViewById(R.id.bottom_panel);

        // A layout without the assistant view gets an EmptyBinding. The bottom panel is not
        // checked, so a layout with the assistant view must also provide it.
        if (assistantView == null) {
            return new ModelBinder.EmptyBinding();
        } else {
            return new AssistantBinding(this, bottomPanel, assistantView);
        }
    }
}
