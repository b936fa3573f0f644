/*
 * Reacts to focus changes on one waypoint text field by updating the controller's focus
 * bookkeeping and then adjusting the field's hint, text and visible views. On gaining focus the
 * field becomes both the active and the last active field, and its index becomes the active index.
 * On losing focus only the active field is cleared, so lastActiveField survives for
 * focusNextEmptyField.
 */
package com.welrira.ui.controller;

import com.welrira.view.HintsTextView;

public final class FocusChangeListener implements HintsTextView.FocusNotifier {
    final WaypointFieldsController controller;
    final HintsTextView field;
    final int index;

    public FocusChangeListener(WaypointFieldsController controller, HintsTextView view, int id) {
        this.controller = controller;
        this.field = view;
        this.index = id;
    }

    @Override
    public final void onFocusChanged(boolean hasFocus) {
        if(hasFocus) {
            this.controller.activeField = this.field;
            this.controller.lastActiveField = this.field;
            this.controller.activeIndex = this.index;

        } else {
            this.controller.activeField = null;
        }

        // State is read after the bookkeeping. A field with no recorded views gives null and skips
        // the hint and text step, but the empty-hint fill and the visibility update below still
        // run.
        WaypointState state = this.controller.getWaypointState(this.field);
        if(state != null) {
            if(hasFocus) {
                switch(state) {
                    case VALIDATED:
                        // A validated field shows its waypoint's display name as the hint while it
                        // has focus.
                        this.field.setHint(this.controller.textProvider.getHintText(this.field));
                        break;
                    default:
                }
            } else {
                this.field.refreshText();
            }
        }

        this.controller.fillEmptyHint(this.field, this.index);
        this.controller.updateFieldVisibility(this.field, state);
    }
}
