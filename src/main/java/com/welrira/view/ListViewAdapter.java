/*
 * Turns ListItem objects into list rows. Each item's class picks one of five row layouts, getView
 * inflates that layout only when it gets no recycled view, and the static bind methods fill the
 * layout from the item's fields. bindClickActions prepares a CheckableItem so that a tap or a
 * long-press opens a popup of ClickableItem actions, sized by measureMaxWidth, or opens stats
 * details. Rows are recycled, so most bind steps hide views or clear listeners when a value is
 * absent rather than only setting values that are present.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.ListPopupWindow;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.menus.stats.StatsDetailsActivity;
import com.welrira.ui.utils.listitems.CheckableItem;
import com.welrira.ui.utils.listitems.IconItem;
import com.welrira.ui.utils.listitems.ListItem;
import com.welrira.ui.utils.listitems.TextItem;
import com.welrira.ui.utils.listitems.TimestampItem;
import com.welrira.utils.Formatter;

import java.util.List;

public class ListViewAdapter extends ArrayAdapter<ListItem> {
	/**
	 * Each constant's ordinal is the adapter's view type, so reordering the constants changes the
	 * type ids; a row of that type is inflated from the constant's layout id.
	 */
	@SuppressWarnings("unused")
	private enum Type {
		NORMAL(R.layout.listview_item),
		HEADER(R.layout.listview_item_header),
		ICON(R.layout.listview_item_with_icon),
		POINTS(R.layout.listview_item_with_points),
		RANKING(R.layout.listview_item_ranking);
		
		private int layoutRes;
		
		private Type(int layoutRes) {
			this.layoutRes = layoutRes;
		}
		
		/**
		 * The tests run in this order and the first match wins, so an item that is an instance of
		 * several of these classes gets the earliest type; any other item is NORMAL.
		 */
		public final static ListViewAdapter.Type typeOf(ListItem item) {
			return item instanceof TimestampItem ? RANKING :
				item instanceof CheckableItem ? POINTS :
				item instanceof IconItem ? ICON :
				item instanceof TextItem ? HEADER : NORMAL;
		}
	}
	
	public ListViewAdapter(final Context context, final int layoutID, final List<ListItem> items) {
		super(context, layoutID, items);
	}
	
	@Override
	public int getViewTypeCount() {
		// There are five types, matching the ordinals 0 to 4 that getItemViewType returns, as
		// ListView requires.
		return Type.values().length;
	}
	
	@Override
	public int getItemViewType(final int position) {
		return Type.typeOf(getItem(position)).ordinal();
	}
	
	@Override
	public boolean isEnabled(final int position) {
		final ListItem item = getItem(position);
		// Any TextItem, and any item whose enabled is false, cannot be clicked; for other items
		// ArrayAdapter's own rule applies.
		return !(item instanceof TextItem) && item.enabled ? super.isEnabled(position) : false;
	}
	
	@Override
	@NonNull
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final ListItem item = getItem(position);
		final Type type = Type.typeOf(item);
		// ListView only hands back a convertView of the same view type, so a recycled view already
		// has this type's layout.
		final View contentView = convertView == null ? View.inflate(getContext(), type.layoutRes, null) : convertView;
		
		return bindItem(contentView, item, type);
	}
	
	/**
	 * Returns the widest natural width among all rows, or 0 for an empty adapter. Each row is
	 * built in a throwaway FrameLayout and measured with UNSPECIFIED specs, and one view is reused
	 * across consecutive rows of the same type.
	 */
	public static int measureMaxWidth(final Context context, final ListAdapter listAdapter) {
		int measuredWidth = 0;
		final int count = listAdapter.getCount();
		
		if (count > 0) {
			final FrameLayout measuringFrameLayout = new FrameLayout(context);
			final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			
			int prevType = 0;
			View measuringView = null;
			
			for (int i = 0; i < count; i++) {
				final int type = listAdapter.getItemViewType(i);
				// a view of another type cannot be reused
				if (type != prevType) {
					measuringView = null;
				}
				prevType = type;
				measuringView = listAdapter.getView(i, measuringView, measuringFrameLayout);
				measuringView.measure(widthSpec, heightSpec);
				measuredWidth = Math.max(measuredWidth, measuringView.getMeasuredWidth());
			}
		}
		
		return measuredWidth;
	}
	
	/**
	 * A non-empty action list marks the item highlighted, which shows its more icon when it is
	 * bound as a POINTS row. With no statsGroupId, a tap opens the action popup. With a
	 * statsGroupId, the popup moves to long-press and a tap starts StatsDetailsActivity for that
	 * group and title. Empty actions with a statsGroupId only set the tap; empty actions without
	 * one return the item unchanged.
	 */
	public static CheckableItem bindClickActions(CheckableItem item, List<ClickableItem> actions, Integer statsGroupId, String statsTitle) {
		if (!actions.isEmpty()) {
			item.highlighted = true;
			
			if (statsGroupId == null) {
				item.setClickListener(view -> {
					new Runnable() {
						@Override
						public void run() {
							Context context = view.getContext();
							final ListPopupWindow popup = new ListPopupWindow(context);
							// Each popup row takes its background selector, icon and text color
							// from its ClickableItem. The text comes from ArrayAdapter, which
							// writes the item's toString into R.id.text.
							ArrayAdapter<ClickableItem> popupAdapter = new ArrayAdapter<ClickableItem>(context, R.layout.popup_menu_item, R.id.text, actions) {
								@NonNull
								@Override
								public View getView(int position, View convertView, @NonNull ViewGroup parent) {
									View view = super.getView(position, convertView, parent);
									ClickableItem item = getItem(position);
									view.setBackgroundResource(item.selectorDrawable);
									((ImageView) view.findViewById(R.id.icon)).setImageResource(item.iconDrawable);
									((TextView) view.findViewById(R.id.text)).setTextColor(view.getResources().getColor(item.fontColor));
									return view;
								}
							};
							popup.setAdapter(popupAdapter);
							// The popup hangs from the row's more view and is as wide as its
							// widest action row.
							popup.setAnchorView(view.findViewById(R.id.more));
							popup.setContentWidth(measureMaxWidth(context, popupAdapter));
							
							// Runs the chosen action, then closes the popup.
							popup.setOnItemClickListener((parent, view, position, id) -> {
								((ClickableItem) ((ArrayAdapter) parent.getAdapter()).getItem(position)).execute();
								popup.dismiss();
							});
							popup.setModal(true);
							popup.show();
						}
					}.run();
				});
			} else {
				item.longClickListener = view -> {
					new Runnable() {
						@Override
						public void run() {
							Context context = view.getContext();
							final ListPopupWindow popup = new ListPopupWindow(context);
							ArrayAdapter<ClickableItem> popupAdapter = new ArrayAdapter<ClickableItem>(context, R.layout.popup_menu_item, R.id.text, actions) {
								@NonNull
								@Override
								public View getView(int position, View convertView, @NonNull ViewGroup parent) {
									View view = super.getView(position, convertView, parent);
									ClickableItem item = getItem(position);
									view.setBackgroundResource(item.selectorDrawable);
									((ImageView) view.findViewById(R.id.icon)).setImageResource(item.iconDrawable);
									((TextView) view.findViewById(R.id.text)).setTextColor(view.getResources().getColor(item.fontColor));
									return view;
								}
							};
							popup.setAdapter(popupAdapter);
							popup.setAnchorView(view.findViewById(R.id.more));
							popup.setContentWidth(measureMaxWidth(context, popupAdapter));
							
							popup.setOnItemClickListener((parent, view, position, id) -> {
								((ClickableItem) ((ArrayAdapter) parent.getAdapter()).getItem(position)).execute();
								popup.dismiss();
							});
							popup.setModal(true);
							popup.show();
						}
					}.run();
					// Returning true consumes the long-press, so no tap follows it.
					return true;
				};
			}
		}
		
		// This runs after the actions block, so with a stats group a tap always leads to stats
		// details, whatever the actions are.
		if (statsGroupId != null) {
			item.setClickListener(v -> StatsDetailsActivity.start(v.getContext(), statsGroupId, statsTitle));
		}
		return item;
	}

	/**
	 * Fills a view inflated from type's layout. The caller must pass the type of this same item,
	 * since each case casts item to its class.
	 */
	private static View bindItem(final View result, final ListItem item, final Type type) {
		switch (type) {
		// NORMAL rows only carry texts.
		default:
			bindTexts(result, item);
			break;
		case HEADER:
			final TextItem textItem = (TextItem) item;
			final TextView help = (TextView) result.findViewById(R.id.help);
			
			final String extra = textItem.extra;
			// With no extra text, the help view's listener is cleared and the view is hidden,
			// because a recycled header may have shown help before.
			if (Formatter.isNotEmpty(extra)) {
				final String helpTitle = resolveTitle(result.getResources(), textItem);
				help.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialogBuilder builder = new AlertDialogBuilder(v.getContext());
						// Falls back to R.string.help when the item has no non-blank title.
						if (Formatter.isNotBlank(helpTitle)) {
							builder.setTitle(helpTitle);
						}
						else {
							builder.setTitle(R.string.help);
						}
						builder
								.setMessage(extra)
								.setPositiveButton(R.string.ok, null)
								.show();
					}
				});
				help.setVisibility(View.VISIBLE);
			} else {
				help.setOnClickListener(null);
				help.setVisibility(View.GONE);
			}
			
			bindTexts(result, textItem);
			break;
		case RANKING :
			// Ranking rows put title in position, subtitle in nick and timestamp in points, and
			// use the highlighted selector when the item is selected.
			final TimestampItem rankingItem = (TimestampItem) item;
			final TextView position = (TextView) result.findViewById(R.id.position);
			position.setText(rankingItem.title);
			final TextView nickName = (TextView)result.findViewById(R.id.nick);;
			nickName.setText(rankingItem.subtitle);
			final TextView points = (TextView)result.findViewById(R.id.points);;
			points.setText(rankingItem.timestamp);
			result.setBackgroundResource(rankingItem.selected?R.drawable.navi_ranking_list_highlighted_selector:R.drawable.navi_ranking_list_selector);
			break;
		case POINTS:
			final CheckableItem checkableItem = (CheckableItem) item;
			
			final TextView note = (TextView) result.findViewById(R.id.points);
			note.setText(checkableItem.note);
			// Checked items show their note in the accent color.
			note.setTextColor(result.getResources().getColor(checkableItem.checked ? R.color.navi_accented : R.color.font_color));

			boolean interactiveBlame = checkableItem.longClickListener != null;
			// Cleared when absent, so a recycled row does not keep the long-press listener of an
			// earlier item.
			if (interactiveBlame) {
				result.setOnLongClickListener(checkableItem.longClickListener);
			} else {
				result.setOnLongClickListener(null);
				result.setLongClickable(false);
			}

			// The more icon marks an item that bindClickActions gave actions to.
			boolean showMoreIcon = checkableItem.highlighted;
			result.findViewById(R.id.more).setVisibility(showMoreIcon ? View.VISIBLE : View.GONE);

			bindIcon(result, checkableItem);
			break;
		case ICON:
			final IconItem iconItem = (IconItem) item;
			bindIcon(result, iconItem);
			break;
		}
		
		return result;
	}

	/**
	 * Binds into an existing view without going through the adapter; the view must come from the
	 * layout that Type.typeOf picks for this item.
	 */
	public static View bindView(final View result, final ListItem item) {
		Type type = Type.typeOf(item);
		return bindItem(result, item, type);
	}

	private static String resolveTitle(final Resources res, final ListItem item) {
		String title = item.title;

		// A literal title wins, and the resource id is read only when title is null; null is
		// returned when both are absent.
		if (title == null && item.titleResId != null) {
			title = res.getString(item.titleResId);
		}
		return title;
	}

	private static void bindTexts(final View result, final ListItem item) {
		// The span's typeface style comes from badgeCount, and the same span is applied to both
		// the title and the subtitle.
		final StyleSpan boldStyle = new StyleSpan(item.badgeCount);

		final Resources res = result.getResources();
		final String title = resolveTitle(res, item);
		if (Formatter.isNotBlank(title)) {
			SpannableString spanTxt = new SpannableString(title);
			// TextItem titles are set as a plain string, which drops the style; other items get
			// the styled span.
			spanTxt.setSpan(boldStyle, 0, spanTxt.length(), 0);

			((TextView) result.findViewById(R.id.listivew_item_title)).setText(!(item instanceof TextItem) ? spanTxt : spanTxt.toString());
		}

		// The extra and subtitle views exist only in some layouts, so each one is checked for null
		// and hidden when its text is blank.
		final TextView titleExtra1 = (TextView) result.findViewById(R.id.listivew_item_title_extra_1);
		if (titleExtra1 != null) {
			final String description = item.description;
			if (Formatter.isNotBlank(description)) {
				titleExtra1.setVisibility(View.VISIBLE);
				titleExtra1.setText(description);
			} else {
				titleExtra1.setVisibility(View.GONE);
			}
		}

		final TextView titleExtra2 = (TextView) result.findViewById(R.id.listivew_item_title_extra_2);
		if (titleExtra2 != null) {
			final String footer = item.footer;
			if (Formatter.isNotBlank(footer)) {
				titleExtra2.setText(footer);
				titleExtra2.setVisibility(View.VISIBLE);
			} else {
				titleExtra2.setVisibility(View.GONE);
			}
		}

		final TextView subtitle = (TextView) result.findViewById(R.id.listivew_item_subtitle);
		if (subtitle != null) {
			final String _subtitle = item.subtitle;
			if (Formatter.isNotBlank(_subtitle)) {
				SpannableString spanTxt = new SpannableString(_subtitle);
				spanTxt.setSpan(boldStyle, 0, spanTxt.length(), 0);
				
				subtitle.setText(spanTxt);
				subtitle.setVisibility(View.VISIBLE);
			} else {
				subtitle.setVisibility(View.GONE);
			}
		}
	}

	private static void bindIcon(final View result, final IconItem item) {
		// Used as a flag: it becomes 1 once an icon or an icon text is shown, and only then is the
		// icon panel shown.
		int internalMargin = 0;
		
		// The icon, icon text and icon panel are read without null checks, so any layout bound
		// here must contain them.
		final ImageView icon = (ImageView) result.findViewById(R.id.listview_icon);
		final Drawable iconDrawable = item.icon;
		final int iconRes = item.flags;
		// A drawable wins over the resource id held in flags; a flags value of 0 means no
		// resource.
		if (iconDrawable != null) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageDrawable(iconDrawable);
			internalMargin = 1;
		} else if (iconRes != 0) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(iconRes);
			internalMargin = 1;
		} else {
			icon.setVisibility(View.GONE);
			// Clearing the drawable stops a recycled row from keeping the previous item's image.
			icon.setImageDrawable(null);
		}
		
		final TextView iconText = (TextView) result.findViewById(R.id.listview_icon_text);
		final String iconTxt = item.tooltip;
		if (Formatter.isNotBlank(iconTxt)) {
			iconText.setVisibility(View.VISIBLE);
			iconText.setText(iconTxt);
			internalMargin = 1;
		} else {
			iconText.setVisibility(View.GONE);
		}
		
		final View iconPanel = result.findViewById(R.id.listview_icon_panel);
		iconPanel.setVisibility(internalMargin > 0 ? View.VISIBLE : View.GONE);
		
		final ImageView markerView = (ImageView) result.findViewById(R.id.listview_marker);
		// The marker view is optional; iconPosition holds its resource id, or 0 for none.
		if (markerView != null) {
			final int markerRes = item.iconPosition;
			if (markerRes != 0) {
				markerView.setVisibility(View.VISIBLE);
				markerView.setImageResource(markerRes);
			} else {
				markerView.setVisibility(View.GONE);
				markerView.setImageDrawable(null);
			}
		}
		
		// Texts are bound last, for both ICON and POINTS rows.
		bindTexts(result, item);
	}
}
