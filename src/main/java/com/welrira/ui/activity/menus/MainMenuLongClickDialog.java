/*
 * Builds a long-press dialog of actions for a saved point, using the point and the favourite flag
 * passed as arguments. The option list is assembled conditionally, and that same list produces
 * both the labels and the click dispatch, so a list position always picks the option whose label
 * it shows. Every selection refreshes the widgets, runs its action and then closes the dialog.
 */
package com.welrira.ui.activity.menus;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrira.AppConfig;
import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.o.widget.WelriRaWidgetProvider;
import com.welrira.services.core.IntentAction;
import com.welrira.services.core.LocationIntent;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.ui.activity.dialogs.DialogViews;
import com.welrira.ui.activity.map.MapSearchResults;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.activity.misc.CreateShortcutActivity;
import com.welrira.ui.activity.search.fragments.EditPointNameDialog;
import com.welrira.ui.activity.search.fragments.SharePointOptions;
import com.welrira.ui.utils.PointListItem;
import com.welrira.utils.freesearch.QueryBuilder;
import com.welrira.view.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public final class MainMenuLongClickDialog extends BaseDialog {

	/**
	 * The options that can appear in the menu, each paired with the string resource for its label.
	 */
	private enum MainMenuLongClickOption {
		FAVORITE(R.string.add_to_favorites_main_menu),
		SHARE(R.string.share),
		CHECK_TRAVEL_TIME(R.string.check_travel_time),
		POINTS_DETAILS(R.string.user_point_details),
		SHORTCUT(R.string.create_shortcuts),
		DELETE(R.string.delete);

		private final int labelRes;

		private MainMenuLongClickOption(int labelRes) {
			this.labelRes = labelRes;
		}
	}

	@Override
	@NonNull
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		final PointListItem item = getArguments().getParcelable("param.item");

		// The dialog cannot be built without its point, so a missing argument fails immediately.
		if (item == null)
			throw new IllegalStateException();

        final FavoriteLocation favoriteLocation = item.location;


		// getBoolean returns false when the flag is absent, which causes FAVORITE to be offered.
		boolean isFavorite = getArguments().getBoolean("param.favorite");

		ArrayList<MainMenuLongClickOption> options = new ArrayList<>();

		if (!isFavorite)
			options.add(MainMenuLongClickOption.FAVORITE);

		if (AppConfig.shareEnabled)
			options.add(MainMenuLongClickOption.SHARE);

		options.add(MainMenuLongClickOption.CHECK_TRAVEL_TIME);
		options.add(MainMenuLongClickOption.POINTS_DETAILS);
		options.add(MainMenuLongClickOption.SHORTCUT);


		// The label is lowercased and trimmed, then checked for a suffix equal to the lowercased
		// home string. If that string reads Home, a label of " My Home " becomes "my home" and
		// matches, which hides DELETE. A null label never matches, so DELETE is shown.
		boolean isHomeShortcut = favoriteLocation.label != null
				&& favoriteLocation.label.toLowerCase().trim().endsWith(getContext().getString(R.string.home).toLowerCase());

		if (!isHomeShortcut)
			options.add(MainMenuLongClickOption.DELETE);


        // A final reference so the anonymous listener can read the list; its order is the same
        // order toLabels used.
        final List<MainMenuLongClickOption> optionsList = options;

		ListView view = DialogViews.createListView(getActivity(), toLabels(options));

		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Widgets are refreshed on every selection, before the chosen action runs.
                WelriRaWidgetProvider.refreshWidgets(getActivity());

                switch (optionsList.get(position)) {
                    case FAVORITE: EditPointNameDialog.newInstance(favoriteLocation).show(getFragmentManager(), "handleFavorite"); break;
                    case SHARE: SharePointOptions.SHARE.perform(getActivity(), favoriteLocation); break;
                    case CHECK_TRAVEL_TIME:
                    LocationIntent.send(IntentAction.REQUEST_TRAVEL_TIME, getActivity(), favoriteLocation);
                    break;
                    // Details sends STORE_POINT and then opens the map with search results that
                    // use this point as the query reference.
                    case POINTS_DETAILS:
                    LocationIntent.send(IntentAction.STORE_POINT, getActivity(), favoriteLocation);
					QueryBuilder queryBuilder = new QueryBuilder();
					queryBuilder.reference = favoriteLocation;
					startActivity(MapViewActivity.createSearchResultsIntent(getActivity(), queryBuilder.toQueryParams(),
							new MapSearchResults(item)));

					break;
                    case DELETE: LocationIntent.send(IntentAction.DELETE_POINT, getActivity(), favoriteLocation); break;
                    case SHORTCUT: CreateShortcutActivity.start(getActivity(), favoriteLocation); break;
                }

                // The dialog closes after any choice, whatever action was taken.
                dismiss();
            }
        });

        return new AlertDialogBuilder(getActivity())
                .setView(view)
                .create();
    }

	private String[] toLabels(List<MainMenuLongClickOption> options) {
		List<String> labels = new ArrayList<>();

		for (MainMenuLongClickOption option : options)
			labels.add(getString(option.labelRes));

		// The labels stay in the same order as the options, which keeps each list position matched
		// to its dispatch.
		return labels.toArray(new String[options.size()]);
	}

	/**
	 * Packs the point and its favourite flag into the arguments that onCreateDialog reads back.
	 */
	public static MainMenuLongClickDialog newInstance(PointListItem item, boolean isFavorite) {
		Bundle args = new Bundle();
		args.putParcelable("param.item", item);
		args.putBoolean("param.favorite", isFavorite);

		MainMenuLongClickDialog dialog = new MainMenuLongClickDialog();
		dialog.setArguments(args);

		return dialog;
	}

}
