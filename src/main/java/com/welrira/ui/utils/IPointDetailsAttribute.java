/*
 * Contract for one section of point details, whose kind comes from PointDetailAttributeType.
 * Implementations build the section's view from a resource, reusing convertView, and report a view
 * type.
 */
package com.welrira.ui.utils;

import android.view.View;

import com.welrira.Orange.R;

public interface IPointDetailsAttribute {

	/**
	 * Each kind pairs a section title string resource with the row layout resource used to show
	 * it.
	 */
	enum PointDetailAttributeType {

        HOURS_AND_PAYMENT(R.string.poi_details_hours, R.layout.point_details_content_with_icon_item),
        CONTACT(R.string.poi_details_contact, R.layout.point_details_content_with_icon_item),
        ACTIONS(R.string.actions, R.layout.point_details_content_with_icon_item),
        DESCRIPTION(R.string.additional_info, R.layout.point_details_content_with_icon_item),
        PRICING(R.string.parking_pricing, R.layout.point_details_content_with_icon_item),
        /**
         * RESTRICTIONS is the only kind that uses the double-string layout; every other kind
         * shares the content-with-icon layout.
         */
        RESTRICTIONS(R.string.parking_restrictions, R.layout.point_details_double_string_item),
        COMMENTS(R.string.parking_comments, R.layout.point_details_content_with_icon_item),
        OPERATOR(R.string.parking_operator, R.layout.point_details_content_with_icon_item),
        ADDITIONAL_INFO(R.string.parking_additional_info, R.layout.point_details_content_with_icon_item);

        public final int titleResId;
        public final int layoutResId;

        PointDetailAttributeType(int titleResId, int layoutResId) {
            this.titleResId = titleResId;
            this.layoutResId = layoutResId;
        }
    }

	View createView(int resource, View convertView);
	int getViewType();
	PointDetailAttributeType getAttributeType();
}
