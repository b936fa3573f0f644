/*
 * Obtains a numbered right from the server through a dialog-backed job and reports the outcome as
 * the activity result. Once the context service is bound, the ID extra is read, and requestRights
 * either finishes at once when the flag set already holds that id or runs an IntRequestJob whose
 * RightsJobCallback receives the outcome. A job result records the flag locally and returns
 * RESULT_OK with the request context echoed back under the context extra. Cancellation returns
 * RESULT_CANCELED, and a remote failure shows the error and may start the same request again.
 */
package com.welrira.ui.activity.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.exceptions.JobException;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.jobs.CancelListener;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.IntRequestJob;
import com.welrira.net.protocol.errors.ErrorResponse;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.IntFlagSet;
import com.welrira.services.remote.ErrorResponseHandler;
import com.welrira.ui.utils.jobdialogs.JobListener;

/**
 * This activity is to get and grant new rights from server. Result indicates if rights were gained.
 */
public class ServicesRightsActivity extends ModelBinderActivity {

	private static final String ID = "ID";

	private static final int CODE = 2311;
	private static final String CONTEXT = "context";

	/**
	 * Rights are requested only after binding because the flag set and job executor come from the
	 * context service; with no ID extra this method starts nothing.
	 */
	@Override
	protected void onServiceBound(boolean newBinding, ContextService contextService) {
		super.onServiceBound(newBinding, contextService);
		Intent intent = getIntent();
		if (intent.hasExtra(ID))
			requestRights(intent.getIntExtra(ID, -1));
	}

	protected final void requestRights(final int rightsId) {
		// The flags lookup defaults to false, so an id never granted triggers the server request,
		// while one already granted skips the network and finishes with RESULT_OK at once.
		if (!getContextService().intFlags.flags.get(rightsId, false)) {
			// The callback captures the id and the parcelable context so onOk can echo the context
			// back; the context is null when the activity was launched by startForResult, which
			// puts no context extra.
			RightsJobCallback callback = new RightsJobCallback(rightsId, getIntent().<ServicesRightsRequestContext>getParcelableExtra(CONTEXT));
			getJobExecutor().executeWithDialog(callback, new IntRequestJob(rightsId, callback), this);
		} else {
			onOk(rightsId, getIntent().<ServicesRightsRequestContext>getParcelableExtra(CONTEXT));
		}
	}

	@Override
	protected void onCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Marks the right as granted in the shared flag set when the service is still available, so a
	 * later requestRights for the same id finishes without a job, then hands the context back to
	 * the caller.
	 */
	private void onOk(final int rightsId, ServicesRightsRequestContext context) {
		final CoreService contextService = getContextService();
		IntFlagSet intFlagSet = contextService != null ? contextService.intFlags : null;
		if (intFlagSet != null)
			intFlagSet.setFlag(rightsId);
		setResult(RESULT_OK, new Intent().putExtra(CONTEXT, context));
		finish();
	}

	public static void startForResult(Activity parent, int rightsId, int requestCode) {
		parent.startActivityForResult(new Intent(parent, ServicesRightsActivity.class).putExtra(ID, rightsId), requestCode);
	}

	public static void start(Activity parent, int rightsId) {
		parent.startActivityForResult(new Intent(parent, ServicesRightsActivity.class).
				putExtra(ID, 2).putExtra(CONTEXT, new ServicesRightsRequestContext(rightsId)), CODE
		);
	}

	@Override
	protected final boolean onAccepted() {
		return true;
	}

	/**
	 * Carries the caller's rights id through the launch intent and back in the result; it writes
	 * and reads exactly one int, so writeToParcel and the Parcel constructor must stay in step.
	 */
	public static class ServicesRightsRequestContext implements android.os.Parcelable {
		public static final Creator<ServicesRightsRequestContext> CREATOR = new Creator<ServicesRightsRequestContext>() {

			@Override
			public ServicesRightsRequestContext createFromParcel(Parcel in) {
				return new ServicesRightsRequestContext(in);
			}

			@Override
			public ServicesRightsRequestContext[] newArray(int size) {
				return new ServicesRightsRequestContext[size];
			}
		};

		public final int rightsId;

		private ServicesRightsRequestContext(Parcel in) {
			rightsId = in.readInt();
		}

		public ServicesRightsRequestContext(int rightsId) {
			this.rightsId = rightsId;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(rightsId);
		}

		/**
		 * Two contexts are equal exactly when their rights ids match.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null) return false;
			if (!(o instanceof ServicesRightsRequestContext)) return false;
			ServicesRightsRequestContext other = (ServicesRightsRequestContext)o;
			if (rightsId != other.rightsId) return false;
			return true;
		}
	}

	/**
	 * One instance per request, bound to the id and context it was created with, so results and
	 * retries always refer to that same right.
	 */
	private final class RightsJobCallback implements JobListener, CancelListener {
		private final int jobId;
		private final ServicesRightsRequestContext requestContext;

		public RightsJobCallback(final int jobId, ServicesRightsRequestContext requestContext) {
			this.jobId = jobId;
			this.requestContext = requestContext;
		}

		@Override
		public final void onSuccess(CancelableJob job) {
		}

		@Override
		public final void onResult(CancelableJob job, Object result) {
			onOk(jobId, requestContext);
		}

		@Override
		public final void onFailure(CancelableJob job, JobException e) {
			ErrorResponseHandler.showError(e, ServicesRightsActivity.this, false);
			if (e instanceof RemoteServiceException) {
				ErrorResponse errorResponse = ((RemoteServiceException)e).detail;
				// After the error has been shown, any remote error number other than 5 or -1
				// starts the same request again; a non-remote failure or a missing detail leaves
				// the activity open without a result.
				if (errorResponse != null && errorResponse.getErrno() != 5 && errorResponse.getErrno() != -1)
					requestRights(jobId);
			}
		}

		@Override
		public final void onCancel() {
			// Posting to the main looper makes setResult and finish run on the UI thread,
			// whichever thread delivered the cancel.
			new Handler(getMainLooper()).post(new Runnable() {
				@Override
				public final void run() {
					ServicesRightsActivity.this.onCancel();
				}
			});
		}
	}
}
