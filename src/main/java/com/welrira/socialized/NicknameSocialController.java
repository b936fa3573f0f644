/*
 * Replaces the base controller's FilteredJob with a QueryNicknameJob and reads
 * NicknameQueryResponse results. Scheduling, the busy flag and the dispatch to the callback all
 * come unchanged from SocialController, so only the job created and the way its result is read
 * differ.
 */
package com.welrira.socialized;

import android.support.annotation.NonNull;

import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.NetworkJob;
import com.welrira.jobs.QueryNicknameJob;
import com.welrira.net.protocol.errors.NicknameQueryResponse;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.utils.jobdialogs.JobListener;

public final class NicknameSocialController extends SocialController {
	@Override @NonNull protected final NetworkJob createJob(final ContextService service, final String s, final String s1)
	{
		// The ContextService goes unused here, and the two strings pass into the job in the order
		// they arrive.
		return new QueryNicknameJob(s, s1);
	}
	
	@Override public final <V, T extends CancelableJob<V>> JobListener<V, T> getListener(T job) {
		return new JobResultCallback() {
			@Override protected final void handleResult(final CancelableJob j, final Object resultObj) {
				// Jobs or responses of any other type are ignored, but onResult has already
				// cleared the busy flag before this runs.
				if (j instanceof QueryNicknameJob && resultObj instanceof NicknameQueryResponse) {
					final QueryNicknameJob job = (QueryNicknameJob) j;
					final NicknameQueryResponse result = (NicknameQueryResponse) resultObj;
					// Availability is always reported as true here, since NicknameQueryResponse carries
					// no account-existence flag.
					showResult(result.getNickname(), result.getProposals(), true, job.nickname);
				}
			}
		};
	}

	public NicknameSocialController(BaseActivity activity, SocialCallback callback) {
		super(activity, callback);
	}
}
