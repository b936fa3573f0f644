/*
 * Declares callbacks a dialog's host activity implements; ManagedDialog casts its activity to this
 * type and calls onDismissRequested when dismissed.
 */
package com.welrira.ui.activity.dialogs;

import com.welrira.net.protocol.objects.ProviderGroup;
import com.welrira.ui.activity.map.dialogs.DismissListener;

public interface DialogHost extends DismissListener {
    void onDeclined();
    void onResult(ProviderGroup from);
    void onSelected(Integer changedId);
    void onDismissRequested();
}
