/*
 * Base class for stats pages. It reads the promo variant from the "arg.variant" argument and
 * creates click listeners that open a MessageDialog styled by that variant.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welrira.configuration.PromoVariant;
import com.welrira.ui.activity.dialogs.MessageDialog;
import com.welrira.utils.Formatter;

public abstract class StatsFragment extends Fragment {

    protected PromoVariant promoVariant;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; subclasses use the resulting variant for styling.
        this.promoVariant = PromoVariant.fromKey(this.getArguments().getString("arg.variant"));
    }

    protected final View.OnClickListener createDetailsClickListener(String title, String message) {
        // A blank message returns null, so callers set no click action instead of opening an empty
        // dialog.
        return Formatter.isNotBlank((CharSequence) message) ? new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MessageDialog dialog = MessageDialog.newInstanceWithVariant(title, message, StatsFragment.this.promoVariant);
                dialog.show(StatsFragment.this.getFragmentManager(), "dialog.ubi.stats");
            }
        } : null;
    }

}
