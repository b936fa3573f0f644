/*
 * Activity layer that shows error messages through a model binder tied to the activity lifecycle.
 * onCreate builds the ErrorMessageModel and an ErrorMessageBinder that posts on the main looper.
 * onResume opens a binding only for the MESSAGE binder type and onPause drops it, so binder change
 * notifications refresh the view only while the activity is resumed. Dialog and error callbacks
 * funnel into onCancel, which subclasses override.
 */
package com.welrira.ui.activity.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.welrira.net.protocol.errors.ErrorResponse;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.ProviderGroup;
import com.welrira.services.remote.ErrorResponseHandler;
import com.welrira.ui.activity.dialogs.DialogHost;
import com.welrira.ui.activity.map.dialogs.MessageBinderListener;
import com.welrira.ui.activity.menus.settings.ProviderServiceActivity;
import com.welrira.ui.model.BinderObserver;
import com.welrira.ui.model.ErrorMessageBinder;
import com.welrira.ui.model.ErrorMessageModel;
import com.welrira.ui.model.ModelBinder;

public class ModelBinderActivity extends GpsDialogActivity implements ModelBinderHost, DialogHost {
    protected ErrorMessageModel model;
    private ModelBinder<ErrorMessageModel>.Binding binding;
    private ModelBinder<ErrorMessageModel> modelBinder;

    @Override
    protected void onResume() {
        // modelBinder is set in onCreate, which runs before onResume, so it is non-null here.
        if (this.supportsBinderType(modelBinder.getBinderType())) {
            binding = modelBinder.createBinding(this);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Dropping the binding stops observer updates while the activity is paused.
        this.binding = null;

        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        model = new ErrorMessageModel(getResources());

        modelBinder = new ErrorMessageBinder(new Handler(Looper.getMainLooper()), new BinderObserver() {
            @Override
            public final void onBinderChanged(ModelBinder<?> binder) {
                // The field is copied to a local before the null check, so the check and the
                // update see the same binding even if onPause clears the field in between.
                ModelBinder.Binding current = binding;
                if (current != null) {
                    current.update();
                }
            }
        }, model,
                new MessageBinderListener() {
                    @Override
                    public MessageType resolveMessageType(ErrorResponse error) {
                        // Any resolved error cancels the current action and is always shown as a
                        // forced toast.
                        onCancel();
                        return MessageType.TOAST_FORCED;
                    }

                    @Override
                    public MessageType messageTypeForFlag(boolean isConnected) {
                        return MessageType.TOAST_FORCED;
                    }

                    @Override
                    public void onDismissed() {
                    }
                });
    }

    protected void onCancel() {
    }

   @Override
    public final FragmentActivity getHostActivity() {
        return this;
    }

    @Override
    public final boolean supportsBinderType(ModelBinder.BinderType type) {
        // Only MESSAGE binders get a binding in onResume.
        return type == ModelBinder.BinderType.MESSAGE;
    }

    @Override
    public final void onDismissRequested() {
    }

    @Override
    public final void onDismissed() {
    }

    @Override
    public final void onDeclined() {
        onCancel();
    }

    @Override
    public final void onSelected(Integer index) {
        // A retryable error index first sends the user to the registration check; onCancel runs in
        // both cases.
        if (ErrorResponseHandler.isRetryableError(index)) {
            RegistrationCheckActivity.start(this);
        }

        onCancel();
    }

    @Override
    public final void onResult(ProviderGroup item) {
        ProviderServiceActivity.start(this, item);
    }

    @Override
    public void onVoiceCancelled() {
    }

    @Override
    public void onVoiceResult(String results) {
    }

    @Override
    public void onPointSelected(FavoriteLocation point) {
    }
}
