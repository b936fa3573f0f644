/*
 * Parking section of a POI report form, made of five text fields (price, places count, weight
 * limit, max width, max height) and three spinners (security level, parking type, LPG). initViews
 * binds the widgets and must run first, since every later method uses them. onServiceReady fills
 * the security and type spinners from the service's POI descriptors and the LPG spinner from a
 * fixed enum. It keeps each spinner's position in an index field, where Integer.MAX_VALUE means
 * nothing is chosen. saveState, restoreState and prefill feed text and indices into the widgets.
 * convert copies the entered values into the shared PoiFormData and builds the descriptor, and
 * show aligns label pairs after layout.
 */
package com.welrira.ui.activity.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.model.TreeNode;
import com.welrira.net.protocol.objects.ParkingAttributes;
import com.welrira.net.protocol.objects.ParkingCategory;
import com.welrira.net.protocol.objects.ParkingType;
import com.welrira.net.protocol.objects.PoiDescriptor;
import com.welrira.net.protocol.objects.PoiDescriptors;
import com.welrira.net.protocol.objects.SecurityLevel;
import com.welrira.services.context.ContextService;
import com.welrira.ui.controller.PointsDetailsManager;
import com.welrira.utils.Formatter;

public final class ParkingSpecificForm extends BasePoiForm {

    private EditText priceField;
    private EditText placesCountField;
    private EditText weightLimitField;
    private EditText maxWidthField;
    private EditText maxHeightField;
    private Spinner typeSpinner;
    private Spinner lpgSpinner;
    private Spinner securitySpinner;
    /**
     * Integer.MAX_VALUE marks no selection; convert reads a spinner only when its index is below
     * it.
     */
    int securityIndex = Integer.MAX_VALUE;
    int typeIndex = Integer.MAX_VALUE;
    int lpgIndex = Integer.MAX_VALUE;

    public ParkingSpecificForm(Activity activity) {
        super(activity);
    }

    @Override
    protected final int getFormContainerId() {
        return R.id.parking_poi_form;
    }

