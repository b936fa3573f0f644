/*
 * Fills a warning card view from a Warning: distance text, title from the map service's warning
 * types, the type icon, and a speed-limit sign. Subclasses bind the attributes in bindDetail,
 * typed by the model they receive. bind first picks the time layout, then fills the views in
 * order. It returns false, leaving later views untouched, when the type or limit sign cannot be
 * resolved.
 */
package com.welrira.ui.model;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.RegistrationMode;
import com.welrira.datamodel.maps.compact.LimitSign;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.net.protocol.objects.WarningAttributes;
import com.welrira.net.protocol.objects.WarningType;
import com.welrira.services.core.CompactMapService;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.controller.IndexMapper;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.graphics.icons.IconStoreKind;

public abstract class WarningCard<T extends AbstractInfoModel> {

	protected final IndexMapper mapper;
	protected Context context;
	protected final CompactMapService service;
	protected final View root;
	protected final DrawableFactory iconStore;
	final ImageView warningImage;
	final TextView titleView;
	final TextView distanceView;
	final View timeContainer;
	final View altTimeContainer;
	final ImageView limitImage;

	WarningCard(CompactMapService mapService, DrawableFactory iconStore, IndexMapper mapper,
			View root, Context context) {
		this.service = mapService;
		this.iconStore = iconStore;
		this.mapper = mapper;
		this.warningImage = (ImageView) root.findViewById(R.id.warning_img);
		this.root = root;
		this.titleView = (TextView) root.findViewById(R.id.warning_title);
		this.timeContainer = root.findViewById(R.id.warning_time_container_main);
		this.altTimeContainer = root.findViewById(R.id.warning_time_container_alternative_screen_view);
		this.context = context;
		this.limitImage = (ImageView) root.findViewById(R.id.warning_limit);
		this.distanceView = (TextView) root.findViewById(R.id.warning_distance);
	}

	/**
	 * Binds without distance, animation or model. The null left flag makes the speed limit need a
	 * map-service lookup.
	 */
	public final boolean bind(Warning warning) {
		return bind(warning, Double.NaN, false, null, null);
	}

	public final boolean bind(Warning warning, double distance,
			boolean animate, T warningModel, Boolean left) {


		Configuration config = context.getResources().getConfiguration();

		boolean shouldUseAlternativeLayout = false;

		// Small screens in landscape use the alternative time container.
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)) {
				shouldUseAlternativeLayout= true;
			}
		}

		// The registration mode flag can also force the alternative layout, whatever the screen.
		if(!RegistrationMode.EMAIL.msisdn){
			shouldUseAlternativeLayout = true;
		}

		setAlternateLayout(shouldUseAlternativeLayout);

		String distanceText;
		// A NaN distance, as passed by the one-argument bind, empties the text. This runs before
		// the null-warning check, so a null warning still updates it.
		if(Double.isNaN(distance)){
			distanceText = "";
		} else {
			distanceText = ""
					+ com.welrira.utils.Formatter.formatDistance(distance, root.getResources());
		}
		distanceView.setText(distanceText);

		if (warning == null)
			return false;

		final int typeIndex = warning.typeId;
		// Without a map service the title is hidden. With one, an unknown type id returns false
		// after only the layout and distance are set.
		if (service != null) {
			final WarningType type = service.storage.getWarnings().findById(typeIndex);
			if (type == null) {
				return false;
			}

			final String text = type.name;
			if (com.welrira.utils.Formatter.isNotEmpty(text)) {
				titleView.setText(text);
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}
		} else {
			titleView.setVisibility(View.GONE);
		}
		// Runs before the icons for every warning whose type resolved.
		bindDetail(warning.attributes, warningModel);

		Drawable drawable = iconStore.createDrawable(DrawableKey.forLayered(typeIndex,
				IconStoreKind.WARNING));
		warningImage.setImageDrawable(drawable);

		// The animate flag shows either the warning icon or the speed placeholder.
		warningImage.setVisibility(animate? View.VISIBLE: View.GONE);
		root.findViewById(R.id.warning_speed_placeholder).setVisibility(animate? View.GONE: View.VISIBLE);

		Drawable limitDrawable = null;
		Short limit = warning.attributes.speedLimit;
		if (limit != null) {
			final int mappedValue;
			// the low byte and the high byte each hold a limit sign id
			byte ls = limit.byteValue();
			// Example: a limit of 0x0A05 gives low id 5 and high id 10.
			byte hs = (byte) (limit >> 8);
			// With no left flag, the sign with the lower limit is chosen through the service's
			// LimitSign lookup. A missing service or unknown sign returns false and keeps the
			// previous limit image.
			if (left == null) {
				if (service == null)
					return false;
				final SparseArray<LimitSign> mapsById = service.mapsById;
				final LimitSign ls1 = mapsById.get(ls);
				final LimitSign hs1 = mapsById.get(hs);
				if (ls1 != null && hs1 != null) {
					if (ls1.limit > hs1.limit) {
						ls = hs;
					}
					mappedValue = mapper.mapIndex(ls);
				} else
					return false;
			} else {
				// A given flag picks the low byte when true and the high byte when false.
				mappedValue = mapper.mapIndex(left ? ls : hs);
			}
			limitDrawable = iconStore.createDrawable(DrawableKey.forLayered(mappedValue, IconStoreKind.SPEED_LIMIT));
		}

		// A null drawable clears the limit image when the warning has no speed limit.
		limitImage.setImageDrawable(limitDrawable);
		return true;
	}

	/**
	 * Exactly one of the two time containers is left visible.
	 */
	protected void setAlternateLayout(boolean alternative){
		if (alternative) {
			timeContainer.setVisibility(View.GONE);
			altTimeContainer.setVisibility(View.VISIBLE);
		} else {
			timeContainer.setVisibility(View.VISIBLE);
			altTimeContainer.setVisibility(View.GONE);
		}
	}

	protected abstract void bindDetail(WarningAttributes detail, T obj);
}
