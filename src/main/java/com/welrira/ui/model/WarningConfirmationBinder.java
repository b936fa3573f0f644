/*
 * Connects a confirmation panel in the map overlay to the current target of the RadarWarningModel.
 * Each update sets the panel's question from the warning type found in the session's remote
 * storage. It then shows or hides the panel to match whether the model has a target. A panel
 * action reports the user's answer to the route callbacks with the warning's type, nickname and
 * id, hides the panel and deactivates the model.
 */
package com.welrira.ui.model;

import android.os.Handler;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.services.core.CoreServices;
import com.welrira.ui.controller.RouteCallbacks;
import com.welrira.view.WarningConfirmationPanel;

public final class WarningConfirmationBinder extends OverlayBinder<RadarWarningModel> implements View.OnClickListener, WarningConfirmationPanel.ActionListener {
    public WarningConfirmationBinder(Handler uiHandler, BinderObserver observers, RadarWarningModel infoModel, RouteCallbacks confirmationController,
                    CoreServices sessionService) {
        super(uiHandler, observers, infoModel, R.id.map_overlay_container);
        this.confirmationController = confirmationController;
        this.sessionService = sessionService;
    }

    /**
     * Set by createBinder and used later by onAction, so actions rely on a binding having been
     * created.
     */
    WarningConfirmationPanel panel;

    final CoreServices sessionService;
    private final RouteCallbacks confirmationController;

    @Override
    public final void onClick(final View v) {
    }

    @Override
    public final ModelBinder<RadarWarningModel>.Binding createBinder(final View rootView) {
        this.panel = (WarningConfirmationPanel)rootView.findViewById(R.id.warning_confirmation_panel);
        if (this.panel == null) {
            return new EmptyBinding();
        } else {
            // The panel starts marked as not shown, so the first update with a target calls show.
            this.panel.shown = false;
            this.panel.setListener(this);
            return new Binding() {
                @Override
                public final void update(final InfoModel infoModel) {
                    final RadarWarningModel model = (RadarWarningModel)infoModel;
                    if (model.getTarget() != null) {
                        panel.setQuestion(sessionService.getRemoteData().storage.getWarnings().findById(getCurrentWarning().typeId).alertQuestion);
                    }
                    if (model.hasTarget() && !panel.isShown()) {
                        panel.show();
                    }
                    if (!model.hasTarget() && panel.isShown()) {
                        panel.hide();
                    }
                }

            };
        }
    }

    /**
     * Reads lastNickname from the current warning's attributes; onResult receives it together with
     * the numeric warning id.
     */
    private String getWarningId() {
        return getCurrentWarning().attributes.lastNickname;
    }

    final Warning getCurrentWarning() {
        return this.getModel().getTarget();
    }

    /**
     * Does nothing without a current target. DENIED reports FALSE and CONFIRMED reports TRUE; any
     * other action only deactivates the model.
     */
    @Override
    public final void onAction(final WarningConfirmationPanel.WarningAction action) {
        if (getCurrentWarning() != null) {
            switch (action) {
                case DENIED:
                    this.confirmationController.onResult(getCurrentWarning().typeId, Boolean.FALSE, getWarningId(), getCurrentWarning().id);
                    this.panel.hide();
                    break;
                case CONFIRMED:
                    this.confirmationController.onResult(getCurrentWarning().typeId, Boolean.TRUE, getWarningId(), getCurrentWarning().id);
                    this.panel.hide();
                    break;
                default:
                    break;
            }
            this.getModel().deactivate();
        }
    }

}
