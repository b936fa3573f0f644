/*
 * Base for binders whose views sit inside one container of the host activity. createBinding looks
 * that container up by id and hands it to the subclass's createBinder, which finds its own views
 * within it. Every such binder reports the MAP binder type.
 */
package com.welrira.ui.model;

import android.os.Handler;
import android.view.View;

import com.welrira.ui.activity.core.ModelBinderHost;

public abstract class OverlayBinder<T extends InfoModel> extends ModelBinder<T> {
    public OverlayBinder(final Handler uiHandler, final BinderObserver observers, final T infoModel, final int containerId) {
        super(uiHandler, observers, infoModel);
        this.containerId = containerId;
    }

    private final int containerId;

    @Override
    public final ModelBinder<T>.Binding createBinding(final ModelBinderHost host) {
        return this.createBinder(host.getHostActivity().findViewById(this.containerId));
    }

    @Override
    public BinderType getBinderType() {
        return BinderType.MAP;
    }

    protected abstract ModelBinder<T>.Binding createBinder(final View rootView);
}
