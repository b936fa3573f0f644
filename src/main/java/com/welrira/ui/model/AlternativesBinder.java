/*
 * Pushes a newly computed set of route alternatives from an AlternativesModel into the map screen,
 * then consumes it. If the overlay container holds an AlternativesFragment, an inline host fills
 * the AlternativesOverlay view in place. Any other host switches the fragment to its old mode and
 * opens a RouteAlternativesDialog. Both paths then set the model's alternatives back to null, so
 * each result is presented at most once.
 */
package com.welrira.ui.model;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.services.core.CompactMapService;
import com.welrira.services.navigation.RouteAlternativesInfo;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.ModelBinderHost;
import com.welrira.ui.activity.map.dialogs.DialogManager;
import com.welrira.ui.activity.map.dialogs.RouteAlternativesDialog;
import com.welrira.ui.activity.map.fragments.AlternativesFragment;
import com.welrira.view.AlternativesOverlay;

import java.util.Collections;

public final class AlternativesBinder extends TripBinder<AlternativesModel> {
	/**
	 * Set from the hostIsMap constructor argument; true selects the in-place overlay path, false
	 * selects the dialog path.
	 */
	final boolean inline;
	final DialogManager dialogs;
	final CompactMapService service;

	public AlternativesBinder(Handler uiThread, BinderObserver supervisor, AlternativesModel model, CompactMapService service, DialogManager dialogsMgr, boolean hostIsMap) {
		super(uiThread, supervisor, model);
		this.inline = hostIsMap;
		this.service = service;
		this.dialogs = dialogsMgr;
	}

	@Override
	public final ModelBinder<AlternativesModel>.Binding createBinding(ModelBinderHost owner) {
		// The activity is captured once, when the binding is created, and every later update uses
		// it.
		final FragmentActivity activity = owner.getHostActivity();

		return new Binding() {
			@Override
			protected final void update(InfoModel obj) {
				final AlternativesModel model = (AlternativesModel) obj;
				RouteAlternativesInfo alternatives = model.alternatives;
				// Looked up on each update because the fragment in the container can change
				// between calls; anything that is not an AlternativesFragment means nothing is
				// shown.
				Fragment downloadFragment = activity.getSupportFragmentManager().findFragmentById(R.id.map_overlay_container);

				if (alternatives != null) {
					if (downloadFragment instanceof AlternativesFragment) {
						if (AlternativesBinder.this.inline) {
							((AlternativesFragment) downloadFragment).setOldMode(false);
							if (downloadFragment != null) {
								AlternativesOverlay overlay = (AlternativesOverlay) ((AlternativesFragment) downloadFragment).getActivity().findViewById(R.id.alternatives_overlay);
								// The overlay is refreshed in a fixed order: data, then buttons
								// for the stored route types, then the route token, then
								// descriptions. Highlight and selection come last, so they read
								// the token that updateRouteToken just recomputed.
								overlay.params.alternativesInfo = model.alternatives;
								overlay.routeSummaries = Collections.unmodifiableList(model.alternatives.summaries);
								overlay.bindButtons(AlternativesBinder.this.service.storage.getRouteTypes());
								overlay.updateRouteToken();
								overlay.description.setRoutes(overlay.routeSummaries, overlay);
								// A description panel that is currently open is made invisible
								// while the new routes are bound.
								if (overlay.descriptionVisible) {
									overlay.description.setVisibility(View.INVISIBLE);
								}
								overlay.highlightRoute(overlay.routeToken);
								overlay.setRoute(overlay.routeToken);
							}
						} else {
							((AlternativesFragment) downloadFragment).setOldMode(true);
							// The dialog appears only while the activity is resumed; otherwise
							// this result is dropped, because the model is cleared below in either
							// case.
							if (((BaseActivity) activity).getResumed()) {
								RouteAlternativesDialog dialog = RouteAlternativesDialog.newInstance(alternatives, AlternativesBinder.this.service.storage.getRouteTypes());
								AlternativesBinder.this.dialogs.showDialog(dialog, activity.getSupportFragmentManager(), "alternatives_dialog");
							}
						}
					}

					// setAlternatives notifies observers again; on that pass the outer null check
					// makes update do nothing.
					model.setAlternatives((RouteAlternativesInfo) null);
				}
			}
		};
	}
}
