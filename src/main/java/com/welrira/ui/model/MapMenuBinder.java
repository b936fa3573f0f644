/*
 * Drives the map menu overlay for a MapMenuModel. createBinder finds the pager, page indicator
 * container and buttons container, wires listeners, and returns a MapMenuBinding that redraws them
 * whenever the model changes. Clicks on views tagged with a Command forward the command and close
 * the menu by clearing the model. Views tagged with a WaypointInfo open a warning submenu through
 * a MapButtonsController chosen by the waypoint's type. pager and buttons are set by createBinder
 * and currentController by openSubmenu, and MapMenuBinding and MapMenuClickListener read all
 * three.
 */
package com.welrira.ui.model;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrira.AppConfig;
import com.welrira.Orange.R;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.controller.CategoryProvider;
import com.welrira.ui.controller.LightNavigatorListener;
import com.welrira.ui.controller.MapButtonsController;
import com.welrira.ui.controller.OppositeDirectionWarningController;
import com.welrira.ui.controller.RouteCallbacks;
import com.welrira.ui.controller.RouteState;
import com.welrira.ui.controller.VoiceNoteWarningController;
import com.welrira.ui.event.MapAtlasListener;
import com.welrira.ui.mapview.Command;
import com.welrira.view.MapButtonsContainer;

public final class MapMenuBinder extends OverlayBinder<MapMenuModel> implements View.OnClickListener {

    final DrawableFactory iconFactory;
    final LightNavigatorListener controller;
    private final MapAtlasListener atlasListener;
    private final RouteCallbacks filter;
    final CategoryProvider session;
    final RouteState stateListener;
    final DefaultSettingsStore settings;

    ViewPager pager;
    MapButtonsContainer buttons;
    /**
     * Controller of the open warning submenu, or null. openSubmenu sets it, it is cleared when the
     * buttons leave button mode, and MapMenuBinding reattaches or dismisses it.
     */
    MapButtonsController currentController;

    public MapMenuBinder(final Handler handler, final BinderObserver observer, final MapMenuModel model,
            final DrawableFactory iconFactory, final LightNavigatorListener controller,
            final MapAtlasListener atlasListener, final RouteCallbacks filter,
            final CategoryProvider session, final RouteState stateListener,
            final DefaultSettingsStore settings)
    {
        super(handler, observer, model, R.id.map_overlay_container);
        this.iconFactory = iconFactory;
        this.controller = controller;
        this.atlasListener = atlasListener;
        this.filter = filter;
        this.session = session;
        this.stateListener = stateListener;
        this.settings = settings;
    }

    public final void onClick(final View view) {
        final Object tag = view.getTag();
        // A Command tag runs the command first and then clears the model, which notifies observers
        // so the binding hides the menu.
        if (tag instanceof Command) {
            final Command command = (Command)tag;
            this.atlasListener.onCommand(command);
            this.closeMenu();
        } else if (tag instanceof WaypointInfo) {
            // buttons stays null until createBinder has found the container, so waypoint clicks
            // before that are ignored.
            if (buttons != null) {
                openSubmenu(buttons, view);
            }
        }
    }

    private void closeMenu() {
        // Clearing both item lists notifies observers; MapMenuBinding then takes its empty branch
        // and hides the pager and buttons.
        this.getModel().clear();
    }

    protected final ModelBinder<MapMenuModel>.Binding createBinder(final View view) {
        this.pager = (ViewPager)view.findViewById(R.id.map_menu_pager_view);
        // Without the pager, the layout gets an EmptyBinding, no listeners are wired and buttons
        // keeps its earlier value.
        if (this.pager == null)
            return new ModelBinder.EmptyBinding();

        final ViewGroup checkboxes = (ViewGroup)view.findViewById(R.id.map_menu_switcher_cheboxes_container);
        // One-element array shared with the binding and its click listener. null means no quick
        // warning list is pending; false means one was opened and no item has been picked yet.
        final Boolean[] stateHolder = {null };

        buttons = (MapButtonsContainer)view.findViewById(R.id.map_buttons);
        // The buttons container is assumed to be present whenever the pager is.
        buttons.addStateListener(new MapButtonsContainer.StateListener() {
            public void onTouchInteraction() {
                closeMenu();
            }

            // Leaving button mode drops the controller; in button mode, a remaining controller is
            // marked active so the binding reattaches it on later updates.
            public void onDetailsVisibility(boolean buttonMode) {
                if (!buttonMode) {
                    currentController = null;
                }

                if (currentController != null) {
                    currentController.active = true;
                }
            }

            @Override
            public void onWarningsShown() {
                // A warning display closes the menu unless a submenu controller exists whose
                // canShow returns false.
                if (currentController == null || currentController.canShow()) {
                    closeMenu();
                }
            }

            @Override
            public void onWarningsHidden() {
            }
        });

        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public final void onPageScrollStateChanged(final int state) {}
            public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {}
            // Marks the indicator at the selected page index as checked and every other one as
            // unchecked; the cast requires each child to be an ImageView.
            public final void onPageSelected(final int position) {
                final int count = checkboxes.getChildCount();
                for (int i = 0; i < count; ++i) {
                    final ImageView checkbox = (ImageView)checkboxes.getChildAt(i);
                    checkbox.setImageResource(i == position ? R.drawable.switcher_checked : R.drawable.switcher_unchecked);
                }
            }
        });

        return new MapMenuBinding(this, checkboxes, view, stateHolder);
    }

    /**
     * Hides the pager, then installs a new controller for the clicked waypoint in place of any
     * earlier one.
     */
    protected final void openSubmenu(final MapButtonsContainer buttons, final View target) {
        if(pager != null) {
            pager.setVisibility(View.GONE);
        }
        final RouteCallbacks callbacks = filter;
        // The cast requires the target's tag to be a WaypointInfo.
        final WaypointInfo waypoint = (WaypointInfo)target.getTag();
        // Type 26 gets a voice note controller only when voice notes are enabled in AppConfig. Any
        // other type, or 26 with voice notes disabled, falls through to the opposite direction
        // controller.
        switch(waypoint.location.typeId) {
        case 26:
            if (AppConfig.voiceNotesEnabled) {
                currentController = new VoiceNoteWarningController(buttons, target, callbacks);
                break;
            } // else fall-through to the default controller
        default:
            currentController = new OppositeDirectionWarningController(buttons, target, callbacks);
            break;
        }
        // If the controller executes this action, it clears the model and so closes the whole
        // menu.
        final MapButtonsController.ButtonAction closeAction = new MapButtonsController.ButtonAction() {
            @Override
            public void execute() {
                closeMenu();
            }
        };
        if (!currentController.actions.contains(closeAction)) {
            currentController.actions.add(closeAction);
        }
        currentController.setVisible(false);
    }
}
