/*
 * Handles a click on a quick warning item. It clears the binding's state holder so that a later
 * menu close sends no CLOSE event, then sends a tracker event labelled with REPORT followed by the
 * item id. Finally it opens the warning submenu for the clicked view through the binder.
 */
package com.welrira.ui.model;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.AdapterView;

import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.EventHitBuilder;
import com.welrira.services.tracker.Label;

final class MapMenuClickListener implements AdapterView.OnItemClickListener {
    final MapMenuBinding binding;

    MapMenuClickListener(final MapMenuBinding binding) {
        this.binding = binding;
    }

    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        binding.stateHolder[0] = null;
        Context context;
        // The context is resolved as in MapMenuBinding by unwrapping one ContextWrapper level.
        // Without an Activity the event is skipped, but the submenu still opens.
        if(binding.rootView.getContext() instanceof Activity)
            context = binding.rootView.getContext();
        else {
            context = ((ContextWrapper)binding.rootView.getContext()).getBaseContext();
        }
        if(context instanceof Activity)
            new EventHitBuilder(((Activity)context).getApplication()).withCategory(binding.binder.session.getCategory()).withAction(Action.CB).withLabelText(Label.REPORT + "" + id).send();
        binding.binder.openSubmenu(binding.binder.buttons, view);
    }
}
