/*
 * Rebuilds the map menu on every MapMenuModel change. update picks one of three modes from the
 * model: a paged menu of map items or a warning grid in the binder's pager; a quick warning list
 * in the buttons container; or, when both lists are null, closing everything. It also sets or
 * clears the controller's light state and reattaches an active submenu controller. Through the
 * shared state holder, it tracks whether a quick warning list closed without a pick and sends a
 * tracker event in that case.
 */
package com.welrira.ui.model;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welrira.Orange.R;
import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.EventHitBuilder;
import com.welrira.services.tracker.Label;
import com.welrira.settings.RegistryKeys;
import com.welrira.view.MapButtonsContainer;
import com.welrira.view.PagerAdapterBase;
import com.welrira.view.MenuPageAdapter;
import com.welrira.view.WarningGridAdapter;
import com.welrira.view.WarningsAdapter;

import java.util.List;

final class MapMenuBinding extends ModelBinder<MapMenuModel>.Binding {

    final MapMenuBinder binder;

    final ViewGroup checkboxes;
    final View rootView;
    final Boolean[] stateHolder;

    MapMenuBinding(final MapMenuBinder binder, final ViewGroup checkboxes, final View rootView,
                    final Boolean[] stateHolder) {
        binder.super();
        this.binder = binder;
        this.checkboxes = checkboxes;
        this.rootView = rootView;
        this.stateHolder = stateHolder;
    }

    public final void update(final InfoModel model) {
        final MapMenuModel mapMenu = (MapMenuModel)model;
        // The indicator container is emptied before any adapter is built; the pager adapters
        // receive this same container.
        this.checkboxes.removeAllViews();

        final List<MapItem> items = mapMenu.items;
        final List<WaypointInfo> warningItems = mapMenu.warningItems;
        final PagerAdapterBase pagerAdapter;
        final WarningsAdapter quickWarningAdapter;
        // Map items take precedence when both lists are set.
        if (items != null) {
            pagerAdapter = new MenuPageAdapter(binder.pager.getContext(), this.checkboxes, binder, items, mapMenu);
            quickWarningAdapter = null;
        } else if (warningItems != null) {
            // Warning menu style 0 selects the quick list in the buttons container; any other
            // value selects the paged grid.
            if (this.binder.settings.getInt(RegistryKeys.PREF_MAP_SETTINGS_CB_WARNING_MENU_STYLE) == 0) {
                quickWarningAdapter = new WarningsAdapter(rootView.getContext(), warningItems, binder.iconFactory);
                pagerAdapter = null;
            } else {
                quickWarningAdapter = null;
                pagerAdapter = new WarningGridAdapter(this.binder.pager.getContext(), this.checkboxes, this.binder, warningItems, this.binder.iconFactory);
            }
            // The state listener is reset whenever warnings are shown, in either style.
            binder.stateListener.resetState();
        } else {
            pagerAdapter = null;
            quickWarningAdapter = null;
        }

        if (pagerAdapter != null) {
            this.binder.pager.setAdapter(pagerAdapter);
            this.binder.controller.setLightMode(2);
            this.setPagerVisibility(View.VISIBLE);
            // An active controller left from an earlier submenu is reattached only over the
            // warning grid, and the pager is hidden again so only the submenu shows.
            if (this.binder.currentController != null && this.binder.currentController.active) {
                if (pagerAdapter instanceof WarningGridAdapter) {
                    this.binder.currentController.attachTo(this.binder.buttons);
                    this.setPagerVisibility(View.GONE);
                }
            }
        } else if(quickWarningAdapter != null) {
            // false marks a quick list opened with no pick yet; a click on one of its items resets
            // it to null.
            stateHolder[0] = false;
            this.binder.buttons.setAdapter(quickWarningAdapter);
            this.binder.buttons.setOnItemClickListener(new MapMenuClickListener(this));
            final MapButtonsContainer buttons = this.binder.buttons;
            // When the submenu pointer already holds views, the buttons are hidden with
            // hideAll(false). Otherwise any hiding info is dismissed and the pointer, shown from
            // the toggle button, is positioned against the warnings checkbox.
            if (((FrameLayout)buttons.findViewById(R.id.submenu_pointer)).getChildCount() > 0) {
                buttons.hideAll(false);
            } else {
                if (buttons.hidingInfo != null) buttons.hidingInfo.dismiss();
                buttons.positionAndAnimate(buttons.showSubmenuPointer(buttons.toggleButton)[0], -1, buttons.findViewById(R.id.cb_warnings), -1, true);
            }
            if(binder.currentController != null) {
                if(binder.currentController.active) {
                    binder.currentController.attachTo(binder.buttons);
                }
            }
            this.binder.controller.setLightMode(2);
            this.setPagerVisibility(View.GONE);
        } else {
            // Closing pairs with the setLightMode(2) of the two open branches.
            this.binder.controller.setLightFlag(2);
            this.setPagerVisibility(View.GONE);
            binder.buttons.hideAll(true);
            // A false holder means the quick list closed without an item click. A CLOSE event is
            // sent, and the holder is reset to null so that a repeated close sends nothing.
            if(stateHolder[0] != null && !stateHolder[0]) {
                stateHolder[0] = null;
                Context context;
                // A non-Activity context must be a ContextWrapper, and only one level is
                // unwrapped; if that still is not an Activity, the event is skipped.
                if(rootView.getContext() instanceof Activity)
                    context = rootView.getContext();
                else {
                    context = ((ContextWrapper)rootView.getContext()).getBaseContext();
                }
                if(context instanceof Activity) {
                    new EventHitBuilder(((Activity)context).getApplication()).withCategory(binder.session.getCategory()).withAction(Action.CB).withLabel(Label.CLOSE).send();
                }
            }

            if (this.binder.currentController != null) this.binder.currentController.dismiss();
        }
    }

    /**
     * The pager and indicator container always share one visibility.
     */
    private void setPagerVisibility(final int visibility) {
        this.binder.pager.setVisibility(visibility);
        this.checkboxes.setVisibility(visibility);
    }
}
