/*
 * Lists speech-recognition candidates in a choice dialog, followed by up to three saved user
 * locations found by searching with those candidates and, when there are more, a trailing More
 * row. Candidates come from the arguments built by newInstance. Location matches need the host
 * VoiceSearchActivity's service and arrive through updateMatches, either from onActivityCreated or
 * later when the service binds. Matches are kept in instance state, so a recreated dialog rebuilds
 * its list without searching again. A tap is mapped back by position to a candidate, a matched
 * location or More; each choice calls back into the host activity, and then the dialog closes.
 */
package com.welrira.ui.activity.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.pellevio.util.MultiMatcher;
import com.welrira.Orange.R;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;
import com.welrira.ui.activity.menus.adapters.PointListAdapter;
import com.welrira.ui.activity.search.PointsListFragmentActivity;
import com.welrira.ui.activity.search.fragments.PointsListFragment;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.utils.PointListItem;
import com.welrira.ui.utils.PointListItemFactory;
import com.welrira.view.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class VoiceResultsDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Null until a search has run or state has been restored; once it is non-null, the adapter
     * already holds the match rows and updateMatches does not search again.
     */
    private ArrayList<PointListItem> matchedItems;
    private PointListItemFactory itemAdapter;
    private PointListAdapter menuAdapter;
    /**
     * The candidate rows in recognizer order; they always come first in the adapter, and onClick
     * relies on that.
     */
    private List<PointListItem> items;

    /**
     * Copies the matches into a new list, so later changes to the caller's list do not reach the
     * dialog; a null list throws here.
     */
    public static VoiceResultsDialog newInstance(List<String> matches) {
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("extra.results", new ArrayList<>(matches));

        VoiceResultsDialog dialog = new VoiceResultsDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = this.getActivity();
        this.itemAdapter = new PointListItemFactory(activity);
        this.menuAdapter = new PointListAdapter(activity);

        Collection<String> results = this.getResultsArgument();

        DrawableKey searchIcon = DrawableKey.forDrawable(R.drawable.search);
        // One row per candidate, each with the search icon, so adapter position i is candidate i.
        List<PointListItem> items = new ArrayList<PointListItem>(results.size());
        for (String result : results) {
            items.add(PointListItemFactory.fromTitle(result, searchIcon));
        }
        this.items = items;
        this.menuAdapter.addAll(this.items);

        // After recreation, the saved matches are appended right after the candidates, which gives
        // the same layout as before.
        if (savedInstanceState != null) {
            this.matchedItems = savedInstanceState.getParcelableArrayList("state.matched_items");
            if (matchedItems != null) {
                this.showMatchedItems();
            }
        }
    }

    @NonNull
    private List<String> getResultsArgument() {
        // A missing results list throws IllegalStateException instead of producing an empty
        // dialog.
        ArrayList<String> results = this.getArguments().getStringArrayList("extra.results");
        if (results == null) {
            throw new IllegalStateException();
        } else {
            return results;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when no search has run yet, so the restored dialog still searches once the
        // service is available.
        outState.putParcelableArrayList("state.matched_items", this.matchedItems);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this.getActivity());
        // The fragment itself is the click listener, so taps arrive in onClick with the adapter
        // position.
        return dialogBuilder.setAdapter(this.menuAdapter, this).create();
    }

    private void showMatchedItems() {
        // Shows at most three matches: five matches add the first three plus a More row, while two
        // matches add two rows and no More.
        this.menuAdapter.addAll(this.matchedItems.subList(0, Math.min(3, this.matchedItems.size())));
        if (this.matchedItems.size() > 3) {
            this.menuAdapter.add(PointListItemFactory.fromTitle(getString(R.string.more) + "\u2026", null));
        }

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a VoiceSearchActivity or the cast throws; if the service is still null
        // here, onServiceBound in that activity calls updateMatches later.
        VoiceSearchActivity activity = (VoiceSearchActivity) this.getActivity();
        ContextService service = activity.getContextService();
        if (service != null) {
            this.updateMatches(service);
        }
    }

    public final void updateMatches(CoreService service) {
        // Searching happens once per dialog, including across recreation; later calls only refresh
        // the icon provider.
        if (this.matchedItems == null) {
            PointListAdapter menuAdapter = this.menuAdapter;
            // Change notifications are turned off while the rows are rebuilt, and
            // notifyDataSetChanged below refreshes the list once.
            menuAdapter.setNotifyOnChange(false);
            // Clearing and adding the candidates again drops any earlier rows, so the matches
            // follow exactly the candidate rows.
            this.menuAdapter.clear();
            this.menuAdapter.addAll(this.items);

            // Search favorites...
            List<PointListItem> matchedFavorites = PointListItemFactory.fromPoints(
                    service.navigationService.settings.userLocations.search(new MultiMatcher(this.getResultsArgument())));

            ArrayList<PointListItem> matchedItems = new ArrayList<PointListItem>(matchedFavorites);
            this.matchedItems = matchedItems;

            this.showMatchedItems();
        }

        PointListAdapter adapter = this.menuAdapter;
        // Icons come from the service's drawable factory, so the provider is set on every call,
        // once a service is at hand.
        adapter.iconProvider = service.drawableFactory;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Collection<String> results = this.getResultsArgument();
        int resultsCount = results.size();

        VoiceSearchActivity activity = (VoiceSearchActivity) this.getActivity();

        // Positions below the candidate count select a recognized phrase. With 4 candidates and 5
        // matches, positions 0 to 3 are phrases, 4 to 6 are the first three matches, and 7 is
        // More.
        if (which < resultsCount) {
            activity.onVoiceResult(results.toArray(new String[results.size()])[which]);
        } else {
            which -= resultsCount;
            // After subtracting the candidate count, an index under min(3, matches) is a shown
            // match, and anything beyond it is the More row.
            if (which < Math.min(3, this.matchedItems.size())) {
                activity.onPointSelected(this.matchedItems.get(which).location);
            } else {
                // More opens the recent-points list with all candidates and request code 3842;
                // VoiceSearchActivity handles that result as a point choice or a cancel.
                activity.startActivityForResult(PointsListFragmentActivity.createIntent(activity, PointsListFragment.ListType.RECENT, -1, results.toArray(new String[results.size()])), 3842);
            }
        }

        this.dismiss();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Only a real cancel reaches here; the dismiss after a choice does not, so the host hears
        // onVoiceCancelled only when nothing was chosen.
        super.onCancel(dialog);
        VoiceSearchActivity activity = (VoiceSearchActivity) this.getActivity();
        activity.onVoiceCancelled();
    }
}
