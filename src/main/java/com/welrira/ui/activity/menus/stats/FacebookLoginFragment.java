/*
 * Inflates a small layout holding a text and a Facebook login button. The button asks only for the
 * user_friends read permission. The fragment registers no callback of its own, so the login result
 * is handled outside it.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.welrira.Orange.R;

/**
 * The login view FacebookRankingFragment shows in place of the friends ranking while there is no
 * valid Facebook token: the connect text and a login button asking for the friends list. The
 * login's result reaches the stats screen, whose LoginManager callback hands the token on.
 */
public final class FacebookLoginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.facebook_account_dialog, container, false);
        ((TextView) view.findViewById(R.id.primary_text)).setText(R.string.facebook_dialog_text);
        ((LoginButton) view.findViewById(R.id.login_button)).setReadPermissions("user_friends");
        return view;
    }
}
