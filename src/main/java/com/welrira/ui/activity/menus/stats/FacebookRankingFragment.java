/*
 * Hosts a ranking pager as a child fragment and switches between it and a login child fragment,
 * depending on whether the access token can be used. The identifier list given to newInstance
 * travels through the arguments bundle and becomes the pager's pages in onCreateView. Token
 * changes and new rankings arrive from outside. Each is stored in a field and applied at once only
 * while the fragment is resumed; otherwise onResume applies both.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.IdentifierList;
import com.welrira.utils.DataChunkParcelable;

import java.util.List;

public final class FacebookRankingFragment extends Fragment {

    /**
     * Stays false until the first token change, so the ranking rather than the login is shown by
     * default.
     */
    private boolean tokenExpired;
    private List<RankingListItem> rankings;

    public final void onAccessTokenChanged(AccessToken accessToken) {
        // A null token counts as expired, just like one that has run out.
        this.tokenExpired = accessToken == null || accessToken.isExpired();

        if (this.isResumed()) {
            this.showLoginOrRanking(this.tokenExpired);
        }
    }

    public static FacebookRankingFragment newInstance(IdentifierList identifierList) {
        Bundle args = new Bundle();
        args.putParcelable("param.pages", DataChunkParcelable.fromBuilder(identifierList));
        FacebookRankingFragment result = new FacebookRankingFragment();
        result.setArguments(args);
        return result;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.facebook_ranking_layout, root, false);
        // Reads back the list that newInstance stored under "param.pages". The pager goes into the
        // ranking_fragment slot, which getRankingFragment later looks up.
        IdentifierList pages = IdentifierList.fromStorage(DataChunkParcelable.readFromBundle(this.getArguments(), "param.pages"));
        RankingPagerFragment fragment = RankingPagerFragment.newInstance(pages);
        this.getChildFragmentManager().beginTransaction().replace(R.id.ranking_fragment, fragment).commit();
        return result;
    }

    @Override
    public final void onDestroyView() {
        // Removes every non-null child fragment before the view goes away. commitAllowingStateLoss
        // lets this run even after state has been saved, where commit would throw.
        FragmentManager fm = this.getChildFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            for (Fragment fragment : fragments)
                if (fragment != null)
                    transaction.remove(fragment);

            transaction.commitAllowingStateLoss();
        }

        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.showLoginOrRanking(this.tokenExpired);
        // Pushes whatever rankings were stored while the fragment was not resumed.
        this.refreshRanking();
    }

    private void refreshRanking() {
        // Passes the stored list as is, so it is whatever setRankings last received.
        this.getRankingFragment().setPages(this.rankings);
    }

    public final void setRankings(List<RankingListItem> rankings) {
        this.rankings = rankings;
        if (this.isResumed()) {
            this.refreshRanking();
        }
    }

    private RankingPagerFragment getRankingFragment() {
        return RankingPagerFragment.class.cast(this.getChildFragmentManager().findFragmentById(R.id.ranking_fragment));
    }

    /**
     * Shows exactly one of the two children: the login when showLogin is true, otherwise the
     * ranking pager.
     */
    private void showLoginOrRanking(boolean showLogin) {
        FragmentManager fragmentManager = getChildFragmentManager();
        RankingPagerFragment fragment = getRankingFragment();
        Fragment loginFragment = fragmentManager.findFragmentById(R.id.login_fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (showLogin) {
            transaction.show(loginFragment);
            transaction.hide(fragment);
        } else {
            transaction.hide(loginFragment);
            transaction.show(fragment);
        }
        transaction.commit();
    }

}
