/*
 * Runs a bottom panel with an assistant view, a parking-search button and a parking icon, whose
 * visibilities follow one of four State values. Each public setter takes one changed flag,
 * combines it with the other flag from the current state, maps the pair to a State and passes it
 * to applyState. applyState animates each view in or out, except after a restore, when the state
 * is applied without animation. The state is saved by enum name in a Bundle, next to the
 * superclass state.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrira.Orange.R;
import com.welrira.ui.components.AssistantView;
import com.welrira.utils.Formatter;

public class MapBottomPanel extends LinearLayout {
	private ImageView showParkingView;
	private AssistantView assistantView;
	private Button searchParkingButton;
	private State state;
	private final ViewAnimator animator;
	private final boolean useLeftSlide;
	
	public MapBottomPanel(Context context) {
		this(context, null);
	}
	
	public MapBottomPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MapBottomPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MapBottomPanel);
		// Index 0 of the MapBottomPanel styleable makes the parking icon slide sideways instead of
		// vertically.
		useLeftSlide = attributes.getBoolean(0, false);
		attributes.recycle();
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		animator = new ViewAnimator(context);

		// The layout is attached to this panel, so the three views below are looked up among its
		// children.
		inflater.inflate(R.layout.map_bottom_panel, this, true);
		showParkingView = (ImageView) findViewById(R.id.show_parking);
		assistantView = (AssistantView) findViewById(R.id.assist_view);
		searchParkingButton = (Button) findViewById(R.id.search_parking);
		
		assistantView.setVisibility(GONE);
		searchParkingButton.setVisibility(GONE);
		showParkingView.setVisibility(GONE);
		
		// All three views start hidden to match NONE, which applyState relies on because it skips
		// a state that has not changed.
		state = State.NONE;

		Resources res = getResources();
		// Example with a 40 px frame and no top padding: the gap is max(4, 2) = 4, the line margin
		// is 6, the arrow margin is max(8, 1) = 8 and the compensation is 46, so the button is 8 +
		// 46 = 54 px high.
		final float assistFrameheight = res.getDimension(R.dimen.assist_frame_height);
		final float assistFrameGap = Math.max(assistFrameheight / 10f, 2F);
		final float horizontalLineMargin = 3F * assistFrameGap / 2F;
		final float buttonTopMarginArrowPercent = Math.max(assistFrameheight / 5f, 1);
		
		final float topSpaceCompensation = Math.max(horizontalLineMargin + assistFrameheight, 0F);
        
        final float finalSpaceForCentralLine = topSpaceCompensation + getPaddingTop();
        
        searchParkingButton.setHeight((int) (buttonTopMarginArrowPercent + finalSpaceForCentralLine));
	}
	
	private void hideSearchButton() {
		searchParkingButton.startAnimation(animator.animateWithVisibility(searchParkingButton, R.anim.slide_out_down, GONE));
		searchParkingButton.setVisibility(GONE);
	}
	
	private void hideAssistantView() {
		assistantView.startAnimation(animator.animateWithVisibility(assistantView, R.anim.slide_out_down, GONE));
		assistantView.setVisibility(GONE);
	}
	
	private void hideParkingIcon() {
		// Leaves to the right with useLeftSlide, otherwise downward.
		int slideOutAnimation = useLeftSlide ? R.anim.slide_out_right : R.anim.slide_out_down;
		showParkingView.startAnimation(animator.animateWithVisibility(showParkingView, slideOutAnimation, GONE));
		showParkingView.setVisibility(GONE);
	}
	
	public void setAssistantVisibility(final int visibility) {
		// Keeps the current parking-search flag. A visibility other than VISIBLE or GONE matches
		// no State and gives NONE.
		applyState(State.fromVisibilities(visibility, state.parkingSearchVisibility), false);
	}

	public void setParkingSearchButtonEnabled(final boolean enabled) {
		// For example, enabling with the assistant hidden gives FIND_PARKINGS, and enabling with
		// the assistant visible gives ASSISTANT_FIND_PARKINGS.
		applyState(State.fromVisibilities(state.assistantVisibility, enabled ? View.VISIBLE : View.GONE), false);
	}
	
	public void setSearchButtonOnClickListener(View.OnClickListener listener) {
		// The button and the parking icon share this listener, so a search starts the same way
		// from either of them.
		searchParkingButton.setOnClickListener(listener);
		showParkingView.setOnClickListener(listener);
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle state = new Bundle();
		state.putParcelable("super", super.onSaveInstanceState());
		state.putString("state", this.state.name());
		return state;
	}
	
	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		// Expects the Bundle written by onSaveInstanceState; a missing, blank or unknown name
		// restores NONE.
		final Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("super"));
		
		final String stateName = bundle.getString("state");
		final State newParkingState = Formatter.isNotBlank(stateName) ? State.fromName(stateName) : State.NONE;
		applyState(newParkingState, true);
	}
	
	public final void applyState(final State newState, final boolean muteAnimation) {
		// Nothing happens when the state has not changed, so setting the same flags twice plays no
		// animation.
		if (state != newState) {
			state = newState;

			// Used on restore: the visibilities are set at once, with no animation.
			if (muteAnimation) {
				assistantView.setVisibility(state.assistantVisibility);
				searchParkingButton.setVisibility(state.searchButtonVisibility);
				showParkingView.setVisibility(state.parkingIconVisibility);
			} else {
				switch (state) {
					case ASSISTANT_FIND_PARKINGS:
						if (showParkingView.getVisibility() != VISIBLE) {
							showParkingView.setVisibility(VISIBLE);
							// Enters from the left with useLeftSlide, otherwise from below.
							int slideInAnimation = useLeftSlide ? R.anim.slide_in_left : R.anim.slide_in_up;
							showParkingView.startAnimation(animator.animate(showParkingView, slideInAnimation));
						}
						// falls through: the assistant is shown as well
					case ASSISTANT:
						if (assistantView.getVisibility() != VISIBLE) {
							assistantView.setVisibility(VISIBLE);
							assistantView.startAnimation(animator.animate(assistantView, R.anim.slide_in_up));
						}
						// The search button is hidden in both assistant states; in
						// ASSISTANT_FIND_PARKINGS the parking icon shows in its place.
						hideSearchButton();
						// Going from ASSISTANT_FIND_PARKINGS to ASSISTANT removes the icon.
						if (state == State.ASSISTANT && showParkingView.getVisibility() == VISIBLE) {
							hideParkingIcon();
						}
						break;
					case FIND_PARKINGS:
						if (searchParkingButton.getVisibility() != VISIBLE) {
							searchParkingButton.setVisibility(VISIBLE);
							searchParkingButton.startAnimation(animator.animate(searchParkingButton, R.anim.slide_in_up));
						}
						hideAssistantView();
						hideParkingIcon();
						break;
					// NONE hides everything.
					default:
						hideSearchButton();
						hideAssistantView();
						if (showParkingView.getVisibility() == VISIBLE) {
							hideParkingIcon();
						}
						break;
				}
			}
		}
	}
	
	public enum State {
		NONE(GONE, GONE, GONE, GONE),
		/**
		 * The arguments follow the constructor order: assistant, parking search, search button,
		 * parking icon. So FIND_PARKINGS shows only the button, and ASSISTANT_FIND_PARKINGS shows
		 * the assistant and the icon but not the button.
		 */
		FIND_PARKINGS(GONE, VISIBLE, VISIBLE, GONE),
		ASSISTANT(VISIBLE, GONE, GONE, GONE),
		ASSISTANT_FIND_PARKINGS(VISIBLE, VISIBLE, GONE, VISIBLE);


		private final int assistantVisibility;
		private final int searchButtonVisibility;
		/**
		 * This is the requested search flag that fromVisibilities and the setters use, not the
		 * visibility of a view.
		 */
		private final int parkingSearchVisibility;
		private final int parkingIconVisibility;

		State(int assistantVisibility, int parkingSearchVisibility, int searchButtonVisibility, int parkingIconVisibility) {
			this.assistantVisibility = assistantVisibility;
			this.searchButtonVisibility = searchButtonVisibility;
			this.parkingSearchVisibility = parkingSearchVisibility;
			this.parkingIconVisibility = parkingIconVisibility;
		}

		static State fromName(final String name) {
			for (final State current : values()) {
				if (current.name().equals(name)) {
					return current;
				}
			}

			return NONE;
		}
		
		/**
		 * Each of the four GONE/VISIBLE pairs matches exactly one constant; any other pair falls
		 * back to NONE.
		 */
		static State fromVisibilities(final int assistantVisibility, final int parkingSearchVisibility) {
			for (final State current : values()) {
				if (assistantVisibility == current.assistantVisibility && parkingSearchVisibility == current.parkingSearchVisibility) {
					return current;
				}
			}
			
			return NONE;
		}
	}
}
