/*
 * Base for dialogs shown through a dialog manager, reporting a fixed MEDIUM priority and whether
 * it is showing. On dismiss it tells the DialogHost activity and unregisters from the
 * ListenerRegistry passed to attach. Subclasses can also bind a checkbox to a boolean setting.
 */
package com.welrira.ui.activity.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;

import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.ListenerRegistry;
import com.welrira.ui.activity.core.ServiceListener;
import com.welrira.ui.activity.map.dialogs.DialogManagerInterface;

public abstract class ManagedDialog extends BaseDialog implements ServiceListener, DialogManagerInterface {
    private ListenerRegistry listenerRegistry;

    protected DialogHost getDialogHost() {
        // Null once the fragment is detached; a host that is not a DialogHost makes the cast throw
        // ClassCastException.
        return (DialogHost) getActivity();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        final DialogHost host = getDialogHost();
        if (host != null) {
            host.onDismissRequested();
        }

        // Cleared after unregistering, so a repeated dismiss does not unregister twice.
        if (listenerRegistry != null) {
            listenerRegistry.unregister(this);
            listenerRegistry = null;
        }

        super.onDismiss(dialog);
    }

    @Override
    public final boolean isShowing() {
        final Dialog dialog = getDialog();
        // False before the dialog is created and after it is gone.
        return dialog != null && dialog.isShowing();
    }

    @Override
    public final DialogPriority getPriority() {
        return DialogPriority.MEDIUM;
    }

    @Override
    public void onServiceChanged() {

    }

    /**
     * Initialises the button from the stored value, then writes every later toggle straight back
     * under the same key.
     */
    protected final void bindCheckBox(CompoundButton button, final RegistryKeys key, final DefaultSettingsStore store) {
        button.setChecked(store.getBoolean(key));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                store.putBoolean(key, checked);
            }
        });
    }

    @Override
    public final void attach(ListenerRegistry listenerRegistry) {
        this.listenerRegistry = listenerRegistry;
    }
}
