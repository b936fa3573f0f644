/*
 * Dialog for entering a coordinate either as decimal degrees or as degrees, minutes and seconds
 * with hemisphere spinners. newInstance stores a start location and an index in the arguments, and
 * onCreateDialog builds a CoordinatesInputs that fills both tabs from that location. The tab bar
 * switches modes: it copies the current values into the other tab and saves the chosen mode in
 * settings, so the next dialog opens on that mode. OK reads the coordinate in the current mode and
 * passes it, with the index, to the hosting activity, which onAttach stores as the listener.
 * Coordinate holds both the decimal form and the degrees-minutes-seconds form of one point.
 */
package com.welrira.ui.activity.menus.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;
import com.welrira.utils.GeoUtils;
import com.welrira.view.AlertDialogBuilder;
import com.welrira.view.BeakSelector;
import com.welrira.view.FocusLayout;
import com.welrira.view.FocusLayoutAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

@SuppressLint({ "InflateParams", "DefaultLocale" })
public final class CoordinatesDialog extends BaseDialog {

	// Argument key for the caller's index; it is written by newInstance and read back in
	// onCreateDialog.
	private static String indexKey = "key.index";

	public interface OnCoordinateChosenListener {

		void onCoordinateChosen(Coordinate coord, int index);
	}

	// Index 0 is N or E and index 1 is S or W. showCoordinate selects index 1 for the southern or
	// western hemisphere, and readCoordinate compares the selected text with "N" and "E".
	private static final String[] latitudeHemispheres = { "N", "S" };
	private static final String[] longitudeHemispheres = { "E", "W" };

	private OnCoordinateChosenListener coordinateListener;
	private int dialogIndex;
	// The mode last chosen in the tab bar. OK applies it to the inputs before reading them.
	private TabType tabType;

	private FocusLayoutAdapter beakBar;
	private View decimalTab;
	private View degreesMinutesTab;
	private CoordinatesInputs coordinatesInputs;

	// Keeps degrees, minutes and seconds as non-negative parts with a hemisphere flag, next to the
	// signed decimal degrees that are derived from them.
	public static final class Coordinate {

		public double latitude;
		public double longitude;

		public int latDegrees;
		public int latMinutes;
		public int latSeconds;
		public boolean latNorth;
		public int lonDegrees;
		public int lonMinutes;
		public int lonSeconds;
		public boolean lonEast;

		public Coordinate(int latDeg, int latMin, int latSec, boolean northHemisphere, int lonDeg, int lonMin, int lonSec, boolean eastHemisphere) {
			this.latDegrees = latDeg;
			this.latMinutes = latMin;
			this.latSeconds = latSec;
			this.latNorth = northHemisphere;
			this.lonDegrees = lonDeg;
			this.lonMinutes = lonMin;
			this.lonSeconds = lonSec;
			this.lonEast = eastHemisphere;

			// The sign is applied after dmsToDegrees, so latNorth false gives the negated result.
			// For example, a southern latitude ends up negative.
			int northSign = northHemisphere ? 1 : -1;
			int eastSign = eastHemisphere ? 1 : -1;
			latitude = northSign * GeoUtils.dmsToDegrees(latDeg, latMin, latSec);
			longitude = eastSign * GeoUtils.dmsToDegrees(lonDeg, lonMin, lonSec);
		}

		public static Coordinate fromDecimal(double latitude, double longitude) {
			// Latitude parts go into slots 0 to 2 and longitude parts into slots 4 to 6. Slots 3
			// and 7 are not read here.
			final short[] coordinates = new short[8];
			GeoUtils.splitToDegreesMinutesSeconds(latitude, coordinates, 0);
			GeoUtils.splitToDegreesMinutesSeconds(longitude, coordinates, 4);

			// Absolute values are taken because the sign is carried by the hemisphere flags below,
			// not by the parts.
			final int latDeg = Math.abs(coordinates[0]);
			final int latMin = Math.abs(coordinates[1]);
			final int latSec = Math.abs(coordinates[2]);

			final int lonDeg = Math.abs(coordinates[4]);
			final int lonMin = Math.abs(coordinates[5]);
			final int lonSec = Math.abs(coordinates[6]);

			// The hemisphere is taken from the sign of the decimal value, so a value with zero
			// degrees, such as -0.5, is marked S or W.
			return new Coordinate(latDeg, latMin, latSec, latitude >= 0, lonDeg, lonMin, lonSec, longitude >= 0);
		}

		/**
		 * Pads minutes and seconds to two digits, so 5 becomes "05". Degrees are not padded.
		 */
		private static String twoDigits(int n) {
			return String.format("%02d", n);
		}

