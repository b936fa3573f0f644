/*
 * Adapter for the multi-word field in which filter results go straight into the displayed rows and
 * recent entries are requested. A query is flagged as accepted when it is empty or the tokenizer
 * reports the cursor in the first word.
 */
package com.welrira.ui.utils.hints;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.carrotsearch.naviexpert.cityhints.HintPoint;
import com.carrotsearch.naviexpert.cityhints.IHint;
import com.welrira.Orange.R;
import com.welrira.services.core.CityHintProvider;
import com.welrira.ui.DrawableFactory;

import java.util.List;

final class SearchHintsAdapter extends BaseHintsAdapter {
	private final HintTokenizer tokenizer;

	SearchHintsAdapter(Context context, CityHintProvider settings, DrawableFactory iconProvider, HintTokenizer tokenizer) {
		super(context, settings, iconProvider);
		this.tokenizer = tokenizer;
	}

	@Override
	protected final List<IHint> getItems() {
		return hints;
	}

	@Override
	protected final boolean acceptsQuery(CharSequence query) {
		// Reads the flag the shared tokenizer set during its last findTokenStart call.
		return query.length() == 0 || tokenizer.atTokenStart;
	}

	@Override
	protected final boolean includesRecent() {
		return true;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	@Override
	public final int getItemViewType(int position) {
		// Type 0 for rows without a hint point and 1 for rows with one, matching the two layouts
		// used below.
		return hints.get(position).getHintPoint() == null ? 0 : 1;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated for every row; convertView is not reused.
		convertView = inflater.inflate(
			hints.get(position).getHintPoint() == null ? R.layout.search_hint_view : R.layout.search_recent_hint_view,
			null);
		if (position + 1 == getCount()) {
			convertView.findViewById(R.id.underline).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.hints_label)).setText(getHint(position).getName());
		ImageView iconView = (ImageView) convertView.findViewById(R.id.hints_icon);
		HintPoint hintPoint = getHint(position).getHintPoint();
		// When the layout has an icon view, the extra labels are hidden and the icon is set only
		// for rows with a hint point.
		if (iconView != null) {
			convertView.findViewById(R.id.hints_underlabel).setVisibility(View.GONE);
			convertView.findViewById(R.id.dst_label).setVisibility(View.GONE);
			if (hintPoint != null) {
				iconView.setImageDrawable(loadIcon(hintPoint));
				iconView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
}
