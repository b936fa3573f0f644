/*
 * Switches the overlay's top area between three bars: the info bar, the warning bar, and the
 * average-speed-check bar. Each MainModel update picks a bar in priority order. First comes a
 * route warning that is not the speed check's last gate, then the speed-check route, then the info
 * bar. The animating and alternate flags record whether the warning or speed-check bar is up. A
 * one-second retry restores the info bar when a running animation blocked it.
 */
package com.welrira.ui.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.services.core.CompactMapService;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.controller.IndexMapper;
import com.welrira.view.RDS;
import com.welrira.view.ViewAnimator;

public final class InfoBarBinder extends OverlayBinder<MainModel> {
	protected final IndexMapper controller;
	protected final CompactMapService core;
	protected final DrawableFactory iconStore;

	protected View parkingContainer;
	protected View infoBar;
	protected View warningBar;
	/**
	 * Container of the average speed check bar, filled by SpeedWarningView.
	 */
	View ascBar; //average speed check container

	protected ViewAnimator bubble;
	/**
	 * Set while the warning bar is the one swapped in. Cleared when the info bar or the
	 * speed-check bar takes over.
	 */
	protected boolean animating;
	/**
	 * Set while the speed-check bar is shown.
	 */
	boolean alternate;
	/**
	 * True while hideRunnable is posted from update, so at most one retry is queued there.
	 */
	boolean scheduled;
	protected Context context;

	public InfoBarBinder(Handler looper, BinderObserver callback, MainModel m, DrawableFactory iconStore,
						 IndexMapper controller) {
		super(looper, callback, m, R.id.map_overlay_container);
		this.controller = controller;
		// core stays null, so the card binders created in createBinder receive a null service, and
		// WarningCard hides their title view.
		this.core = null;
		this.iconStore = iconStore;
	}

	/**
	 * Removes the pending retry only when one is recorded. cancelHide removes it unconditionally
	 * and is used on detach and rebinding.
	 */
	protected final void cancelScheduled(){
		if(scheduled) {
			scheduled = false;
			hideHandler.removeCallbacks(hideRunnable);
		}
	}

	private void cancelHide(){
		hideHandler.removeCallbacks(hideRunnable);
		scheduled = false;
	}

	final Handler hideHandler = new Handler(Looper.myLooper());

	final Runnable hideRunnable = new Runnable(){
		@Override
		public final void run() {
			// Restores the info bar only once the animator is idle and the warning or speed-check
			// bar is up. Otherwise it re-posts itself one second later.
			if ((alternate || animating) && !bubble.isAnimating()){
				alternate = false;
				animating = false;
				scheduled = false;
				showBars();
			} else {
				hideHandler.postDelayed(hideRunnable, 1000);
			}
		}
	};

	/**
	 * Shows toShow. When toHide is given, toShow slides in from above while toHide slides out and
	 * is left INVISIBLE. The parking container slides down by the warning bar's height minus the
	 * info bar's. Its end action sets the parking payment top margin to that offset so the shift
	 * stays. Example: bars of 120 and 80 pixels give an offset of 40.
	 */
	protected final void swapBars(View toShow, View toHide) {
		if (parkingContainer != null) {
			final View parkingPayment =
					parkingContainer.findViewById(R.id.parking_payment);
			final int offset = warningBar.getHeight() - infoBar.getHeight();
			final Animation animation =
					bubble.slideBy(parkingContainer, 0, offset, new Runnable() {
						@Override
						public void run() {
							final RelativeLayout.LayoutParams params =
									(RelativeLayout.LayoutParams) parkingPayment.getLayoutParams();
							params.topMargin = offset;
							parkingPayment.setLayoutParams(params);
						}
					});
			parkingContainer.startAnimation(animation);
		}
		toShow.setVisibility(View.VISIBLE);
		if (toHide != null) {
			toShow.startAnimation(bubble.animate(toShow, R.anim.slide_in_down));
			toHide.startAnimation(bubble.animateWithVisibility(toHide,
					R.anim.slide_out_up, View.INVISIBLE));
		}
	}

	/**
	 * Reverse of swapBars for the info bar. The parking margin is reset to 0 at once, and the
	 * container slides from the offset back to 0. Then the warning and speed-check bars slide out
	 * and the info bar slides in.
	 */
	protected final void showBars() {
		if (parkingContainer != null) {
			final View parkingPayment =
					parkingContainer.findViewById(R.id.parking_payment);
			final int offset = warningBar.getHeight() - infoBar.getHeight();
			parkingContainer.clearAnimation();
			final RelativeLayout.LayoutParams params =
					(RelativeLayout.LayoutParams) parkingPayment.getLayoutParams();
			params.topMargin = 0;
			parkingPayment.setLayoutParams(params);
			final Animation animation =
					bubble.slideBy(parkingContainer, offset, 0, null);
			parkingContainer.startAnimation(animation);
		}
		warningBar.startAnimation(bubble.slideOutUp(warningBar, View.INVISIBLE));
		ascBar.startAnimation(bubble.slideOutUp(ascBar, View.INVISIBLE));
		infoBar.setVisibility(View.VISIBLE);
		infoBar.startAnimation(bubble.animate(infoBar, R.anim.slide_in_down));
	}

