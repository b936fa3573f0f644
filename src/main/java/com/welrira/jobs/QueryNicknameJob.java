package com.welrira.jobs;

import com.welrira.net.protocol.request.NicknameQueryRequest;
import com.welrira.net.protocol.errors.NicknameQueryResponse;

public final class QueryNicknameJob extends ProtocolResponseJob<NicknameQueryResponse> {

    public enum Type { BY_NICK, BY_MAIL }

    public final String nickname;
    /**
     * Always BY_NICK with the public constructor shown.
     */
    private final Type queryType;

    public QueryNicknameJob(String nickname, String originatingIntent) {
        this(new NicknameQueryRequest(nickname, originatingIntent), Type.BY_NICK);
    }

    private QueryNicknameJob(NicknameQueryRequest request, Type queryType) {
        // Passes null as the third argument to ProtocolResponseJob.
        super(request, NicknameQueryResponse.class, null);
        // Nickname is taken back from the request, not from the constructor argument.
        this.nickname = request.getNickname();
        this.queryType = queryType;
    }
}
