/*
 * Adapter that shows AgreementView rows of three kinds and reports whether every agreement row is
 * accepted. Each element supplies its AgreementsViewType, which picks both the view-type code and
 * the layout to inflate, and then binds itself into the row. No row is enabled as a list item.
 */
package com.welrira.ui.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welrira.Orange.R;

import java.util.List;

public final class AgreementsAdapter extends ArrayAdapter<AgreementView> {

	public AgreementsAdapter(@NonNull Context context, @NonNull List<AgreementView> objects) {
		super(context, R.layout.single_text_list_item, objects);
	}

	/**
	 * Uses the element's type code, 0 to 2, as the view type, or -1 when the position yields a
	 * null item.
	 */
	@Override
	public final int getItemViewType(int position) {
		final AgreementView element = getItem(position);
		return element != null ? element.getType().code : -1;
	}

	/**
	 * Three, one per AgreementsViewType constant; the codes returned above must stay below this
	 * count.
	 */
	@Override
	public final int getViewTypeCount() {
		return AgreementsViewType.values().length;
	}

	@Override
	@NonNull
	public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		final AgreementView element = getItem(position);
		if (element == null) {
			convertView = super.getView(position, convertView, parent);
		} else {
			final AgreementsViewType type = element.getType();
			boolean recreate = convertView == null || convertView.getTag() == type;

			if (recreate) {
				// CAPTION and URL share the plain text row layout, and AGREEMENT uses the
				// linkified checkbox row; each inflated row is tagged with its type.
				switch (type) {
				case CAPTION:
				case URL:
					convertView = View.inflate(this.getContext(), R.layout.single_text_list_item, null);
					convertView.setTag(type);
					break;
				case AGREEMENT:
					convertView = View.inflate(this.getContext(), R.layout.single_linkified_checkbox, null);
					convertView.setTag(type);
					break;
				default:
					convertView = super.getView(position, convertView, parent);
					return convertView;
				}
			}

			element.bind(convertView);
		}
		return convertView;
	}

	@Override
	public final boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Returns true for an empty list or one without AGREEMENT rows. With two agreement rows
	 * accepted true and then false, result goes true, then false, and stays false.
	 */
	public final boolean hasAllAgreementsAccepted() {
		boolean result = true;

		for (int i = 0; i < getCount(); i++) {
			AgreementView element = getItem(i);

			// Any row typed AGREEMENT must be an AgreementItem, or the cast throws
			// ClassCastException.
			if (element != null && element.getType() == AgreementsViewType.AGREEMENT) {
				result &= ((AgreementItem) element).data.accepted;
			}
		}

		return result;
	}
}
