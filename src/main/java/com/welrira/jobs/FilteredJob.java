/*
 * Sends a UserNicknameRequest built from a token, mobile data and client config, and returns the
 * UserNicknameResponse or null. The request's nickname is kept as key, and isCancelable is true
 * only when no filter is set or the filter accepts that key.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.request.UserNicknameRequest;
import com.welrira.net.protocol.errors.UserNicknameResponse;

public final class FilteredJob extends ProtocolJob<UserNicknameResponse> {

	private final Filter filter;
	public final String key;

	private FilteredJob(UserNicknameRequest request, Filter filter) {
		super(request, UserNicknameResponse.class);
		this.key = request.getNickname();
		this.filter = filter;
	}

	public FilteredJob(String oauthToken, String mobileData, ClientConfig clientConfig, Filter filter) {
		this(new UserNicknameRequest(clientConfig, oauthToken, mobileData), filter);
	}

	@Override
	public final boolean isCancelable() {
		return filter == null || filter.accept(key);
	}

	public interface Filter {

		public boolean accept(String key);

	}

}
