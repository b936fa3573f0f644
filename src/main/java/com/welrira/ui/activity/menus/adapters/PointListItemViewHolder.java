/*
 * Fills one point row of a list from a PointListItem. The constructor looks up every child view
 * once. bind checks that the item really is a point and then passes it to bindPointItem.
 * bindPointItem sets each view with two helpers: text views with empty text are removed from the
 * layout, and image views without a key or without a factory are blanked but keep their space. The
 * travel-time area is shown when its progress bar is on or its tag text is not blank.
 */
package com.welrira.ui.activity.menus.adapters;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.utils.IPointListItem;
import com.welrira.ui.utils.IPointListItem.IPointListItemType;
import com.welrira.ui.utils.PointListItem;
import com.welrira.utils.Formatter;

public final class PointListItemViewHolder implements PointListItemHandler {

	private final ImageView icon;
	private final TextView labelTextView;
	private final TextView underIconTextView;
	private final TextView underLabelTextView;
	private final ImageView marker;
	private final View travelTimeLayout;
	private final View travelTimeProgressBar;
	private final TextView travelTimeTextView;

	public PointListItemViewHolder(View holderView) {
		this.labelTextView = (TextView) holderView.findViewById(R.id.label_textview);
		this.underLabelTextView = (TextView) holderView.findViewById(R.id.under_label_textview);
		this.underIconTextView = (TextView) holderView.findViewById(R.id.under_icon_textview);
		this.icon = (ImageView) holderView.findViewById(R.id.icon);
		this.marker = (ImageView) holderView.findViewById(R.id.marker);
		this.travelTimeLayout = holderView.findViewById(R.id.travel_time_layout);
		// The progress bar and the travel-time text are searched only inside travel_time_layout,
		// so the layout must contain both of them.
		this.travelTimeProgressBar = travelTimeLayout.findViewById(R.id.travel_time_progressbar);
		this.travelTimeTextView = (TextView) travelTimeLayout.findViewById(R.id.travel_time_textview);
	}

	/**
	 * The drawableFactory may be null, and then both icons come out blank and invisible.
	 */
	public void bindPointItem(PointListItem pointItem, @Nullable DrawableFactory drawableFactory) {
		setImageOrHide(this.icon, pointItem.leftIcon, drawableFactory);
		setTextOrHide(this.underIconTextView, pointItem.detail);
		this.labelTextView.setTypeface(Typeface.DEFAULT, pointItem.sortOrder);
		setTextOrHide(this.labelTextView, pointItem.title);
		setTextOrHide(this.underLabelTextView, pointItem.subtitle);
		setImageOrHide(this.marker, pointItem.rightIcon, drawableFactory);

		// The item's enabled flag controls the progress bar, and its tag is used as the
		// travel-time text.
		final boolean isTravelTimeProgressBarVisible = pointItem.enabled;
		final String travelTimeText = pointItem.tag;
		// The whole area is GONE only when both parts are off. For example, with enabled false and
		// tag "  " the area is GONE even though setTextOrHide makes the text view itself VISIBLE,
		// because that helper checks for empty text, not blank text.
		this.travelTimeLayout.setVisibility(isTravelTimeProgressBarVisible || Formatter.isNotBlank(travelTimeText) ? View.VISIBLE : View.GONE);
		this.travelTimeProgressBar.setVisibility(isTravelTimeProgressBarVisible ? View.VISIBLE : View.GONE);
		setTextOrHide(this.travelTimeTextView, travelTimeText);
	}

	/**
	 * GONE rather than INVISIBLE, so a row without this text takes no space for it.
	 */
	private static void setTextOrHide(TextView v, CharSequence text) {
		if (Formatter.isEmpty(text)) {
			v.setVisibility(View.GONE);
		}
		else {
			v.setVisibility(View.VISIBLE);
			v.setText(text);
		}
	}

	/**
	 * The drawable is cleared as well as hidden, so an icon from an earlier bind of this holder is
	 * not kept. INVISIBLE keeps the image's space in the row.
	 */
	private static void setImageOrHide(ImageView imageView, DrawableKey drawableKey, @Nullable DrawableFactory drawableFactory) {
		if (drawableKey == null || drawableFactory == null) {
			imageView.setImageDrawable(null);
			imageView.setVisibility(View.INVISIBLE);
		}
		else {
			final Drawable drawable = drawableFactory.createDrawable(drawableKey);
			imageView.setImageDrawable(drawable);
			imageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void bind(IPointListItem pointItem, DrawableFactory drawableFactory) {
		// Items of other types are ignored. The cast depends on isPoint() being true only for
		// PointListItem instances.
		if (pointItem.getItemType().isPoint()) {
			final PointListItem point = (PointListItem) pointItem;
			bindPointItem(point, drawableFactory);
		}
	}

	@Override
	public IPointListItemType getItemType() {
		return IPointListItemType.POINT;
	}
}