    /**
     * Shows the price field and its label only when the category with the same id is payable. With
     * no descriptors or no matching category, the visibility is left as it was, and when several
     * categories share the id the last one wins.
     */
    public final void updateVisibility(TreeNode category, PoiDescriptors poiDescriptors) {
        if (poiDescriptors != null && poiDescriptors.parkingCategories != null) {
            for (ParkingCategory parkingCategory : poiDescriptors.parkingCategories) {
                // category must be non-null whenever categories are listed, since its id is read
                // for each entry.
                if (category.id == parkingCategory.id.intValue()) {
                    int visibility = parkingCategory.payable ? View.VISIBLE : View.GONE;
                    priceField.setVisibility(visibility);
                    activity.findViewById(R.id.poi_parking_price_label).setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Renders both the closed spinner and its drop-down with navi_spinner_dropdown_item, and lets
     * each ItemRenderer write its own label.
     */
    private class ParkingAdapter extends ArrayAdapter<ItemRenderer> {

        public ParkingAdapter(Context context, ItemRenderer[] array) {
            // The simple_spinner_item passed here is not used for display, because both overrides
            // inflate their own layout when no view is recycled.
            super(context, android.R.layout.simple_spinner_item, android.R.id.text1, array);
            setDropDownViewResource(R.layout.navi_spinner_dropdown_item);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.navi_spinner_dropdown_item, null);
            }
            ItemRenderer item = this.getItem(position);
            item.bindView(convertView);
            // Every drop-down row gets at least the preferred list item height.
            convertView.setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.prefered_list_item_height));
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.navi_spinner_dropdown_item, null);
            }
            if (position < Integer.MAX_VALUE) {
                ItemRenderer item = this.getItem(position);
                item.bindView(convertView);
            }
            else {
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(R.string.choose);
            }
            return convertView;
        }
    }

    @Override
    public final void onServiceReady(ContextService service) {
        SecurityItem[] securityItems = null;
        // When the descriptors or a list are missing, the security and type spinners get no
        // adapter, and prefill later skips them.
        PoiDescriptors descriptors = service.settingsManager.remoteData.storage.getPoiDescriptors();
        if (descriptors != null && descriptors.securityLevels != null) {
            securityItems = new SecurityItem[descriptors.securityLevels.length];
            for (int i = 0; i < descriptors.securityLevels.length; i++) {
                securityItems[i] = new SecurityItem(descriptors.securityLevels[i]);
            }
            // The service serves as the adapter's Context.
            ParkingAdapter securityAdapter = new ParkingAdapter(service, securityItems);
            securitySpinner.setAdapter(securityAdapter);
            // Applies any index restored by restoreState, so a restored selection carries over
            // only when restoreState has run before the service is ready.
            securitySpinner.setSelection(securityIndex);
        }

        TypeItem[] typeItems = null;
        if (descriptors != null && descriptors.parkingTypes != null) {
            typeItems = new TypeItem[descriptors.parkingTypes.length];
            for (int i = 0; i < descriptors.parkingTypes.length; i++) {
                typeItems[i] = new TypeItem(descriptors.parkingTypes[i]);
            }
            ParkingAdapter typeAdapter = new ParkingAdapter(service, typeItems);
            typeSpinner.setAdapter(typeAdapter);
            typeSpinner.setSelection(typeIndex);
        }

        // LPG options are fixed: TRUE at position 0 and FALSE at position 1, matching their value
        // fields.
        ParkingAdapter lpgAdapter = new ParkingAdapter(service, LpgProhibited.values());
        lpgSpinner.setAdapter(lpgAdapter);
        lpgSpinner.setSelection(lpgIndex);

        // Each listener keeps its index field equal to the chosen position and resets it to
        // Integer.MAX_VALUE when nothing is selected.
        securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    securityIndex = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    securityIndex = Integer.MAX_VALUE;
                }
            });

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    typeIndex = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    typeIndex = Integer.MAX_VALUE;
                }
            });

        lpgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    lpgIndex = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    lpgIndex = Integer.MAX_VALUE;
                }
            });
    }

    @Override
    protected final void initViews() {
        securitySpinner = (Spinner) activity.findViewById(R.id.poi_parking_security);
        priceField = (EditText) activity.findViewById(R.id.poi_parking_price);
        placesCountField = (EditText) activity.findViewById(R.id.poi_parking_places_count);
        weightLimitField = (EditText) activity.findViewById(R.id.poi_parking_weight_limit);
        typeSpinner = (Spinner) activity.findViewById(R.id.poi_parking_type);
        lpgSpinner = (Spinner) activity.findViewById(R.id.poi_parking_lpg_prohibited);
        maxWidthField = (EditText) activity.findViewById(R.id.poi_parking_max_width);
        maxHeightField = (EditText) activity.findViewById(R.id.poi_parking_max_height);
    }

    @Override
    protected final void onPause() {
    }

    @Override
    public final Bundle saveState(Bundle outState) {
        // Indices are saved as they stand, sentinel included, under the keys that restoreState
        // reads back.
        outState.putInt("poi.parking.security", securityIndex);
        outState.putString("poi.parking.price", priceField.getText().toString());
        outState.putString("poi.parking.places.count", placesCountField.getText().toString());
        outState.putString("poi.parking.weight.limit", weightLimitField.getText().toString());

        outState.putInt("poi.parking.type", typeIndex);
        outState.putInt("poi.parking.lpg.prohibited", lpgIndex);
        outState.putString("poi.parking.max.width", maxWidthField.getText().toString());
        outState.putString("poi.parking.max.height", maxHeightField.getText().toString());

        return outState;
    }

    @Override
    public final void restoreState(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 for an absent key, so a bundle without these entries selects the
        // first item rather than none.
        securityIndex = savedInstanceState.getInt("poi.parking.security");
        priceField.setText(savedInstanceState.getString("poi.parking.price"));
        placesCountField.setText(savedInstanceState.getString("poi.parking.places.count"));
        weightLimitField.setText(savedInstanceState.getString("poi.parking.weight.limit"));

        typeIndex = savedInstanceState.getInt("poi.parking.type");
        lpgIndex = savedInstanceState.getInt("poi.parking.lpg.prohibited");
        maxWidthField.setText(savedInstanceState.getString("poi.parking.max.width"));
        maxHeightField.setText(savedInstanceState.getString("poi.parking.max.height"));
    }

    @Override
    public final PoiDescriptor convert(PoiReportForm.PoiFormData pFormData) {
        // Mutates the given form data in place, and sets extended even when every parking field is
        // blank.
        PoiReportForm.PoiFormData formData = pFormData;
        formData.extended = true;

        String price = priceField.getText().toString();
        if (Formatter.isNotBlank(price)) {
            formData.tariffName = priceField.getText().toString();
        }
        // Reads the spinner's current item, not the stored index, and casts it to the item type
        // that onServiceReady put in that adapter.
        if (typeIndex < Integer.MAX_VALUE) {
            formData.slots = ((TypeItem) typeSpinner.getSelectedItem()).value.typeId;
        }
        if (securityIndex < Integer.MAX_VALUE) {
            formData.maxSlots = ((SecurityItem) securitySpinner.getSelectedItem()).value.id;
        }
        if (lpgIndex < Integer.MAX_VALUE) {
            formData.covered = ((LpgProhibited) lpgSpinner.getSelectedItem()).prohibited;
        }

        String placesCount = placesCountField.getText().toString();
        // Blank or non-integer text leaves tariffId untouched. For example, "12a" throws
        // NumberFormatException, which is ignored, while "12" gives 12.
        if (Formatter.isNotBlank(placesCount)) {
            try {
                formData.tariffId = Integer.parseInt(placesCountField.getText().toString());
            } catch (NumberFormatException e) {
                // Unparsable text leaves the field unset.
            }
        }

        String maxHeight = maxHeightField.getText().toString();
        if (Formatter.isNotBlank(maxHeight)) {
            try {
                // Here every comma becomes a dot before normalizing, so "1,2,5" becomes "1.2.5"
                // and then "1.25". The two fields below replace only the first comma, so the same
                // text becomes "1.2,5", fails to parse and leaves the field unset.
                formData.height = Float.parseFloat(normalizeDecimal(maxHeightField.getText().toString().replace(",", ".")));
            } catch (NumberFormatException e) {
                // Unparsable text leaves the field unset.
            }
        }

        String weightLimit = weightLimitField.getText().toString();
        if (Formatter.isNotBlank(weightLimit)) {
            try {
                // For a single comma all three fields agree: "2,5" becomes "2.5" and parses to
                // 2.5.
                formData.length = Float.parseFloat(normalizeDecimal(weightLimitField.getText().toString().replaceFirst(",", ".")));
            } catch (NumberFormatException e) {
                // Unparsable text leaves the field unset.
            }
        }

        String maxWidth = maxWidthField.getText().toString();
        if (Formatter.isNotBlank(maxWidth)) {
            try {
                formData.weight = Float.parseFloat(normalizeDecimal(maxWidthField.getText().toString().replaceFirst(",", ".")));
            } catch (NumberFormatException e) {
                // Unparsable text leaves the field unset.
            }
        }

        // Fields left unset above keep whatever the caller had already put in the form data when
        // createPoi builds the descriptor.
        return formData.createPoi();
    }

    // Keeps the first dot as the decimal separator and drops any further dots.
    private static String normalizeDecimal(String number) {
        // This is the index just past the first dot, or 0 when there is none. For "1.2.3" it is 2,
        // giving "1." plus "23", which is "1.23"; "15" is returned unchanged.
        final int decimalDotIdx = number.indexOf(".") + 1;

        if (decimalDotIdx > 0) {
            number = number.substring(0, decimalDotIdx) + number.substring(decimalDotIdx).replace(".", "");
        }

        return number;
    }

    /**
     * Lets each spinner entry write its own label into the row's text1 view.
     */
    interface ItemRenderer {
        void bindView(View convertView);
    }

    final class SecurityItem implements ItemRenderer {

        final SecurityLevel value;

        SecurityItem(SecurityLevel value) {
            this.value = value;
        }

        public void bindView(View convertView) {
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(value.name);
        }
    }

    final class TypeItem implements ItemRenderer {

        final ParkingType value;

        TypeItem(ParkingType value) {
            this.value = value;
        }

        public void bindView(View convertView) {
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(value.typeName);
        }

    }

    enum LpgProhibited implements ItemRenderer {
        TRUE(1, R.string.yes, true) {

            @Override
            public void bindView(View convertView) {
                TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
                textView.setText(labelRes);
            }
        },
        FALSE(0, R.string.no, false) {

            @Override
            public void bindView(View convertView) {
                TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
                textView.setText(labelRes);
            }
        };

        /**
         * value doubles as the spinner position used by prefill, labelRes is the text shown, and
         * prohibited is the flag convert copies into the form data.
         */
        final int value;
        final int labelRes;
        final boolean prohibited;

        LpgProhibited(int value, int labelRes, boolean prohibited) {
            this.value = value;
            this.labelRes = labelRes;
            this.prohibited = prohibited;
        }

        /**
         * A true flag maps to FALSE; false or null maps to TRUE.
         */
        public static LpgProhibited fromBoolean(Boolean prohibited) {
            return prohibited != null && prohibited.booleanValue() ? FALSE : TRUE;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.parking_poi_info_layout;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Never consumes a result, so the host's own handling always runs.
        return false;
    }

    @Override
    public void prefill(PointsDetailsManager.PointsInfo pointsInfo) {
        // Without parking attributes nothing is filled in.
        if (pointsInfo == null || pointsInfo.parkingAttributes == null) {
            return;
        }
        ParkingAttributes attribs = pointsInfo.parkingAttributes;
        LpgProhibited lpg = LpgProhibited.fromBoolean(attribs.lpgRestrictions);
        // Uses value as a position, which holds because the adapter lists TRUE at 0 and FALSE at
        // 1.
        lpgSpinner.setSelection(lpg.value);
        // Selects the first entry whose id equals the stored id, and the type lookup below works
        // the same way. With no adapter yet or no match, the selection is unchanged.
        if (attribs.securityLevelId != null && securitySpinner.getAdapter() != null) {
            for (int i = 0; i < securitySpinner.getAdapter().getCount(); i++) {
                SecurityItem securityItem = (SecurityItem) securitySpinner.getAdapter().getItem(i);
                if (securityItem.value.id.equals(attribs.securityLevelId)) {
                    securitySpinner.setSelection(i);
                    break;
                }
            }
        }
        if (attribs.parkingTypeId != null && typeSpinner.getAdapter() != null) {
            for (int i = 0; i < typeSpinner.getAdapter().getCount(); i++) {
                TypeItem typeItem = (TypeItem) typeSpinner.getAdapter().getItem(i);
                if (typeItem.value.typeId.equals(attribs.parkingTypeId)) {
                    typeSpinner.setSelection(i);
                    break;
                }
            }
        }
        if (attribs.places != null) {
            placesCountField.setText(Integer.toString(attribs.places.intValue()));
        }
        if (attribs.maxHeight != null) {
            // Numbers are written with Double.toString, so 2.5 shows as "2.5" and 3 as "3.0";
            // convert parses both back.
            maxHeightField.setText(Double.toString(attribs.maxHeight.doubleValue()));
        }
        if (attribs.maxWidth != null) {
            maxWidthField.setText(Double.toString(attribs.maxWidth.doubleValue()));
        }
        if (attribs.maxWeight != null) {
            weightLimitField.setText(Double.toString(attribs.maxWeight.doubleValue()));
        }
        // A blank price leaves the field as it was.
        if (Formatter.isNotBlank(attribs.primaryPrice)) {
            priceField.setText(attribs.primaryPrice);
        }
    }

    @Override
    public void show() {
        super.show();

        // Once laid out, pads the shorter label of each side-by-side pair so both rows line up.
        activity.findViewById(R.id.parking_poi_form).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                {
                    TextView placesCountLabel = (TextView) activity.findViewById(R.id.poi_parking_places_count_label);
                    TextView weightLimitLabel = (TextView) activity.findViewById(R.id.poi_parking_weight_limit_label);

                    int label1Lines = placesCountLabel.getLineCount();
                    int label2Lines = weightLimitLabel.getLineCount();

                    // The padding is the height gap, and only when the line counts differ. If the
                    // places label wraps to 2 lines at 96 px and the weight label has 1 line at 48
                    // px, the weight label gets 48 px of top padding, so both fields start level.
                    int padding = label1Lines != label2Lines
                            ? (Math.max(placesCountLabel.getHeight(), weightLimitLabel.getHeight()) - Math.min(
                                placesCountLabel.getHeight(),
                                weightLimitLabel.getHeight()))
                            : 0;
                    // Only the label with fewer lines is padded; any padding already on the other
                    // label stays.
                    if (label1Lines > label2Lines) {
                        weightLimitLabel.setPadding(0, padding, 0, 0);
                    }
                    else if (label1Lines < label2Lines) {
                        placesCountLabel.setPadding(0, padding, 0, 0);
                    }
                }

                {
                    // Same alignment for the max height and max width labels, reusing the first
                    // pair's variable names.
                    TextView placesCountLabel = (TextView) activity.findViewById(R.id.poi_parking_max_height_label);
                    TextView weightLimitLabel = (TextView) activity.findViewById(R.id.poi_parking_max_width_label);

                    int label1Lines = placesCountLabel.getLineCount();
                    int label2Lines = weightLimitLabel.getLineCount();

                    int padding = label1Lines != label2Lines
                            ? (Math.max(placesCountLabel.getHeight(), weightLimitLabel.getHeight()) - Math.min(
                                placesCountLabel.getHeight(),
                                weightLimitLabel.getHeight()))
                            : 0;
                    if (label1Lines > label2Lines) {
                        weightLimitLabel.setPadding(0, padding, 0, 0);
                    }
                    else if (label1Lines < label2Lines) {
                        placesCountLabel.setPadding(0, padding, 0, 0);
                    }
                }

                // Removed after the first pass, so the padding is computed once rather than on
                // every later layout.
                activity.findViewById(R.id.parking_poi_form).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
