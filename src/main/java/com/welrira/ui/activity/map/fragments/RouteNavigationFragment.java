/*
 * Hosts the route navigation layout and can add a ContactsChooserFragment as a child, tracking it
 * by the child's id. That id is saved across recreation, so the chooser is neither added twice nor
 * lost. A back press closes the chooser when it is open and otherwise reports the press as
 * unhandled.
 */
package com.welrira.ui.activity.map.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrira.Orange.R;

import java.util.List;

public class RouteNavigationFragment extends BaseMapFragment {

    /**
     * -1 means no chooser is shown.
     */
    private int fragmentId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.route_navigation_fragment, container, false);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fragmentId = savedInstanceState.getInt("extra.fragment.id", -1);
        }
    }


    public final void showChooser() {
        if (fragmentId < 0) {
            Fragment fragment = Fragment.instantiate(this.getActivity(), ContactsChooserFragment.class.getCanonicalName(), null);
            getChildFragmentManager().beginTransaction().add(R.id.contacs_chooser_container, fragment).commit();
            this.fragmentId = fragment.getId();
            // Running the transaction at once attaches the chooser before this method returns.
            getChildFragmentManager().executePendingTransactions();
        }
    }

    public final boolean hideChooser() {
        if (fragmentId > 0) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            // The chooser is found among the child fragments by the id recorded when it was shown.
            for (Fragment fragment : fragments) {
                if (fragment.getId() == this.fragmentId) {
                    getChildFragmentManager().beginTransaction().remove(fragment).commit();
                    getChildFragmentManager().executePendingTransactions();
                    fragmentId = -1;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean isBackHandled() {
        // A back press counts as handled only when a chooser was actually removed.
        return hideChooser();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved id lets hideChooser find a chooser restored by the child fragment manager.
        outState.putInt("extra.fragment.id", fragmentId);
    }

}