		/**
		 * For example, 48°5'9" N and 2°21'3" E come out as 48°05'09"N 2°21'03"E.
		 */
		public String format() {
			final StringBuilder result = new StringBuilder();

			result.append(latDegrees).append("°")
					.append(twoDigits(latMinutes)).append("'").append(twoDigits(latSeconds)).append("\"")
					.append(latNorth ? 'N' : 'S');

			result.append(" ");

			result.append(lonDegrees).append("°")
					.append(twoDigits(lonMinutes)).append("'").append(twoDigits(lonSeconds)).append("\"")
					.append(lonEast ? 'E' : 'W');

			return result.toString();
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {

		// The index is not used by the dialog itself; it is handed back unchanged to
		// onCoordinateChosen.
		this.dialogIndex = getArguments().getInt(indexKey);

		// When no location parcel was stored, the dialog starts at 0,0 with the current time and
		// an unknown GPS provider.
		final DataChunkParcelable parcelable = DataChunkParcelable.readFromBundle(getArguments(), "location_param");
		final LocationInfo startLocation = (parcelable != null)
				? new LocationInfo(parcelable.chunk)
				: new LocationInfo(new FixedPointLocation(0.0, 0.0), null, null, null, null, null, new Date(System.currentTimeMillis()), new Date(System.currentTimeMillis()), LocationInfo.Provider.GPS_UNKNOWN);

		final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getActivity());
		final View view = getActivity().getLayoutInflater().inflate(R.layout.coordinates_dialog, null);
		// The inputs are created before the tab bar, because the selection listener reads and
		// writes them.
		this.coordinatesInputs = new CoordinatesInputs(getActivity(), view, startLocation);

		dialogBuilder.setView(view);
		dialogBuilder.setCancelable(true);

		beakBar = new FocusLayoutAdapter((FocusLayout)view.findViewById(R.id.coordinates_dialog_beakbar));
		beakBar.listener = new BeakSelector.SelectionListener() {
			@Override
			public void onSelectionChanged(int selected) {
				// The tab position is used as a TabType ordinal, so tab 0 must be DECIMAL and tab
				// 1 DEGREES_MINUTES, in the same order as the items set below.
				TabType selectedTabType = TabType.values()[selected];
				tabType = selectedTabType;
				// carry the values entered in the current input mode over to the other one
				if (coordinatesInputs.decimalMode) {
					// decimalMode still holds the mode being left, because setInputMode is called
					// only afterwards. readCoordinate therefore reads the tab the user was on.
					coordinatesInputs.showCoordinate(coordinatesInputs.readCoordinate());
				}
				else {
					coordinatesInputs.showDecimal(coordinatesInputs.readCoordinate());
				}
				coordinatesInputs.setInputMode(selectedTabType);
				switch (selectedTabType) {
					case DECIMAL:
						decimalTab.setVisibility(View.VISIBLE);
						degreesMinutesTab.setVisibility(View.GONE);
						break;
					case DEGREES_MINUTES:
						decimalTab.setVisibility(View.GONE);
						degreesMinutesTab.setVisibility(View.VISIBLE);
						break;
				}
				// Stored by enum name and read back below to pick the starting tab.
				DefaultSettingsStore store = new DefaultSettingsStore(getActivity());
				store.putString(RegistryKeys.NEW_COORDINATE_INPUT_METHOD, selectedTabType.name());
			}
		};
		beakBar.setItemWithoutIcon(0, R.string.coordinates_decimal);
		beakBar.setItemWithoutIcon(1, R.string.coordinates_degrees_minutes);

		// The tab views are looked up before select below, because the selection listener changes
		// their visibility.
		this.decimalTab = view.findViewById(R.id.decimal_tab);
		this.degreesMinutesTab = view.findViewById(R.id.degrees_minutes_tab);

		final DefaultSettingsStore store = new DefaultSettingsStore(getActivity());

		final String storedTabType = store.getString(RegistryKeys.NEW_COORDINATE_INPUT_METHOD);
		// An empty setting starts on DECIMAL. A stored string that names no TabType makes valueOf
		// throw IllegalArgumentException.
		tabType = Formatter.isNotBlank(storedTabType) ? TabType.valueOf(storedTabType) : TabType.DECIMAL;

		beakBar.select(tabType.ordinal());

		dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				coordinatesInputs.setInputMode(tabType);
				// Bad or out-of-range input is not rejected here: readCoordinate falls back to 0,0
				// instead.
				Coordinate coordinate = coordinatesInputs.readCoordinate();
				if (coordinate != null) {
					dialogInterface.dismiss();
					coordinateListener.onCoordinateChosen(coordinate, dialogIndex);
				}
			}
		});

		return dialogBuilder.create();
	}

	// Holds the edit fields of both tabs. decimalMode chooses which set readCoordinate reads.
	public final class CoordinatesInputs {

		/**
		 * Package-private so the tab listener can read it. It stays false until setInputMode is
		 * called.
		 */
		boolean decimalMode;

		private View view;
		private Context context;
		private EditText latitudeEditText;
		private EditText latDegreesEdit;
		private EditText latMinutesEdit;
		private EditText latSecondsEdit;
		private Spinner latSpinner;
		private EditText longitudeEditText;
		private EditText lonDegreesEdit;
		private EditText lonMinutesEdit;
		private EditText lonSecondsEdit;

		private Spinner lonSpinner;

		public CoordinatesInputs(Context context, View view, LocationInfo startLocation) {
			this.context = context;
			this.view = view;

			((TextView)view.findViewById(R.id.latDegreeTextView)).setText("°");
			((TextView)view.findViewById(R.id.lonDegreeTextView)).setText("°");

			latitudeEditText = (EditText)view.findViewById(R.id.latitudeEditText);
			latDegreesEdit = (EditText)view.findViewById(R.id.latitudeDegrees);
			latMinutesEdit = (EditText)view.findViewById(R.id.latitudeMinutes);
			latSecondsEdit = (EditText)view.findViewById(R.id.latitudeSeconds);
			latSpinner = (Spinner)view.findViewById(R.id.latitudeSpinner);

			longitudeEditText = (EditText)view.findViewById(R.id.longitudeEditText);
			lonDegreesEdit = (EditText)view.findViewById(R.id.longitudeDegrees);
			lonMinutesEdit = (EditText)view.findViewById(R.id.longitudeMinutes);
			lonSecondsEdit = (EditText)view.findViewById(R.id.longitudeSeconds);
			lonSpinner = (Spinner)view.findViewById(R.id.longitudeSpinner);

			final FixedPointLocation gps = startLocation.location;
			// Both tabs are filled from the start location, so whichever tab opens first already
			// shows it.
			final Coordinate coordinate = Coordinate.fromDecimal(gps.getLatitude(), gps.getLongitude());

			showCoordinate(coordinate);
			showDecimal(coordinate);

			// The watchers are attached after the first values are set, so that fill is not
			// checked. Their limits are exclusive: latitude degrees must be below 90, longitude
			// degrees below 180, and minutes and seconds below 60.
			latDegreesEdit.addTextChangedListener(new RangeTextWatcher(90, latDegreesEdit));
			lonDegreesEdit.addTextChangedListener(new RangeTextWatcher(180, lonDegreesEdit));
			latMinutesEdit.addTextChangedListener(new RangeTextWatcher(60, latMinutesEdit));
			latSecondsEdit.addTextChangedListener(new RangeTextWatcher(60, latSecondsEdit));
			lonMinutesEdit.addTextChangedListener(new RangeTextWatcher(60, lonMinutesEdit));
			lonSecondsEdit.addTextChangedListener(new RangeTextWatcher(60, lonSecondsEdit));
		}

		/**
		 * New spinner adapters are set on each call. Only S or W is selected explicitly, relying
		 * on a new adapter starting at item 0, which is N or E.
		 */
		final void showCoordinate(Coordinate coord) {
			latDegreesEdit.setText(String.valueOf(coord.latDegrees));
			latMinutesEdit.setText(String.valueOf(coord.latMinutes));
			latSecondsEdit.setText(String.valueOf(coord.latSeconds));

			lonDegreesEdit.setText(String.valueOf(coord.lonDegrees));
			lonMinutesEdit.setText(String.valueOf(coord.lonMinutes));
			lonSecondsEdit.setText(String.valueOf(coord.lonSeconds));

			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, latitudeHemispheres);
			ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, longitudeHemispheres);
			adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			latSpinner.setAdapter(adapter1);
			if (coord.latNorth == false) {
				latSpinner.setSelection(1);
			}
			lonSpinner.setAdapter(adapter2);
			if (coord.lonEast == false) {
				lonSpinner.setSelection(1);
			}
		}

		final void showDecimal(Coordinate coord) {
			// US symbols with a '.' separator keep the text parseable by Double.parseDouble
			// whatever the device locale is. The pattern gives five decimals, so -0.5 becomes
			// "-0.50000".
			final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
			symbols.setDecimalSeparator('.');

			final DecimalFormat decimalFormat = new DecimalFormat("0.00000", symbols);
			latitudeEditText.setText(decimalFormat.format(coord.latitude));
			longitudeEditText.setText(decimalFormat.format(coord.longitude));
		}

		public void setInputMode(TabType mode) {
			this.decimalMode = (mode == TabType.DECIMAL);
		}

		public Coordinate readCoordinate() {
			try {
				if (decimalMode) {
					final String latText = latitudeEditText.getText().toString();
					final String lonText = longitudeEditText.getText().toString();

					// An empty decimal field counts as 0.0 instead of failing.
					final double latitude = Formatter.isEmpty(latText) ? 0.0D : Double.parseDouble(latText);
					final double longitude = Formatter.isEmpty(lonText) ? 0.0D : Double.parseDouble(lonText);

					return Coordinate.fromDecimal(latitude, longitude);
				}
				else {
					// An empty or non-numeric field throws NumberFormatException here, which is
					// caught below, so the result is 0,0.
					final int latDeg = Integer.parseInt(latDegreesEdit.getText().toString());
					final int latMin = Integer.parseInt(latMinutesEdit.getText().toString());
					final int latSec = Integer.parseInt(latSecondsEdit.getText().toString());

					final int lonDeg = Integer.parseInt(lonDegreesEdit.getText().toString());
					final int lonMin = Integer.parseInt(lonMinutesEdit.getText().toString());
					final int lonSec = Integer.parseInt(lonSecondsEdit.getText().toString());

					// The bounds match the watchers' exclusive limits. For example, latDeg 89
					// passes but latDeg 90 fails, and the method then falls through to 0,0.
					if (latDeg < 90 && latDeg >= 0
							&& lonDeg < 180 && lonDeg >= 0
							&& latMin < 60 && latMin >= 0
							&& lonMin < 60 && lonMin >= 0
							&& latSec < 60 && latSec >= 0
							&& lonSec < 60 && lonSec >= 0) {

						final boolean latNorth = "N".equals(latSpinner.getSelectedItem());
						final boolean lonEast = "E".equals(lonSpinner.getSelectedItem());

						return new Coordinate(latDeg, latMin, latSec, latNorth, lonDeg, lonMin, lonSec, lonEast);
					}
				}
			}
			catch(NumberFormatException ignored) { }

			// Reached on a parse error or when a part is out of range in the
			// degrees-minutes-seconds mode.
			return Coordinate.fromDecimal(0.0D, 0.0D);
		}

		/**
		 * Keeps the last in-range text of one field and puts it back when an edit takes the field
		 * out of range.
		 */
		private final class RangeTextWatcher implements TextWatcher {

			private final int maxValue;
			private EditText watchedField;
			private CharSequence lastValid;

			public RangeTextWatcher(int maxValue, EditText watchedField) {
				this.maxValue = maxValue;
				this.watchedField = watchedField;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Records the text as it was before the edit, when that text is within the limit.
				if (isWithinLimit(s)) {
					lastValid = new String(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// An empty field is left as it is, so the user can clear it before typing. For
				// example, with limit 60, typing "7" after "59" gives "597", which fails, so the
				// field is set back to "59". That setText runs the watcher again, and "59" passes,
				// so it stops there.
				if (editable.length() != 0) {
					if (isWithinLimit(editable.toString())) {
						lastValid = new String(editable.toString());
					}
					else {
						// If no valid text has been seen yet, lastValid is null and the field is
						// cleared.
						watchedField.setText(lastValid);
					}
				}
			}

			/**
			 * Text that cannot be parsed, including an empty string, counts as out of range. The
			 * limit itself is excluded.
			 */
			private boolean isWithinLimit(CharSequence value) {
				try {
					if (Integer.parseInt(value.toString()) < maxValue) {
						return true;
					}

					return false;
				}
				catch(NumberFormatException e) {
					return false;
				}
			}
		};
	};

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement OnCoordinateChosenListener, otherwise this cast
		// throws ClassCastException.
		coordinateListener = (OnCoordinateChosenListener)activity;
	}

	// The start location is packed into a DataChunkParcelable under "location_param", the key that
	// onCreateDialog reads back.
	public static CoordinatesDialog newInstance(LocationInfo startLocation, int index) {
		final CoordinatesDialog dialog = new CoordinatesDialog();

		final Bundle args = new Bundle();
		args.putInt(indexKey, index);
		args.putParcelable("location_param", DataChunkParcelable.fromBuilder(startLocation));

		dialog.setArguments(args);

		return dialog;
	}

	// The order of the constants matches the tab bar positions, and their names are what the
	// settings store holds.
	public enum TabType { DECIMAL, DEGREES_MINUTES }
}
