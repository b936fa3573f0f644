/*
 * Slider menu entry with a numeric badge fed by badge count callbacks. Each count change is stored
 * and reported to the controller as a notified flag. It is shown on screen once the row's view has
 * been bound.
 */
package com.welrira.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.services.messages.BadgeCountListener;
import com.welrira.ui.controller.SliderMenuAction;
import com.welrira.ui.controller.SliderMenuNotifier;

public final class SliderMenuCountItem extends SliderMenuItem implements BadgeCountListener {
    private final Context context;
    private final SliderMenuNotifier controller;

    private int count;

    private TextView badgeView;

    public SliderMenuCountItem(Context context, SliderMenuNotifier controller, SliderMenuAction action) {
        super(context, action);

        this.controller = controller;
        this.context = context;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.slider_menu_additiona_info_item;
    }

    @Override
    public final void bindView(View view) {
        super.bindView(view);

        badgeView = (TextView)view.findViewById(R.id.slider_item_additional);
        updateBadge();
    }

    private void updateBadge() {
        badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // Shown only for positive counts and capped for display, so a count of 150 reads 99.
        badgeView.setText(Integer.toString(Math.min(count, 99)));
    }

    @Override
    public final void onCountChanged(int count) {
        this.count = count;
        this.controller.setNotified(this.count > 0);
        // Counts that arrive before bindView are kept and shown when the view is bound.
        if (this.badgeView != null)
            updateBadge();
    }
}
