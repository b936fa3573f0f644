/*
 * Turns the error or message held in an ErrorMessageModel into user feedback: a service dialog, a
 * roaming warning, a modal message or a toast. Each update runs up to three stages in order. A
 * RemoteServiceException is handled first, then a RoamingException may raise the roaming dialog,
 * and a plain message is shown only if neither stage claimed the event. The abandon flag records
 * whether a stage has claimed it. A ToastHolder made with each binding remembers the last toast,
 * for repeat throttling and for cancelling on detach.
 */
package com.welrira.ui.model;

import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.exceptions.ConnectionException;
import com.welrira.exceptions.JobException;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.exceptions.RoamingException;
import com.welrira.net.protocol.errors.ErrorResponse;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.ModelBinderHost;
import com.welrira.ui.activity.dialogs.RoamingDialog;
import com.welrira.ui.activity.map.dialogs.MessageBinderListener;
import com.welrira.ui.activity.map.dialogs.MessageDialog;
import com.welrira.utils.IntervalTimer;
import com.welrira.utils.Formatter;

public final class ErrorMessageBinder extends ModelBinder<ErrorMessageModel> {
	final MessageBinderListener listener;
	/**
	 * Built with a 15-minute interval and checked before the roaming dialog may be shown.
	 */
	final IntervalTimer throttle;
	/**
	 * Replaced on every createBinding and read by showMessage and onDetach, so createBinding must
	 * run before either of them.
	 */
	private ToastHolder toast;

	public ErrorMessageBinder(Handler uiThread, BinderObserver supervisor, ErrorMessageModel model, MessageBinderListener listener) {
		super(uiThread, supervisor, model);
		this.listener = listener;
		this.throttle = new IntervalTimer(15 * DateUtils.MINUTE_IN_MILLIS);
	}

	@Override
	public final BinderType getBinderType() {
		return BinderType.MESSAGE;
	}

	@Override
	public final ModelBinder<ErrorMessageModel>.Binding createBinding(ModelBinderHost owner) {
		final FragmentActivity activity = owner.getHostActivity();

		this.toast = new ToastHolder(activity);

		return new Binding() {
			@Override
			protected final void update(InfoModel obj) {
				final ErrorMessageModel model = (ErrorMessageModel) obj;
				final JobException error = model.error;

				try {
					boolean abandon = false;

					if (error instanceof RemoteServiceException) {
						String describe = error.describe(activity);
						final ErrorResponse detail = ((RemoteServiceException) error).detail;
						// A service error that carries an order prompt gets the dedicated dialog,
						// but only while the activity is resumed. Otherwise it falls through to
						// showMessage, using the type the listener derives from the detail.
						if (((BaseActivity) activity).getResumed() && detail != null && detail.getOrderPrompt() != null) {
							final DialogFragment dialog = MessageDialog.newInstance(describe, detail);
							dialog.show(activity.getSupportFragmentManager(), "service_error_dialog");
							abandon = true;
						} else {
							abandon = showMessage(activity, describe, detail, listener.resolveMessageType(detail));
						}
					}

					if (!abandon) {
						DefaultSettingsStore settings = new DefaultSettingsStore(activity);
						final RegistryKeys key = RegistryKeys.MAP_DOWNLOAD_ABROAD_ALWAYS_WARN;
						boolean mayShowRoaming = settings.getBoolean(RegistryKeys.MAY_SHOW_ROAMING_DIALOG);
						abandon = false;
						if (error instanceof RoamingException && settings.getBoolean(key) && throttle.hasElapsed() && mayShowRoaming) {
							// The stored flag is cleared before showing, so the dialog is offered
							// once until the flag is set again. The event counts as claimed even
							// when the activity is not resumed and nothing is shown.
							settings.putBoolean(RegistryKeys.MAY_SHOW_ROAMING_DIALOG, false);
							if (((BaseActivity) activity).getResumed()) {
								final DialogFragment dialog = RoamingDialog.newInstance(false, R.string.settings_menu_s_roaming_gprs_hint, key);
								dialog.show(activity.getSupportFragmentManager(), "roaming");
							}
							abandon = true;
						}
					}

					if (!abandon) {
						// The error's own description takes precedence over the plain message;
						// with neither, no message is shown.
						String message = null;
						if (error != null) {
							message = error.describe(activity);
						} else if (model.message != null) {
							message = model.message;
						}

						if (Formatter.isNotBlank(message)) {
							// The listener maps connection errors and all other errors to a
							// message type through a single boolean flag.
							final MessageBinderListener.MessageType type = listener.messageTypeForFlag(error instanceof ConnectionException);
							abandon = showMessage(activity, message, null, type);
						}
						// onDismissed follows any non-empty model, whether or not a message was
						// actually shown, for example when the description is blank.
						if (model.message != null || error != null) {
							listener.onDismissed();
						}
					}
				} finally {
					// Clearing in finally means each model value is handled once, even if a stage
					// throws.
					model.clear();
				}
			}
		};
	}

	@Override
	public final void onDetach() {
		// Cancels the last toast made through the holder so it does not remain after the host
		// detaches.
		if (this.toast.toast != null) {
			this.toast.toast.cancel();
		}
	}

	/**
	 * Returns whether the event was claimed. A modal message counts only if its dialog was shown
	 * on an activity that is not finishing; toasts and any other type always count.
	 */
	final boolean showMessage(FragmentActivity activity, String message, final ErrorResponse detail,
							  final MessageBinderListener.MessageType type) {
		boolean abandon = false;

		switch (type) {
			case MODAL:
				DialogFragment dialog = MessageDialog.newInstance(message, detail);

				if (!activity.isFinishing()) {
					dialog.show(activity.getSupportFragmentManager(), "service_error_dialog");
					abandon = true;
				}
				break;

			case TOAST:
			case TOAST_FORCED:
				if (Formatter.isNotBlank(message)) {
					ToastHolder holder = this.toast;
					boolean forced = type == MessageBinderListener.MessageType.TOAST_FORCED;
					if (Formatter.isNotBlank(message)) {
						long now = SystemClock.elapsedRealtime();
						// the same message is repeated only after 15 seconds, unless forced
						if (forced || now - holder.lastShownTime >= 15000L || !message.equals(holder.lastMessage)) {
							holder.lastShownTime = now;
							holder.lastMessage = message;
							// Messages longer than 30 characters get the long toast duration and
							// shorter ones the short duration.
							holder.toast = Toast.makeText(holder.context, message,
									message.length() > 30 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
							holder.toast.setGravity(Gravity.BOTTOM, 0, 0);
							holder.toast.show();
						}
					}
				}
				abandon = true;
				this.listener.onDismissed();
				break;

			default:
				abandon = true;
				this.listener.onDismissed();
		}

		return abandon;
	}
}
