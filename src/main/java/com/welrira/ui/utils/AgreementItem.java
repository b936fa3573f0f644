/*
 * Binds one agreement entry to a checkbox row. bind finds the checkbox, shows the agreement text
 * with web URLs turned into links, restores the stored accepted state and registers the item
 * itself as the change listener. Each toggle writes the new state into the shared data object
 * before passing it to the optional listener, so data.accepted follows the checkbox whether or not
 * a listener was supplied.
 */
package com.welrira.ui.utils;

import android.text.util.Linkify;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.facebook.R;

/**
 * Agreement list item that registers itself as the checkbox's
 * OnCheckedChangeListener and forwards changes to an optional listener.
 */
public final class AgreementItem implements AgreementView, OnCheckedChangeListener {

    /**
     * Shared with the caller; onCheckedChanged overwrites its accepted flag on every toggle.
     */
    public final AgreementViewData data;

    private final OnCheckedChangeListener listener;

    public AgreementItem(AgreementViewData data, OnCheckedChangeListener listener) {
        this.data = data;
        this.listener = listener;
    }

    @Override
    public AgreementsViewType getType() {
        return AgreementsViewType.AGREEMENT;
    }

    @Override
    public void bind(View v) {
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);

        checkBox.setText(data.agreement.content);
        checkBox.setAutoLinkMask(Linkify.WEB_URLS);
        checkBox.setChecked(data.accepted);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        data.accepted = isChecked;

        if (this.listener != null) {
            this.listener.onCheckedChanged(buttonView, isChecked);
        }
    }
}
