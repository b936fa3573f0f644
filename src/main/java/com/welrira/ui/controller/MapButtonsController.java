/*
 * Base for a controller that shows action buttons for one waypoint's details on a map button
 * container and forwards the chosen waypoint to route callbacks. It registers itself as a state
 * listener on the container at construction and on each attachTo, and unregisters in detach and
 * dismiss. Warning and detail-visibility events from the container cancel the runnable queued on
 * its handler. Subclasses supply the button map, visibility and button construction, while
 * MapButton cycles one button between a primary and an optional secondary runnable.
 */
package com.welrira.ui.controller;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.R;
import com.welrira.ui.model.WaypointInfo;
import com.welrira.view.MapButtonsContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MapButtonsController implements MapButtonsContainer.StateListener {

    protected Handler handler = new Handler();
    protected RouteCallbacks callbacks;
    public final List<ButtonAction> actions = new ArrayList<ButtonAction>();
    /**
     * The runnable last queued on the handler. cancelPendingCallbacks removes only posts of this
     * runnable, so other work on the same handler is left alone.
     */
    protected Runnable pendingRunnable;
    protected WaypointInfo info;

    protected MapButtonsContainer container;
    protected Drawable icon;
    public boolean active;

    /**
     * Reports the waypoint read from the details tag to the callbacks, then closes the details and
     * dismisses. dismiss closes the details a second time and also unregisters this listener.
     */
    protected final void performAction() {
        callbacks.onItem(info);

        container.dismissDetails();
        dismiss();
    }

    protected final void cancelPendingCallbacks() {
        if (this.pendingRunnable != null) this.handler.removeCallbacks(this.pendingRunnable);
    }

    public MapButtonsController(MapButtonsContainer container, View details, RouteCallbacks callbacks) {
        this.container = container;

        this.container.addStateListener(this);
        // The details view's tag must hold a WaypointInfo, or the cast throws.
        this.info = (WaypointInfo) details.getTag();
        this.callbacks = callbacks;

        // The icon is looked up under one id and then under the button image id. If neither view
        // exists, image stays null and reading its drawable throws.
        ImageView image = (ImageView) details.findViewById(R.id.icon);
        if (image == null) {
            image = (ImageView) details.findViewById(com.welrira.Orange.R.id.button_image);
        }

        this.icon = image.getDrawable();
    }

    /**
     * Unlike dismiss, detach leaves the details open and runs every ButtonAction in the list after
     * unregistering.
     */
    protected final void detach() {
        this.cancelPendingCallbacks();
        this.container.removeStateListener(this);

        this.notifyButtonActions();
    }

    protected final void notifyButtonActions() {
        for (ButtonAction action : actions)
            action.execute();
    }

    public void dismiss() {
        container.dismissDetails();
        cancelPendingCallbacks();
        container.removeStateListener(this);
    }

    @Override
    public void onTouchInteraction() {
        // A touch interaction reported by the container performs the action at once.
        performAction();
    }

    @Override
    public void onWarningsHidden() {

    }

    @Override
    public void onWarningsShown() {
        cancelPendingCallbacks();
    }

    @Override
    public final void onDetailsVisibility(boolean shown) {
        cancelPendingCallbacks();
    }

    public abstract boolean canShow();

    /**
     * Moves registration from the old container to the new one so that events do not arrive from
     * both. It then sets active back to false and runs the onAttach hook, which by default makes
     * the buttons visible. The new container must not be null, or addStateListener throws.
     */
    public void attachTo(MapButtonsContainer container) {
        MapButtonsContainer oldContainer = this.container;
        if (oldContainer != null) {
            oldContainer.removeStateListener(this);
        }

        this.container = container;
        this.container.addStateListener(this);
        this.active = false;

        onAttach();
    }

    protected void onAttach() {
        setVisible(true);
    }

    protected abstract Map<Integer, MapButton> getButtons();

    public abstract void setVisible(boolean visible);

    protected abstract MapButton createButton(int viewId, int textId, Runnable... actions);

    protected abstract MapButton createButton(Runnable... actions);

    public interface ButtonAction {
        void execute();
    }

    /**
     * Holds the view ids, the image and text resources, and the actions for one button. fillUp
     * must run before nextAction, or nextAction throws.
     */
    public final class MapButton {
        private int imageId;
        private int labelId;
        private int iconRes;
        private int textRes;
        private Runnable action;
        private Runnable secondaryAction;
        private Runnable current;

        public MapButton(int imageId, int labelId, int imageRes, int textRes, Runnable action) {
            this(imageId, labelId, imageRes, textRes, action, null);
        }

        public MapButton(int imageId, int labelId, int imageRes, int textRes, Runnable primaryAction, Runnable secondaryAction) {
            this.imageId = imageId;
            this.labelId = labelId;
            this.iconRes = imageRes;
            this.textRes = textRes;
            this.action = primaryAction;
            this.secondaryAction = secondaryAction;
        }

        /**
         * Returns the action to run now and advances current. With a secondary action set, three
         * calls after fillUp return primary, secondary, primary. With none, every call returns
         * primary.
         */
        public final Runnable nextAction() {
            if (current == null) {
                throw new IllegalStateException("Need to call fillUp method first");
            }

            final Runnable toReturn = current;
            current = current.equals(action) && secondaryAction != null ? secondaryAction : action;
            return toReturn;
        }

        /**
         * Fills the view with the button's image and text
         */
        public final MapButton fillUp(View parent) {
            // Both ids must resolve under parent, or the lookup gives null and the setter throws.
            final ImageView imageView = (ImageView) parent.findViewById(imageId);
            imageView.setImageResource(iconRes);
            TextView textView = (TextView) parent.findViewById(labelId);
            textView.setText(textRes);

            // steps back for this button to start with its primary action, rather than a secondary one
            current = action;
            return this;
        }
    }
}