	private RDS nickRds;

	@Override
	public final void onDetach() {
		cancelHide();
		super.onDetach();
	}

	@Override
	protected final ModelBinder<MainModel>.Binding createBinder(View root) {
		// Each rebinding creates a new animator and looks up the views again from the given root.
		context = root.getContext();
		bubble = new ViewAnimator(context);
		parkingContainer = root.findViewById(R.id.parking_payment_container);
		infoBar = root.findViewById(R.id.info_bar);
		warningBar = root.findViewById(R.id.warning_bar);
		ascBar = root.findViewById(R.id.asc_bar);

		// Layouts without a warning bar get no bar switching. infoBar and ascBar are used without
		// null checks below, so a layout with a warning bar must also contain them.
		if (warningBar == null)
			return new EmptyBinding();

		bubble.track(infoBar);
		bubble.track(warningBar);
		if (parkingContainer != null) {
			bubble.track(parkingContainer);
		}

		final WarningInfoBinder warningBinder = new WarningInfoBinder(context, warningBar, controller, iconStore, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the warning card deactivates the route model's warning.
				getModel().routeModel.deactivate();
			}
		}, core);

		final SpeedWarningView speedWarningBinder = new SpeedWarningView(context, ascBar, controller, iconStore, core);

		nickRds = (RDS) warningBar.findViewById(R.id.warning_nick_rds);
		nickRds.setVisibilityParent(warningBar);
		// Starts from a known state: info bar visible, the other two bars invisible, no pending
		// retry, and both flags cleared.
		bubble.cancelAll();
		infoBar.setVisibility(View.VISIBLE);
		warningBar.setVisibility(View.INVISIBLE);
		ascBar.setVisibility(View.INVISIBLE);
		cancelHide();
		animating = false;
		alternate = false;

        return new Binding() {

            @Override
            protected final void update(final InfoModel m) {
                final MainModel model = (MainModel) m;

				final Warning warning = model.routeModel.getTarget();
				if(warning != null){

					AverageSpeedModel avgModel = model.averageSpeedModel;
					// Id of the speed check's last gate, or -1 when any link in the chain is null.
					// A route warning with that id falls through to the speed-check branch instead
					// of the warning bar.
					long speedAlertWID = (avgModel.checkedRoute != null && avgModel.checkedRoute.scAttributes != null &&
							avgModel.checkedRoute.scAttributes.lastGateId != null) ? avgModel.checkedRoute.scAttributes.lastGateId : -1;
					if(warning.id != speedAlertWID){

						cancelScheduled();

						// Swaps only when no animation runs and the warning bar is not already up,
						// and hides the speed-check bar if it was up. The card is rebound on every
						// update regardless.
						if(!bubble.isAnimating() && !animating){
							animating = true;
							if(alternate) {
								alternate = false;
								swapBars(warningBar, ascBar);
							} else {
								swapBars(warningBar, infoBar);
							}
						}
						// routeModel.fixed is passed as the left flag, which picks which of the
						// two packed speed-limit signs WarningCard shows.
						warningBinder.bind(warning, model.routeModel.distance, true, model.routeModel, model.routeModel.fixed);
						return;
					}
				}

				final Warning speedAlert = model.averageSpeedModel.checkedRoute;
				if(speedAlert != null){

					cancelScheduled();

					// Mirrors the warning branch: swaps in the speed-check bar once, hiding the
					// warning bar if it was up, else the info bar.
					if(!bubble.isAnimating() && !alternate){
						alternate = true;
						if(animating){
							animating = false;
							swapBars(ascBar, warningBar);
						} else {
							swapBars(ascBar, infoBar);
						}
					}
					// The average speed goes where WarningCard expects a distance, and the active
					// flag selects the limit sign.
					speedWarningBinder.bind(speedAlert, model.averageSpeedModel.averageSpeed, true, model.averageSpeedModel, model.averageSpeedModel.active);
					return;
				}

				// With nothing to show and the animator idle, restores the info bar only if
				// another bar was up.
				if(!bubble.isAnimating()){
					final boolean wasAlternate = alternate;
					final boolean wasAnimating = animating;
					alternate = false;
					animating = false;

					if (wasAlternate || wasAnimating) {
						showBars();
					}
					return;
				}


				// While an animation runs, a one-second retry is queued so the info bar is
				// restored after it ends.
				if(!scheduled){
					scheduled = true;
					hideHandler.postDelayed(hideRunnable, 1000);
				}

            }
        };
	}
}
