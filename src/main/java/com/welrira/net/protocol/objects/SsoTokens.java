/*
 * Carries up to three tokens, two single-sign-on tokens and an auth token, between callers and a
 * property bag; toBag writes only the tokens that are set.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class SsoTokens implements PropertyBagProvider {

    private final String tmobileSsoToken;
    private final String playSsoToken;
    private final String authToken;

    /**
     * Only the two single-sign-on tokens are given here; authToken stays null, so toBag leaves the
     * auth key out.
     */
    public SsoTokens(String tmobileSsoToken, String playSsoToken) {
        this.tmobileSsoToken = tmobileSsoToken;
        this.playSsoToken = playSsoToken;
        authToken = null;
    }

    @SuppressWarnings("UnusedDeclaration")
    public SsoTokens(PropertyBag bag) {
        tmobileSsoToken = bag.getString("tmobile-sso.token");
        playSsoToken = bag.getString("play-sso.token");
        authToken = bag.getString("auth.token");
    }

    @Override
    public final PropertyBag toBag() {
        // A null token leaves its key absent rather than stored as null.
        PropertyBag bag = new PropertyBag();
        if (tmobileSsoToken != null) {
            bag.putObject("tmobile-sso.token", tmobileSsoToken);
        }
        if (playSsoToken != null) {
            bag.putObject("play-sso.token", playSsoToken);
        }
        if (authToken != null) {
            bag.putObject("auth.token", authToken);
        }
        return bag;
    }
}
