/*
 * Hosts the map's button columns, side containers, bottom panel, a warning-report panel with its
 * details, a submenu pointer and a menu tutorial hint, and animates them in and out. Slide
 * animations go through a ViewAnimator created in readAttributes and fed the views it tracks in
 * onFinishInflate. The details and warnings panels grow and shrink their layout width through one
 * shared ValueAnimator field. StateListeners hear about warning-panel changes from onLayout,
 * touches from onTouchEvent and details visibility on detach, and parking button clicks go to a
 * ParkingLocationListener when one is set. Saved state records whether the auto-hide buttons were
 * hidden and whether the panels were laid out, and restoring reapplies both without animation.
 */
package com.welrira.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.map.ParkingLocationListener;
import com.welrira.ui.controller.MapButtonsController;
import com.welrira.ui.controller.UserTutorialManager;
import com.welrira.ui.controller.WarningPanelCallbacks;
import com.welrira.ui.navigator.SaveParkingLocationType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapButtonsContainer extends RelativeLayout {
	/**
	 * The parcel holds superState first, then one byte for buttonsHidden and one for
	 * panelsVisible; the Parcel constructor reads them in the order writeToParcel writes them, so
	 * the two must change together.
	 */
	private static final class SavedState implements Parcelable {
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public final SavedState createFromParcel(Parcel paramAnonymousParcel) {
				return new MapButtonsContainer.SavedState(paramAnonymousParcel);
			}

			public final SavedState[] newArray(int paramAnonymousInt) {
				return new MapButtonsContainer.SavedState[paramAnonymousInt];
			}
		};
		private Parcelable superState;
		private boolean buttonsHidden;
		private boolean panelsVisible;

		/**
		 * A null loader makes Parcel fall back to its default class loader when it reads
		 * superState.
		 */
		private SavedState(Parcel paramParcel) {
			this.superState = paramParcel.readParcelable(null);
			this.buttonsHidden = (paramParcel.readByte() != 0);
			this.panelsVisible = (paramParcel.readByte() != 0);
		}

		/**
		 * Used when saving: both flags start false and onSaveInstanceState fills them in
		 * afterwards.
		 */
		private SavedState(Parcelable paramParcelable) {
			this.superState = paramParcelable;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel paramParcel, int paramInt) {
			paramParcel.writeParcelable(this.superState, 0);
			// Each boolean takes one byte, 1 for true and 0 for false; on reading, any non-zero
			// byte counts as true.
			paramParcel.writeByte((byte) (this.buttonsHidden ? 1 : 0));
			paramParcel.writeByte((byte) (this.panelsVisible ? 1 : 0));
		}
	}

	/**
	 * Keeps the toggle button unclickable while a collapse runs, so it cannot start a second
	 * animation on the same view. On end the view becomes GONE.
	 */
	private final class HideAnimatorListener extends AnimatorListenerAdapter {
		private final View view;

		private HideAnimatorListener(View paramView) {
			this.view = paramView;
		}

		/**
		 * A cancelled collapse leaves the view at whatever width it had reached and does not set
		 * it GONE; only the toggle button becomes clickable again.
		 */
		public final void onAnimationCancel(Animator paramAnimator) {
			MapButtonsContainer.this.toggleButton.setClickable(true);
		}

		public final void onAnimationEnd(Animator paramAnimator) {
			this.view.setVisibility(View.GONE);
			// Skipped while warningsShowing is true, so a collapse that finishes after showDetails
			// does not remove the pointer showDetails has just added.
			if (!MapButtonsContainer.this.warningsShowing)
				MapButtonsContainer.this.restoreDetailsLayout();
			MapButtonsContainer.this.toggleButton.setClickable(true);
		}

		public final void onAnimationStart(Animator paramAnimator) {
			MapButtonsContainer.this.toggleButton.setClickable(false);
		}
	}

	/**
	 * Drives a view's layout width from an Integer ValueAnimator: every frame writes the animated
	 * value into the view's existing LayoutParams and sets them again so the view is laid out
	 * anew.
	 */
	private final class WidthAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
		private final View view;

		WidthAnimatorListener(View paramView) {
			this.view = paramView;
		}

		public final void onAnimationUpdate(ValueAnimator paramValueAnimator) {
			this.view.getLayoutParams().width = ((Integer) paramValueAnimator.getAnimatedValue()).intValue();
			this.view.setLayoutParams(this.view.getLayoutParams());
		}
	}

	/**
	 * Callbacks this container fires to registered listeners; the list is kept in stateListeners.
	 */
	public static abstract interface StateListener {
		/**
		 * Fired only from onDetachedFromWindow, and only when warnings, details or a pointer are
		 * showing; the argument tells whether the details panel is VISIBLE.
		 */
		public abstract void onDetailsVisibility(boolean paramBoolean);

		/**
		 * Fired once for each touch that reaches this container's onTouchEvent, before the menu
		 * hint is dismissed.
		 */
		public abstract void onTouchInteraction();

		/**
		 * Fired from onLayout when the warning confirmation panel goes from shown to not shown.
		 */
		public abstract void onWarningsHidden();

		/**
		 * Fired from onLayout when the warning confirmation panel goes from not shown to shown.
		 */
		public abstract void onWarningsShown();
	}

	/**
	 * Pixel sizes for the submenu pointer; onFinishInflate replaces these starting values with
	 * 18dp and 36dp scaled by display density, e.g. density 2.0 gives 36 and 72. Being static,
	 * they are shared by every instance.
	 */
	private static int pointerInset = 18;
	private static int pointerSpan = 36;
	/**
	 * The width animator shared by positionAndAnimate and collapseWidth; each new width animation
	 * replaces this reference.
	 */
	private ValueAnimator animator;
	/**
	 * Read from the first styleable attribute; when true, onFinishInflate gives the left and right
	 * button columns half the screen width each.
	 */
	private boolean equalWidths;
	public ViewAnimator animationHelper;
	public WarningPanelCallbacks hidingInfo;
	/**
	 * listHeight and listWidth are set in positionAndAnimate and read by updateWarningsLayout to
	 * size adapter items.
	 */
	private int listHeight;
	private int listWidth;
	/**
	 * Whether the warning confirmation panel was shown at the last layout; onLayout notifies
	 * listeners only when this changes.
	 */
	public boolean warningsConfirmationShown = false;

	private ParkingLocationListener destinationListener;

	public ImageView toggleButton;
	/**
	 * Becomes true in animatePanels; until then the parking button setters change visibility at
	 * once instead of animating.
	 */
	public boolean laidOut;
	/**
	 * True from showDetails until dismissDetails; HideAnimatorListener checks it before resetting
	 * the details layout.
	 */
	public boolean warningsShowing;
	/**
	 * addStateListener skips a listener that is already present, so each listener is called once
	 * per event.
	 */
	private final List<StateListener> stateListeners = new ArrayList<StateListener>();
	private View.OnClickListener saveLocationListener = new View.OnClickListener() {
		public final void onClick(View view) {
			// The save, payment, finish and new-route click listeners all do nothing while no
			// ParkingLocationListener is set.
			if (MapButtonsContainer.this.destinationListener != null) {
				MapButtonsContainer.this.destinationListener.onParkingLocationSaved(SaveParkingLocationType.ON_DESTINATION_REACHED);
			}
		}
	};
	private final View.OnClickListener parkingPaymentListener = new View.OnClickListener() {
		public final void onClick(View view) {
			if (MapButtonsContainer.this.destinationListener != null) {
				MapButtonsContainer.this.destinationListener.onParkingNavigate();
			}
		}
	};
	private final View.OnClickListener finishListener = new View.OnClickListener() {
		public final void onClick(View view) {
			if (MapButtonsContainer.this.destinationListener != null) {
				MapButtonsContainer.this.destinationListener.onParkingCleared();
			}
		}
	};
	private final View.OnClickListener newRouteListener = new View.OnClickListener() {
		public final void onClick(View view) {
			if (MapButtonsContainer.this.destinationListener != null) {
				MapButtonsContainer.this.destinationListener.onParkingDismissed();
			}
		}
	};
	private OnTouchListener menuTouchListener = new OnTouchListener() {
		public final boolean onTouch(View view, MotionEvent event) {
			// Returning false leaves the touch for the menu's own click
			// handling.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The hint is dismissed on finger release over the menu; other actions leave it
				// showing.
				MapButtonsContainer.this.dismissMenuHint();
			}
			return false;
		}
	};
	private View tutorialAnchor;

	public MapButtonsContainer(Context context) {
		super(context);
		// readAttributes also creates animationHelper, so every constructor calls it before
		// onFinishInflate or any panel method uses the helper.
		readAttributes(context, null);
	}

	public MapButtonsContainer(Context context, AttributeSet attributes) {
		super(context, attributes);
		readAttributes(context, attributes);
	}

	public MapButtonsContainer(Context context, AttributeSet attributes, int styleAttr) {
		super(context, attributes, styleAttr);
		readAttributes(context, attributes);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MapButtonsContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		readAttributes(context, attrs);
	}

	/**
	 * Moves the details panel's top margin from its current value to the screen height minus the
	 * details height, or minus a third of it when expand is true. With a 1920 px screen and a 300
	 * px details height, false targets 1620 and true targets 1820; false also collapses the toggle
	 * button's width, while true resets the details layout first.
	 */
	public final void animateDetailsPanel(boolean expand) {
		final View detailsPanel = findViewById(R.id.cb_details);
		final int newPosition = getResources().getDisplayMetrics().heightPixels - (expand ? getReportWarningDetailsHeight() / 3 : getReportWarningDetailsHeight());
		if (expand) {
			restoreDetailsLayout();
		} else {
			collapseWidth(toggleButton);
		}
		// Starting from the current top margin means a new call picks up from wherever the panel
		// is. This local animator is separate from the shared width animator field.
		ValueAnimator animator = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) detailsPanel.getLayoutParams()).topMargin, newPosition);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public final void onAnimationUpdate(ValueAnimator paramAnonymousValueAnimator) {
				Integer value = (Integer) paramAnonymousValueAnimator.getAnimatedValue();
				RelativeLayout.LayoutParams layoutParamsd = (RelativeLayout.LayoutParams) detailsPanel.getLayoutParams();
				layoutParamsd.topMargin = value.intValue();
				detailsPanel.setLayoutParams(layoutParamsd);
			}
		});
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setDuration(700L);
		animator.start();
	}

	/**
	 * Marks the container laid out. Without animation, or while the helper is already animating,
	 * it jumps to the final state through applyPanelVisibility(true). Otherwise the button columns
	 * slide in, the side containers slide out, and the bottom panel slides down and ends
	 * INVISIBLE.
	 */
	public final void animatePanels(boolean toAnimate) {
		this.laidOut = true;
		if ((!toAnimate) || (animationHelper.isAnimating())) {
			applyPanelVisibility(true);
			return;
		}
		if (!animationHelper.isAnimating()) {
			View leftButtons = findViewById(R.id.left_buttons);
			View leftContainer = findViewById(R.id.left_container);
			View rightButtons = findViewById(R.id.right_buttons);
			View rightContainer = findViewById(R.id.right_container);
			View bottomPanel = findViewById(R.id.bottom_panel);

			slideInOutLeft(leftButtons, leftContainer);
			slideInOutRight(rightButtons, rightContainer);

			bottomPanel.startAnimation(animationHelper.animateWithVisibility(bottomPanel,
					R.anim.slide_out_down, Integer.valueOf(View.INVISIBLE)));
		}
	}

	/**
	 * True shows both button columns and makes the side containers and bottom panel INVISIBLE, and
	 * false does the reverse. Animations on the five views are cancelled before the visibilities
	 * are set, so the values set here are applied to views with no slide running.
	 */
	public final void applyPanelVisibility(boolean paramBoolean) {
		int j;
		if (paramBoolean) {
			j = View.VISIBLE;
		} else {
			j = View.INVISIBLE;
		}
		int k;
		if (paramBoolean) {
			k = View.INVISIBLE;
		} else {
			k = View.VISIBLE;
		}
		final View leftButtons = findViewById(R.id.left_buttons);
		final View leftContainer = findViewById(R.id.left_container);
		final View rightButtons = findViewById(R.id.right_buttons);
		final View rightContainer = findViewById(R.id.right_container);
		final View bottomPanel = findViewById(R.id.bottom_panel);

		animationHelper.cancelAll();
		animationHelper.cancelAnimation(leftButtons);
		animationHelper.cancelAnimation(leftContainer);
		animationHelper.cancelAnimation(rightButtons);
		animationHelper.cancelAnimation(rightContainer);
		animationHelper.cancelAnimation(bottomPanel);

		leftButtons.setVisibility(j);
		leftContainer.setVisibility(k);
		rightButtons.setVisibility(j);
		rightContainer.setVisibility(k);
		bottomPanel.setVisibility(k);
	}

	/**
	 * The incoming view is made VISIBLE before its slide starts so the slide can be seen; the
	 * outgoing view slides left and the helper leaves it INVISIBLE.
	 */
	public final void slideInOutLeft(View inView, View outView) {
		inView.setVisibility(View.VISIBLE);
		inView.startAnimation(animationHelper.animate(inView, R.anim.slide_in_right));
		outView.startAnimation(animationHelper.animateWithVisibility(outView, R.anim.slide_out_left,
				Integer.valueOf(View.INVISIBLE)));
	}

	/**
	 * Mirror of slideInOutLeft: the incoming view uses slide_in_left and the outgoing view slides
	 * right and ends INVISIBLE.
	 */
	public final void slideInOutRight(View inView, View outView) {
		inView.setVisibility(View.VISIBLE);
		inView.startAnimation(animationHelper.animate(inView, R.anim.slide_in_left));
		outView.startAnimation(animationHelper.animateWithVisibility(outView, R.anim.slide_out_right,
				Integer.valueOf(View.INVISIBLE)));
	}

	/**
	 * Before laidOut, visibility is set directly. Afterwards it animates only when the helper is
	 * idle and the requested state differs from the current one; those two early returns also skip
	 * the setEnabled call at the end.
	 */
	public void setDestinationParkingPaymentEnabled(boolean paramBoolean) {
		View localView = findViewById(R.id.parking_payment);
		if (!this.laidOut) {
			int i;
			if (!paramBoolean) {
				i = View.INVISIBLE;
			} else {
				i = View.VISIBLE;
			}

			localView.setVisibility(i);
		} else {
			if (animationHelper.isAnimating()) {
				return;
			}
			// Groups as (visibility == VISIBLE) == paramBoolean, so it returns when the button
			// already shows the requested state.
			if (localView.getVisibility() == View.VISIBLE == paramBoolean) {
				return;
			}
			if (paramBoolean) {
				localView.setVisibility(View.VISIBLE);
				localView.startAnimation(animationHelper.animate(localView, R.anim.slide_in_right));
			} else {
				localView.startAnimation(animationHelper.animateWithVisibility(localView, R.anim.slide_out_left,
						Integer.valueOf(View.INVISIBLE)));
			}
		}
		localView.setEnabled(paramBoolean);
	}

	/**
	 * A non-null listener shows and enables the button and a null one hides and disables it. After
	 * laidOut, a busy helper or an unchanged state leaves visibility and the enabled flag alone,
	 * but the listener is still replaced.
	 */
	public void setNearbyParkingsClickListener(View.OnClickListener paramOnClickListener) {
		View localView = findViewById(R.id.find_parking);
		boolean bool;
		if (paramOnClickListener != null) {
			bool = true;
		} else {
			bool = false;
		}
		if (!this.laidOut) {
			int i;
			if (!bool) {
				i = View.INVISIBLE;
			} else {
				i = View.VISIBLE;
			}
			localView.setVisibility(i);
			localView.setEnabled(bool);
		} else if (!animationHelper.isAnimating() && (localView.getVisibility() == View.VISIBLE) != bool) {
			if (bool) {
				localView.setVisibility(View.VISIBLE);
				localView.startAnimation(animationHelper.animate(localView, R.anim.slide_in_left));
			} else {
				localView.startAnimation(animationHelper.animateWithVisibility(localView, R.anim.slide_out_right,
						Integer.valueOf(View.INVISIBLE)));
			}
			localView.setEnabled(bool);

		}
		localView.setOnClickListener(paramOnClickListener);
	}

	public void setOnDestinationReachedListener(ParkingLocationListener paramDestinationHandlerListener) {
		this.destinationListener = paramDestinationHandlerListener;
	}

	/**
	 * Index 0 of the MapButtonsContainer styleable becomes equalWidths, with false as the default;
	 * with no attribute set it stays false. The TypedArray is recycled after the read.
	 */
	private void readAttributes(Context paramContext, AttributeSet paramAttributeSet) {
		if (paramAttributeSet != null) {
			TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.MapButtonsContainer);
			this.equalWidths = localTypedArray.getBoolean(0, false);
			localTypedArray.recycle();
		}
		this.animationHelper = new ViewAnimator(paramContext);
	}

	/**
	 * isShown also requires every ancestor to be visible. A change from false to true fires
	 * onWarningsShown, a change from true to false fires onWarningsHidden, and an unchanged value
	 * fires nothing.
	 */
	protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
		boolean bool = findViewById(R.id.warning_confirmation_panel).isShown();
		if ((bool) && (bool != this.warningsConfirmationShown)) {
			notifyWarningsShown();
		} else if (bool != this.warningsConfirmationShown) {
			notifyWarningsHidden();
		}
		this.warningsConfirmationShown = bool;

	}

	final void notifyWarningsHidden() {
		Iterator localIterator = this.stateListeners.iterator();
		while (localIterator.hasNext())
			((StateListener) localIterator.next()).onWarningsHidden();
	}

	public final void notifyWarningsShown() {
		Iterator localIterator = this.stateListeners.iterator();
		while (localIterator.hasNext())
			((StateListener) localIterator.next()).onWarningsShown();
	}

	/**
	 * Runs once the children are inflated, since every lookup here needs them. It converts the
	 * pointer sizes to pixels, hides the tutorial hint until onMeasure places it, sizes the
	 * columns, registers views with the helper, and starts the payment and save-location buttons
	 * hidden and disabled.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		toggleButton = (ImageView) findViewById(R.id.cb_button);
		pointerInset = (int) (18.0F * getResources().getDisplayMetrics().density);
		pointerSpan = (int) (36.0F * getResources().getDisplayMetrics().density);
		((AbsListView) findViewById(R.id.warnings_items)).setSaveEnabled(false);
		collectAutoHideViews();
		// Stays GONE here; onMeasure only sets its margins and width, and UserTutorialManager
		// shows it.
		findViewById(R.id.hint_tutorial).setVisibility(View.GONE);
		View leftButtons = findViewById(R.id.left_buttons);
		View rightButtons = findViewById(R.id.right_buttons);
		if (equalWidths) {
			setHalfScreenWidth(leftButtons, leftButtons.getLayoutParams());
			setHalfScreenWidth(rightButtons, rightButtons.getLayoutParams());
		}

		// Registers the views whose slides the helper handles in animatePanels,
		// applyPanelVisibility and the parking button setters.
		animationHelper.track(leftButtons);
		animationHelper.track(rightButtons);
		animationHelper.track(findViewById(R.id.left_container));
		animationHelper.track(findViewById(R.id.right_container));
		animationHelper.track(findViewById(R.id.bottom_panel));
		animationHelper.track(findViewById(R.id.parking_payment));
		animationHelper.track(findViewById(R.id.find_parking));
		findViewById(R.id.parking_payment).setEnabled(false);
		findViewById(R.id.parking_payment).setVisibility(View.INVISIBLE);
		setSaveLocationEnabled(false);
		findViewById(R.id.parking_payment).setOnClickListener(this.parkingPaymentListener);
		findViewById(R.id.save_parking_location).setOnClickListener(this.saveLocationListener);
		findViewById(R.id.finish).setOnClickListener(this.finishListener);
		findViewById(R.id.new_route).setOnClickListener(this.newRouteListener);

	}

	/**
	 * Splits the screen width minus padding on both sides in two; with a width of 1080 and padding
	 * of 8 each column gets (1080 - 16) / 2 = 532.
	 */
	private void setHalfScreenWidth(final View view, final ViewGroup.LayoutParams layoutParams) {
		int padding = getResources().getDimensionPixelSize(R.dimen.navi_padding_tiny);
		layoutParams.width = (int) ((getResources().getDisplayMetrics().widthPixels - padding * 2) / 2f);
		view.setLayoutParams(layoutParams);
	}

	public final void setSaveLocationEnabled(boolean enabled) {
		findViewById(R.id.save_parking_location).setEnabled(enabled);
		findViewById(R.id.save_parking_location).setVisibility((enabled) ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The callbacks are told to be visible when the zoom-in button is not VISIBLE, meaning the
	 * auto-hide buttons are currently hidden.
	 */
	public void setViewHidingInfo(WarningPanelCallbacks hidingInfo) {
		this.hidingInfo = hidingInfo;
		this.hidingInfo.setVisible(findViewById(R.id.zoom_in_button).getVisibility() != View.VISIBLE);
	}

	/**
	 * Every measure pass clears tutorialAnchor. When the hint is due, hint_tutorial is placed to
	 * the right of the menu: left = menu x + menu height, top = menu y - (menu height - indicator
	 * offset) / 2, width = two thirds of the measured width. A menu at (0, 400) with height 100
	 * and offset 20 gives left 100 and top 360.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		tutorialAnchor = null;
		if (shouldShowMenuHint(getContext())) {
			final View tutorialAnchorView = findViewById(R.id.hint_tutorial);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tutorialAnchorView.getLayoutParams();
			View menu = findViewById(R.id.menu);
			int height = menu.getHeight();
			int[] location = new int[2];
			menu.getLocationOnScreen(location);
			int[] position = new int[]{
					location[0] + height,
					(int) (location[1] - (height - getResources().getDimension(R.dimen.navi_tutorial_indicator_offset_vertical)) / 2f)
			};
			params.leftMargin = position[0];
			params.topMargin = position[1];
			params.width = (getMeasuredWidth() * 2 / 3);
			tutorialAnchorView.setLayoutParams(params);
			tutorialAnchor = tutorialAnchorView;
		}
		// Attaches the hiding callbacks to the menu and sound button unless they already show in
		// the menu, and then deactivates them. It runs after the hint auto-dismisses, or at once
		// when the hint is not pending or not yet due.
		final Runnable ensureHidingStarted = new Runnable() {
			@Override
			public void run() {
				View menu = findViewById(R.id.menu);
				if (hidingInfo != null && !hidingInfo.isShownIn(menu)) {
					hidingInfo.attachTo(menu);
					hidingInfo.attachTo(findViewById(R.id.sound_button));
					hidingInfo.setActive(false);
				}
			}
		};
		// Set again on every measure pass, so releasing a touch over the menu always dismisses the
		// hint.
		findViewById(R.id.menu).setOnTouchListener(menuTouchListener);
		if (this.tutorialAnchor != null) {
			UserTutorialManager.showAutoDismiss(tutorialAnchor, UserTutorialManager.Type.MAP_MENU_HINT, ensureHidingStarted);
		}

		// The same test collectAutoHideViews uses to decide whether the menu and sound button
		// auto-hide.
		if (!UserTutorialManager.isPending(UserTutorialManager.Type.MAP_MENU_HINT, getContext()) || !shouldShowMenuHint(getContext())) {
			ensureHidingStarted.run();
		}

	}

	/**
	 * Does nothing unless onMeasure set an anchor. It dismisses the hint with an animation and
	 * then attaches the hiding callbacks, though unlike onMeasure it does not deactivate them; the
	 * anchor is cleared only when the hint is no longer pending or no longer due.
	 */
	private void dismissMenuHint() {

		if (this.tutorialAnchor != null) {
			Runnable ensureHidingStarted = new Runnable() {
				@Override
				public void run() {
					View menu = findViewById(R.id.menu);
					if (hidingInfo != null && !hidingInfo.isShownIn(menu)) {
						hidingInfo.attachTo(menu);
						hidingInfo.attachTo(findViewById(R.id.sound_button));
					}
				}
			};

			if (tutorialAnchor != null) {
				UserTutorialManager.dismissWithAnimation(tutorialAnchor, UserTutorialManager.Type.MAP_MENU_HINT, ensureHidingStarted);
			}

			if (!UserTutorialManager.isPending(UserTutorialManager.Type.MAP_MENU_HINT, getContext()) || !shouldShowMenuHint(getContext())) {
				ensureHidingStarted.run();
				tutorialAnchor = null;
			}
		}
	}

	/**
	 * The hint becomes due once the stored map entry count reaches 3: a count of 2 gives false and
	 * 3 gives true.
	 */
	public static boolean shouldShowMenuHint(Context context) {
		return new PersistentSettingsStore(context).getInt(PersistentRegistryKeys.MAP_ENTRY_COUNT) >= 3;
	}

	/**
	 * Returns an empty set when the auto-hide preference is off. Otherwise it holds the zoom
	 * in/out, tracking and zoom views, plus the menu and sound button unless the hint is both due
	 * and pending, so those two stay visible while the hint points at the menu.
	 */
	public final Set<View> collectAutoHideViews() {
		final Set<View> autoHideViews = new HashSet<View>();
		if (new DefaultSettingsStore(getContext()).getBoolean(RegistryKeys.PREF_AUTOHIDE_MAP_BUTTONS)) {
			if (!shouldShowMenuHint(getContext()) || !UserTutorialManager.isPending(UserTutorialManager.Type.MAP_MENU_HINT, getContext())) {
				autoHideViews.add(findViewById(R.id.menu));
				autoHideViews.add(findViewById(R.id.sound_button));
			}
			autoHideViews.add(this.findViewById(R.id.zoom_in_button));
			autoHideViews.add(this.findViewById(R.id.zoom_out_button));
			autoHideViews.add(this.findViewById(R.id.tracking_button));
			autoHideViews.add(this.findViewById(R.id.zoom_view));
		}
		return autoHideViews;

	}

	/**
	 * setWarningsVisible(true) runs collapseWidth on the warnings panel, which ends GONE. The
	 * hiding callbacks are activated only when the flag is true and callbacks exist, and the
	 * container stops being clickable.
	 */
	public final void hideAll(boolean paramBoolean) {
		setWarningsVisible(true);

		if ((paramBoolean) && (this.hidingInfo != null))
			this.hidingInfo.setActive(true);

		setClickable(false);
	}

	/**
	 * Clears any old pointer, then places a new pointer image inside submenu_pointer using
	 * padding: left = anchor x + anchor height + navi_padding, top = anchor y - height / 2 +
	 * orientation offset. With the anchor at (10, 500), height 80, padding 16, portrait and span
	 * 72, left is 106 and top is 514, and the call returns {142, 514} once the 36 px inset is
	 * added.
	 */
	public final int[] showSubmenuPointer(ImageView paramImageView) {
		restoreDetailsLayout();
		int[] arrayOfInt1 = new int[2];
		paramImageView.getLocationOnScreen(arrayOfInt1);
		ImageView localImageView = new ImageView(getContext());
		localImageView.setImageResource(R.drawable.map_submenu_pointer);

		int height = paramImageView.getHeight();
		int left = (int) (arrayOfInt1[0] + height + getResources().getDimension(R.dimen.navi_padding));
		int top = arrayOfInt1[1] - height / 2 + getPointerOffset();

		localImageView.setPadding(
				left,
				top,
				getPaddingRight(),
				getPaddingBottom());
		((FrameLayout) findViewById(R.id.submenu_pointer)).addView(localImageView);
		// onTouchEvent reads this flag, so the next touch is consumed if details or warnings are
		// visible.
		setClickable(true);
		return new int[]{left + pointerInset, top};
	}

	/**
	 * Three quarters of pointerSpan in portrait or an undefined orientation, and half in
	 * landscape; a span of 72 gives 54 or 36.
	 */
	private int getPointerOffset() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? pointerSpan * 3 / 4
				: getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? pointerSpan / 2
				: pointerSpan * 3 / 4;
	}

	/**
	 * Removes every pointer. If the secondary option is GONE, it first lowers the main option's
	 * top and bottom margins by half the secondary's layout height each, then shows it. Because
	 * this happens only on the change from GONE to VISIBLE, repeated calls do not keep shrinking
	 * the margins; a height of 60 takes 30 off each margin.
	 */
	private void restoreDetailsLayout() {
		((FrameLayout) findViewById(R.id.submenu_pointer)).removeAllViews();
		View details = this.findViewById(R.id.cb_details);
		View secondaryOption = details.findViewById(R.id.warning_secondary_option);
		if (secondaryOption.getVisibility() == View.GONE) {
			int secondaryOptionHeight = secondaryOption.getLayoutParams().height;
			((LinearLayout.LayoutParams) details.findViewById(R.id.warning_main_option).getLayoutParams()).topMargin -= secondaryOptionHeight / 2;
			((LinearLayout.LayoutParams) details.findViewById(R.id.warning_main_option).getLayoutParams()).bottomMargin -= secondaryOptionHeight / 2;
			secondaryOption.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True collapses the panel's width to zero with an animation and leaves it GONE; false hides
	 * it at once.
	 */
	public final void setWarningsVisible(boolean visible) {
		View view = this.findViewById(R.id.cb_warnings);
		if (visible) {
			collapseWidth(view);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Positions and opens the view without resizing the adapter's items.
	 */
	public final void showAt(int position, int verPosition, View view, int maxWidth) {
		this.positionAndAnimate(position, verPosition, view, maxWidth, false);
	}

	/**
	 * The width is the screen width minus position, capped by maxWidth when positive, and grows
	 * from 0 to that value; 1080 - 142 = 938 stays 938 under a cap of 938. The left margin is
	 * position, the right and bottom margins are navi_padding_small, and the top margin is that
	 * padding when verPosition is negative, otherwise verPosition minus the padding.
	 */
	public final void positionAndAnimate(int position, int verPosition, View view, int maxWidth, boolean updateSize) {
		// The view's current params supply only width and height; the margins are all set below.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.getLayoutParams());
		int width = getResources().getDisplayMetrics().widthPixels - position;
		if (maxWidth > 0) {
			width = Math.min(maxWidth, width);
		}
		if (animator != null) {
			// Finishes the previous animator at once, so an earlier collapse completes before this
			// view is shown again.
			animator.end();
		}
		animator = ValueAnimator.ofInt(0, width);
		animator.addUpdateListener(new WidthAnimatorListener(view));
		animator.start();

		params.leftMargin = position;
		params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.navi_padding_small);

		if (verPosition < 0) {
			params.topMargin = params.bottomMargin;
		} else {
			params.topMargin = verPosition - getResources().getDimensionPixelSize(R.dimen.navi_padding_small);
		}
		params.rightMargin = getResources().getDimensionPixelSize(R.dimen.navi_padding_small);
		view.setLayoutParams(params);
		view.setVisibility(View.VISIBLE);

		// The list gets the panel width minus twice the side margin, and the height left on screen
		// after the top and bottom margins and cb_warnings_offset.
		listWidth = width - params.rightMargin * 2;
		listHeight = getResources().getDisplayMetrics().heightPixels - params.topMargin - params.bottomMargin - getResources().getDimensionPixelSize(R.dimen.cb_warnings_offset);

		if (updateSize) {
			updateWarningsLayout();
		}
	}

	private void updateWarningsLayout() {
		AbsListView warningsView = (AbsListView) findViewById(R.id.warnings_items);
		if ((findViewById(R.id.warnings_items) != null) && (warningsView.getAdapter() != null)) {
			WarningsAdapter warningsAdapter = (WarningsAdapter) warningsView.getAdapter();
			// A list shows a single column; any other view lays the items out in two columns.
			int columnsCount = warningsView instanceof ListView ? 1 : 2;
			// A list has one row per item. A grid uses ceil(n / ceil(n / 3)), so it never has more
			// than 3 rows: 7 items give ceil(7 / 3) = 3 rows and 4 items give 4 / 2 = 2 rows.
			final int rowsCount = warningsView instanceof ListView ? warningsAdapter.getCount() : (int) Math.ceil(warningsAdapter.getCount() / (Math.ceil(warningsAdapter.getCount() / 3.0)));
			// An empty adapter is counted as one row so the height never divides by zero.
			warningsAdapter.itemHeight = (listHeight / Math.max(1, rowsCount));
			// With listHeight 600 and 7 grid items each item is 200 px high, and a 900 px
			// listWidth gives 450 px per column.
			warningsAdapter.itemWidth = (listWidth / columnsCount);
		}
	}

	/**
	 * The adapter's items are sized before the selection jumps to the last item, which scrolls the
	 * list to its end.
	 */
	public void setAdapter(BaseAdapter adapter) {
		final AbsListView warningsView = (AbsListView) findViewById(R.id.warnings_items);
		warningsView.setAdapter(adapter);
		if (adapter instanceof WarningsAdapter) {
			updateWarningsLayout();
		}
		warningsView.setSelection(adapter.getCount() - 1);

	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		((AbsListView) findViewById(R.id.warnings_items)).setOnItemClickListener(listener);
	}

	/**
	 * The countdown exists only as the TextView's text; text that is not a whole number makes
	 * parseInt throw NumberFormatException.
	 */
	public int getCurrentTimeToSend() {
		return Integer.parseInt(((TextView) findViewById(R.id.time_to_send)).getText().toString());
	}

	/**
	 * Dismisses the hiding callbacks and marks warnings showing, then collapses the warnings panel
	 * (or hides it at once for a simple menu). It places the pointer, opens the details at the
	 * pointer's x, sets the icon and resets the counter. Each menu entry is then filled into the
	 * details view and bound to its button id, and a click runs the entry's next action and then
	 * hideAll(false).
	 */
	public final void showDetails(Map<Integer, MapButtonsController.MapButton> menu, Drawable icon, boolean simpleMenu) {
		if (hidingInfo != null) {
			hidingInfo.dismiss();
		}
		warningsShowing = true;
		setWarningsVisible(!simpleMenu);
		setClickable(true);

		int[] pointerLocation = showSubmenuPointer(toggleButton);

		final View details = findViewById(R.id.cb_details);
		int[] detailsLocation = new int[2];
		details.getLocationOnScreen(detailsLocation);
		// The details panel's top sits the report height above the screen bottom, and its width is
		// capped by availableSize from the pointer x.
		showAt(pointerLocation[0], getResources().getDisplayMetrics().heightPixels - getReportWarningDetailsHeight(),
				details, availableSize(pointerLocation[0]));

		((ImageView) details.findViewById(com.facebook.R.id.icon)).setImageDrawable(icon);
		((TextView) findViewById(R.id.time_to_send)).setText("6");

		for (final Integer buttonId : menu.keySet()) {
			final MapButtonsController.MapButton handler = menu.get(buttonId).fillUp(details);
			details.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
				public final void onClick(View view) {
					handler.nextAction().run();
					hideAll(false);
				}
			});
		}
	}

	/**
	 * The report height plus big padding above and below, e.g. 200 + 24 * 2 = 248.
	 */
	public int getReportWarningDetailsHeight() {
		return getResources().getDimensionPixelSize(R.dimen.report_warning_height) + getResources().getDimensionPixelSize(R.dimen.navi_padding_big) * 2;
	}

	/**
	 * Uses the shorter screen side, so the result does not depend on orientation: 1080x1920 with
	 * position 142 gives 938.
	 */
	public final int availableSize(int position) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return Math.min(dm.widthPixels, dm.heightPixels) - position;
	}

	/**
	 * Animates from the view's current layout width to 0. HideAnimatorListener keeps the toggle
	 * button unclickable while it runs, and at the end sets the view GONE and restores the details
	 * layout when no warnings are showing.
	 */
	private void collapseWidth(View view) {
		animator = ValueAnimator.ofInt(view.getLayoutParams().width, 0);
		animator.addUpdateListener(new WidthAnimatorListener(view));
		animator.addListener(new HideAnimatorListener(view));
		animator.start();
	}

	/**
	 * Stores seconds + 1, so setTimeToSend(5) shows "6" and the next decrementTimeToSend returns
	 * 5.
	 */
	public final void setTimeToSend(int seconds) {
		((TextView) findViewById(R.id.time_to_send)).setText(Integer.toString(seconds + 1));
	}

	/**
	 * Reads the text, subtracts one, writes it back and returns it; with no lower bound, calls
	 * past 0 give negative numbers.
	 */
	public final int decrementTimeToSend() {
		TextView timeToSend = (TextView) findViewById(R.id.time_to_send);
		int time = Integer.parseInt(timeToSend.getText().toString()) - 1;
		timeToSend.setText(Integer.toString(time));
		return time;
	}

	/**
	 * warningsShowing is cleared before the collapse starts, so when HideAnimatorListener ends it
	 * resets the details layout and removes the pointer. hideAll(true) also collapses the warnings
	 * panel and activates the hiding callbacks.
	 */
	public final void dismissDetails() {
		View view = this.findViewById(R.id.cb_details);
		warningsShowing = false;
		setClickable(false);
		hideAll(true);
		collapseWidth(view);
	}

	public final void addStateListener(StateListener stateListener) {
		if (!stateListeners.contains(stateListener))
			stateListeners.add(stateListener);
	}

	public final void removeStateListener(StateListener stateListener) {
		stateListeners.remove(stateListener);
	}

	/**
	 * Listeners are told whether details are visible only when warnings, details or a pointer are
	 * present, and this happens before the normal detach.
	 */
	protected void onDetachedFromWindow() {
		boolean hasAnyPanelVisible = findViewById(R.id.cb_warnings).getVisibility() == View.VISIBLE || findViewById(R.id.cb_details).getVisibility() == View.VISIBLE
				|| ((FrameLayout) findViewById(R.id.submenu_pointer)).getChildCount() > 0;
		if (hasAnyPanelVisible) {
			boolean detailsVisible = findViewById(R.id.cb_details).getVisibility() == View.VISIBLE;
			for (StateListener stateListener : stateListeners) {
				stateListener.onDetailsVisibility(detailsVisible);
			}
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Every touch notifies the listeners, iterating a copy so a listener may remove itself,
	 * dismisses the hint and clears clickable. The touch is consumed only if the container was
	 * clickable and details or warnings are visible, so later touches pass through until something
	 * sets clickable again.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean clickable = isClickable();
		for (StateListener stateListener : new ArrayList<StateListener>(stateListeners)) {
			stateListener.onTouchInteraction();
		}
		dismissMenuHint();
		setClickable(false);
		return (findViewById(R.id.cb_details).getVisibility() == View.VISIBLE || findViewById(R.id.cb_warnings).getVisibility() == View.VISIBLE) && clickable;
	}

	/**
	 * Does nothing unless the auto-hide preference is on. Each view fades to alpha 0 over 1000 ms
	 * and is then set GONE, and the loop walks a copy of the set.
	 */
	public final void hideViews(Set<View> views) {
		if (new DefaultSettingsStore(getContext()).getBoolean(RegistryKeys.PREF_AUTOHIDE_MAP_BUTTONS)) {
			for (final View view : new ArrayList<View>(views)) {
				view.animate().alpha(0).setDuration(1000)
						.withEndAction(new Runnable() {
							public void run() {
								view.setVisibility(View.GONE);
							}
						});
			}
			setClickable(true);
		}
	}

	/**
	 * The zoom-in button's visibility stands for whether all auto-hide views are hidden, and
	 * laidOut is saved as panelsVisible.
	 */
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState newState = new SavedState(superState);
		newState.buttonsHidden = findViewById(R.id.zoom_in_button).getVisibility() != View.VISIBLE;
		newState.panelsVisible = laidOut;
		return newState;
	}

	/**
	 * A state this class did not write goes straight to the superclass. Hidden buttons are
	 * restored by making the current auto-hide set GONE at once, with no fade; that set is empty
	 * when the preference is off. Laid-out panels jump to their final state through
	 * animatePanels(false), which also sets laidOut.
	 */
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState newState = (SavedState) state;
		super.onRestoreInstanceState(newState.superState);
		if (newState.buttonsHidden) {
			Set<View> autoHideViews = collectAutoHideViews();
			for (View autoHideView : autoHideViews) {
				autoHideView.setVisibility(View.GONE);
			}
		}
		if (newState.panelsVisible) {
			animatePanels(false);
		}
	}

}
