/*
 * Drives the POI report screen, turning name, category, address, opening hours, description and
 * the fields of one sub-form into a PoiReportJob. Once the context service is ready it binds
 * views, fills the category spinner from the selected filter tree, and starts an address lookup
 * job when the address is still empty. Choosing a category shows the parking sub-form when its id
 * is a parking category and the normal one otherwise. The chosen location, the category index and
 * the input text survive through saveState and restoreState. buildJob checks the required fields
 * and passes the visible sub-form's descriptor to the job.
 */
package com.welrira.ui.activity.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welrira.Flavor;
import com.welrira.Orange.R;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.NamedAddress;
import com.welrira.datamodel.Position;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.LocationAddressJob;
import com.welrira.jobs.PoiReportJob;
import com.welrira.model.CategoryTree;
import com.welrira.model.TreeNode;
import com.welrira.net.protocol.errors.AddressResponse;
import com.welrira.net.protocol.objects.AddressStructure;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.ParkingCategory;
import com.welrira.net.protocol.objects.ParkingDescriptor;
import com.welrira.net.protocol.objects.PlaceDescriptor;
import com.welrira.net.protocol.objects.PoiDescriptor;
import com.welrira.net.protocol.objects.PoiDescriptors;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.FilterStateService;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.controller.PointsDetailsManager;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;
import com.welrira.view.FilterAdapter;
import com.welrira.view.TitleProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PoiReportForm extends FormUI {

	/**
	 * Wraps a category tree node so the filtering adapter can match and show it by its name.
	 */
	final class CategoryItem implements TitleProvider {
		final TreeNode item;

		CategoryItem(TreeNode item) {
			this.item = item;
		}

		@Override
		public String getTitle() {
			return item.name;
		}

	}

	/**
	 * Spinner adapter whose rows show the node name and an icon looked up from the node id through
	 * the drawable factory.
	 */
	final class CategoryAdapter extends FilterAdapter<CategoryItem> {
		private DrawableFactory iconResolver;
		private final Object lock2 = new Object();
		private final Context context2;

		public CategoryAdapter(Context context, CategoryItem[] items, DrawableFactory iconResolver) {
			super(context, items, FilterType.BY_WORDS);
			this.iconResolver = iconResolver;
			this.context2 = context;
		}
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return super.getDropDownView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; a new row is inflated only when none is passed in.
			if (convertView == null) {
				convertView = View.inflate(this.context2, R.layout.category_list_item, null);
			}
			final CategoryItem categoryItem = getItemAt(position);
			String name = categoryItem.item.name;
			((TextView) convertView.findViewById(R.id.listivew_item_title)).setText(name);
			// The icon key comes from the category id, so categories with the same id share an
			// icon.
			final Drawable icon = categoryItem != null ? iconResolver.createDrawable(iconResolver.keyForResource(categoryItem.item.id)) : null;
			((ImageView) convertView.findViewById(R.id.listview_icon)).setImageDrawable(icon);
			return convertView;
		}

		/**
		 * Searches a snapshot of the items for the first one whose node equals the given node and
		 * returns its index, or -1 when none matches. For example, if the node wraps the third
		 * item, the result is 2.
		 */
		final int indexOfItem(TreeNode node) {

			for (final CategoryItem ci : new ArrayList<CategoryItem>(items)) {
				if (ci.item.equals(node)) {
					return items.indexOf(ci);
				}
			}
			return -1;
		}

	}


	/**
	 * True when any of the listed flavors has its orange flag set.
	 */
	public static boolean isExtendedFlavor() {
		return Flavor.PLUS.orange || Flavor.PLAY.orange || Flavor.TMOBILE_NAVI.orange ||
				Flavor.ORANGE.orange || Flavor.GETNE.orange ||
				Flavor.GOOGLE.orange;
	}


	/**
	 * Ignores its argument and builds the descriptor from the current inputs.
	 */
	@Override
	public Object convert(Object data2) {
		return buildPoi();
	}


	/**
	 * Returns true when the value does not occur in the array.
	 */
	public static boolean notInArray(int value, int[] array) {
		// Linear scan that stops at the first match. Example: 5 in {3, 5} stops at index 1 and
		// gives false; an empty array gives true.
		boolean notFound = true;
		for(int i=0;i<array.length;i++)
			if(value == array[i]) {
				notFound = false;
				break;
			}
		return notFound;
	}

	/**
	 * swapForms shows one of these two and hides the other; buildPoi converts through whichever is
	 * visible.
	 */
	BasePoiForm normalForm;
	BasePoiForm parkingForm;
	/**
	 * Integer.MAX_VALUE means no category is chosen yet. It fails the range check in
	 * onServiceReady and lets bindPoint pick the category of the place.
	 */
	int selectedCategoryIndex = Integer.MAX_VALUE;

	/**
	 * Null until onServiceReady runs, which is why onPause checks it.
	 */
	private JobExecutor uiController;

	EditText nameInput;
	Spinner categorySpinner;
	private EditText cityInput;
	private EditText streetInput;
	private EditText buildingNumberInput;
	private TextView locationLabel;
	/**
	 * Taken from the intent and never replaced. currentLocation starts equal to it and then
	 * follows the map picker and restored state.
	 */
	FavoriteLocation initialLocation;
	FavoriteLocation currentLocation;
	private EditText openingHoursInput;
	private EditText descriptionInput;
	private View cityProgress;
	private View streetProgress;
	private View buildingNumberProgress;
	View locationMapView;

	/**
	 * Point details from the intent; may be null, and then nothing is prefilled.
	 */
	private final PointsDetailsManager.PointsInfo pointsInfo;

	public PoiReportForm(Activity activity) {
		super(activity);

		// Only constructed here; their views are bound later in initViews.
		this.normalForm = new NormalPoiForm(activity);
		this.parkingForm = new ParkingSpecificForm(activity);


		initialLocation = FavoriteLocation.fromStorage(DataChunkParcelable.readFromIntent(activity.getIntent(), "extra.location"));

		currentLocation = initialLocation;

		this.pointsInfo = (PointsDetailsManager.PointsInfo) activity.getIntent().getParcelableExtra("extra.details");

	}

	@Override
	public void onServiceReady(ContextService service) {
		normalForm.onServiceReady(service);
		parkingForm.onServiceReady(service);

		uiController = service.jobExecutor;
		// Paired with unregister in onPause.
		uiController.resumeFor(this, false);

		initViews();

		final FilterStateService fs = service.navigationService.settings.categoryFilter;
		List<CategoryItem> cis = new ArrayList<CategoryItem>();

		{

			CategoryTree catTree = fs.getSelection();


			PoiDescriptors poiDescriptors = service.navigationService.settings.remoteData.storage.getPoiDescriptors();

			// Lists only the direct children (level 1) of each root in the selected tree. Roots
			// themselves are never offered.
			for (int rootIdx : catTree.allIndices()) {
				int[] catsIdx = catTree.childIndices(0, rootIdx);
				for (final int idx : catsIdx) {
					final TreeNode node = catTree.getNode(1, idx);

					// A category is listed only when descriptors are present and it is not in
					// their unavailable list; a missing list marks nothing unavailable.
					final boolean matched = poiDescriptors != null && (poiDescriptors.unavailableCategories == null || notInArray(node.id, poiDescriptors.unavailableCategories));

					if (matched) {
						final CategoryItem item = new CategoryItem(node);
						cis.add(item);
					}
				}
			}
		}

		// Sorted by name, ignoring case. The stored selectedCategoryIndex is a position in this
		// sorted order, not a tree index.
		Collections.sort(cis, new Comparator<CategoryItem>() {
			@Override
			public int compare(CategoryItem object1, CategoryItem object2) {
				return object1.item.name.compareToIgnoreCase(object2.item.name);
			}
		});
		final CategoryItem[] cisArray = cis.toArray(new CategoryItem[cis.size()]);


		final CategoryAdapter adapter = new CategoryAdapter(activity, cisArray, service.drawableFactory);

		categorySpinner.setAdapter(adapter);



		// Reapplies a saved index only when it lies in range. Example: with 10 items an index of 3
		// selects the fourth item, while the unset value MAX_VALUE is skipped.
		if (selectedCategoryIndex < adapter.getCount() && selectedCategoryIndex >= 0) {
			final CategoryItem item = adapter.getItemAt(selectedCategoryIndex);
			TreeNode node = item.item;
			categorySpinner.setSelection(selectedCategoryIndex);
			selectCategory(node, service);
		}

		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				final CategoryItem item = adapter.getItemAt(position);
				TreeNode node = item.item;

				// Records the position so saveState can store it and bindPoint does not override
				// the user's choice.
				selectedCategoryIndex = ((CategoryAdapter) categorySpinner.getAdapter())
						.indexOfItem(node);

				selectCategory(node, service);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Clears the choice and falls back to the normal sub-form.
				selectedCategoryIndex = Integer.MAX_VALUE;
				swapForms(normalForm, parkingForm);
			}
		});

		this.locationMapView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map view takes focus, then opens the map picker seeded with the current
				// location, or the initial one if there is none. The choice comes back in
				// onActivityResult.
				locationMapView.setFocusableInTouchMode(true);
				locationMapView.requestFocusFromTouch();

				activity.startActivityForResult(MapViewActivity.createMapIntent(activity,
						0,
						true).putExtra("extra.location", DataChunkParcelable.fromBuilder(currentLocation != null ? currentLocation : initialLocation)),
						REQUEST_CODE_CHOOSE_LOCATION);
			}
		});

		// When details are present, loading is true, so the address lookup is skipped and the
		// prefill below supplies the address instead.
		bindPoint(initialLocation, service, pointsInfo != null);

		// The location row and label are hidden when reporting a new POI and shown when correcting
		// one.
		int visibility = isNewPoi() ? View.GONE : View.VISIBLE;
		activity.findViewById(R.id.poi_location_layout).setVisibility(visibility);
		activity.findViewById(R.id.poi_location_label).setVisibility(visibility);
		// Every prefill below writes only into blank fields, so text already present is kept.
		if (activity.getIntent().hasExtra("extra.details") && pointsInfo != null) {
			this.parkingForm.prefill(pointsInfo);
			this.normalForm.prefill(pointsInfo);

			if (Formatter.isBlank(descriptionInput.getText())) {
				// The description from the details is stripped of HTML before it is shown.
				descriptionInput.setText(Formatter.stripHtml(pointsInfo.description));
			}

			if (Formatter.isBlank(openingHoursInput.getText())) {
				openingHoursInput.setText(pointsInfo.hours);
			}

			if (isAddressEmpty() && pointsInfo.addressStructure != null) {
				fillAddress(pointsInfo.addressStructure);
			}

		}
	}

	/**
	 * Binds the sub-forms first, then this form's inputs. It must run before any method that reads
	 * the inputs.
	 */
	@Override
	protected void initViews() {
		normalForm.initViews();
		parkingForm.initViews();

		nameInput = (EditText) activity.findViewById(R.id.poi_name);
		categorySpinner = (Spinner) activity.findViewById(R.id.poi_category);

		cityInput = (EditText) activity.findViewById(R.id.poi_city);
		streetInput = (EditText) activity.findViewById(R.id.poi_street);
		buildingNumberInput = (EditText) activity.findViewById(R.id.poi_building_number);
		openingHoursInput = (EditText) activity.findViewById(R.id.poi_opening_hours);
		descriptionInput = (EditText) activity.findViewById(R.id.poi_description);
		locationLabel = (TextView) activity.findViewById(R.id.poi_location);

		locationMapView = activity.findViewById(R.id.poi_location_map);
		cityProgress = activity.findViewById(R.id.poi_city_progress);
		streetProgress = activity.findViewById(R.id.poi_street_progress);
		buildingNumberProgress = activity.findViewById(R.id.poi_building_number_progress);
	}

	/**
	 * Shows the first form and hides the second. Every call passes the two different sub-forms.
	 */
	static void swapForms(BasePoiForm showForm, BasePoiForm hideForm) {
		showForm.show();
		hideForm.hide();
	}

	private void bindPoint(FavoriteLocation favoriteLocation, final ContextService service, boolean loading) {
		nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus with a blank name shows the missing-field marker; any other focus
				// change clears it.
				if (hasFocus == false && Formatter.isBlank(nameInput.getText().toString())) {
					nameInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.form_filed_missing, 0);
				} else {
					nameInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}
		});

		// Only a location that is not removable, is not a place and carries a NamedAddress
		// supplies its own address structure.
		if (!favoriteLocation.isRemovable() && !(favoriteLocation.location.location instanceof PlaceDescriptor)) {
			if (favoriteLocation.location.getLocation() instanceof NamedAddress) {
				final NamedAddress address = (NamedAddress) favoriteLocation.location.getLocation();
				if (address != null && address.addressStructure != null) {
					fillAddress(address.addressStructure);
				}
			}
		}


		// When the address is still empty and no details were given, the inputs are locked while
		// the lookup job runs. Each listener callback for that job unlocks them again.
		if (isAddressEmpty() && !loading) {
			setLoading(false);
			uiController.executeFor(new LocationAddressJob(FixedPointLocation.fromLocation(favoriteLocation.location.getLocation())), this);
		}

		// For a place, the name is prefilled and, if no category is chosen, the spinner entry
		// whose node id equals the place's category id is selected. Example: category id 42 found
		// at position 5 sets the index to 5. The adapter must already be set, as onServiceReady
		// ensures.
		if (favoriteLocation.location.location instanceof PlaceDescriptor) {
			locationLabel.setVisibility(View.VISIBLE);

			if (Formatter.isBlank(nameInput.getText())) {
				nameInput.setText(favoriteLocation.location.getPlace().name);
			}

			int categoryId = favoriteLocation.location.getPlace().categoryId;
			if (selectedCategoryIndex == Integer.MAX_VALUE) {
				for (int i = 0; i < categorySpinner.getAdapter().getCount(); ++i) {
					final CategoryItem object = (CategoryItem) categorySpinner.getAdapter().getItem(i);
					TreeNode node = object.item;

					if (node.id == categoryId)
					{

						selectedCategoryIndex = i;
						categorySpinner.setSelection(i);
						selectCategory(node, service);
						break;
					}
				}
			}

			// The label describes currentLocation, which may already differ from the location
			// passed in.
			locationLabel.setText(FixedPointLocation.fromLocation(currentLocation.location.getLocation()).getDescription());
		} else {
			locationLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the parking sub-form when the node id is among the descriptors' parking categories.
	 * Missing descriptors or a missing parking list lead to the normal form.
	 */
	final void selectCategory(TreeNode node, ContextService service) {

		final PoiDescriptors descriptors = service.navigationService.settings.remoteData.storage.getPoiDescriptors();
		boolean matched = false;
		if (descriptors != null && descriptors.parkingCategories != null) {
			for (final ParkingCategory pc : descriptors.parkingCategories) {
				if (node.id == pc.id) {
					matched = true;
					break;
				}
			}
		}

		if (matched) {
			swapForms(parkingForm, normalForm);
			((ParkingSpecificForm) parkingForm).updateVisibility(node, descriptors);
		} else {
			swapForms(normalForm, parkingForm);
		}
	}

	/**
	 * Identifies the map picker result in onActivityResult.
	 */
	protected static final int REQUEST_CODE_CHOOSE_LOCATION = 6912;

	/**
	 * Collects values from the shared inputs and the visible sub-form. extended chooses a
	 * ParkingDescriptor (slots, tariff, cover and dimensions) over a plain PoiDescriptor (phone,
	 * website, email). Boxed fields that were never set stay null.
	 */
	final class PoiFormData {
		public PoiDescriptor createPoi() {

			PoiDescriptor placeDescriptor = null;
			if (extended) {
				placeDescriptor = new ParkingDescriptor(name, categoryId,
						openingHours,
						description,
						city,
						street,
						buildingNumber,
						location,
						slots, maxSlots,
						tariffName, tariffId,
						covered,
						weight, height, length);
			} else {
				placeDescriptor = new PoiDescriptor(name, categoryId, openingHours, phone, website, email, description, city,
						street, buildingNumber, location);
			}

			return placeDescriptor;
		}

		String name;
		Integer categoryId;
		String openingHours;
		String phone;
		String website;
		String email;
		String description;
		boolean extended;
		Integer slots;
		Integer maxSlots;
		String tariffName;
		Integer tariffId;
		Boolean covered;
		Float weight;
		Float height;
		Float length;
		Position location;
		String city;
		String street;
		String buildingNumber;
	}

	// false shows the address progress indicators and locks the address inputs, true restores them
	final void setLoading(boolean loaded) {
		cityProgress.setVisibility(loaded ? View.GONE : View.VISIBLE);
		streetProgress.setVisibility(loaded ? View.GONE : View.VISIBLE);
		buildingNumberProgress.setVisibility(loaded ? View.GONE : View.VISIBLE);

		cityInput.setEnabled(loaded);
		streetInput.setEnabled(loaded);
		buildingNumberInput.setEnabled(loaded);
	}

	/**
	 * No progress dialog is shown; address lookup progress is shown inline through setLoading.
	 */
	@Override
	public void showProgress(String dialogTitle, boolean cancelable, CancelableJob job) {
	}

	/**
	 * A null structure leaves the fields untouched; otherwise all three are overwritten, even with
	 * null parts.
	 */
	final void fillAddress(AddressStructure address) {
		if (address != null) {
			cityInput.setText(address.city);
			streetInput.setText(address.street);
			buildingNumberInput.setText(address.houseNumber);
		}
	}

	/**
	 * Gives each job kind its own listener and returns null for any other job.
	 */
	@Override
	public JobListener getListener(
			CancelableJob job) {
		if (job instanceof LocationAddressJob) {
			return new JobListener<Object, CancelableJob<Object>>() {
				@Override
				public void onFailure(CancelableJob<Object> failedJob, JobException e) {
					if (listener != null) {
						listener.onFailure(e);
					}
					setLoading(true);
				}

				@Override
				public void onResult(CancelableJob<Object> completedJob, Object result) {
					setLoading(true);
					if (result instanceof AddressResponse) {
						fillAddress(((AddressResponse) result).getAddressStructure());
					}
				}

				@Override
				public void onSuccess(CancelableJob<Object> cancelledJob) {
					setLoading(true);
				}
			};
		}
		if (job instanceof PoiReportJob) {
			return new JobListener<Object, CancelableJob<Object>>() {
				@Override
				public void onResult(CancelableJob<Object> completedJob, Object result) {
					// The thank-you message differs between a new POI and a correction.
					Toast.makeText(activity, isNewPoi() ? R.string.poi_added_thanks : R.string.correction_thanks, Toast.LENGTH_SHORT).show();
					if (listener != null) {
						listener.onSuccess(result);
					}
				}

				@Override
				public void onFailure(CancelableJob<Object> failedJob, JobException e) {
					if (listener != null) {
						listener.onFailure(e);
					}
				}

				@Override
				public void onSuccess(CancelableJob<Object> cancelledJob) {
					if (listener != null) {
						listener.onSuccess((Object) null);
					}
				}
			};
		}
		return null;
	}

	/**
	 * Whitespace-only text counts as empty; all three fields must be empty.
	 */
	private boolean isAddressEmpty() {
		return cityInput.getText().toString().trim().equals("") && streetInput.getText().toString().trim().equals("") && buildingNumberInput.getText().toString().trim().equals("");
	}

	@Override
	public void onPause() {
		// onServiceReady may not have run yet, so the executor can still be null.
		if (uiController != null) {
			uiController.unregister(this);
		}
	}

	@Override
	public Bundle saveState(Bundle bundle) {
		// The sub-forms add their own keys to the same bundle first.
		bundle = normalForm.saveState(bundle);
		bundle = parkingForm.saveState(bundle);

		bundle.putString("poi.name", nameInput.getText().toString());

		bundle.putString("poi.city", cityInput.getText().toString());
		bundle.putString("poi.description", descriptionInput.getText().toString());
		bundle.putString("poi.street", streetInput.getText().toString());
		bundle.putString("poi.hours", openingHoursInput.getText().toString());
		bundle.putString("poi.number", buildingNumberInput.getText().toString());
		// Stores the position in the sorted spinner list; MAX_VALUE is stored when nothing is
		// chosen.
		bundle.putInt("poi.category", selectedCategoryIndex);
		bundle.putParcelable("poi.coordinates", DataChunkParcelable.fromBuilder(currentLocation));

		return bundle;
	}

	@Override
	public void restoreState(Bundle savedState) {
		normalForm.restoreState(savedState);
		parkingForm.restoreState(savedState);

		nameInput.setText(savedState.getString("poi.name"));
		cityInput.setText(savedState.getString("poi.city"));
		streetInput.setText(savedState.getString("poi.street"));
		buildingNumberInput.setText(savedState.getString("poi.number"));
		openingHoursInput.setText(savedState.getString("poi.hours"));

		descriptionInput.setText(savedState.getString("poi.description"));

		// A missing key reads as 0. The index is applied to the spinner only by the range check in
		// onServiceReady.
		selectedCategoryIndex = savedState.getInt("poi.category");
		currentLocation = FavoriteLocation.fromStorage(DataChunkParcelable.readFromBundle(savedState, "poi.coordinates"));

		// The label is updated only when a location was restored.
		if (currentLocation != null) {
			locationLabel.setText(FixedPointLocation.fromLocation(currentLocation.location.getLocation()).getDescription());
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.report_poi_layout;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_CHOOSE_LOCATION:
				// Only an OK result for the location request is handled. It updates the label and
				// currentLocation and returns true; anything else returns false.
				if (resultCode == Activity.RESULT_OK) {
					final FavoriteLocation found = MapViewActivity.readResult(data).location;
					locationLabel.setText(FixedPointLocation.fromLocation(found.location.getLocation()).getDescription());
					currentLocation = found;
					return true;
				}
				return false;

			default:
				return false;
		}
	}

	@Override
	public CancelableJob buildJob() {
		final CancelableJob job;
		// Nothing selected, for example when the category list is empty, counts as missing data.
		if (Formatter.isBlank(nameInput.getText().toString()) || categorySpinner.getSelectedItem() == null || Formatter.isBlank(((CategoryItem) categorySpinner.getSelectedItem()).item.name)) {
			Toast.makeText(activity, R.string.fill_all_data, Toast.LENGTH_SHORT).show();
			job = null;
		} else {
			// New POIs have no existing place. Corrections use the place from the details, or else
			// the place of the initial location.
			final PlaceDescriptor place = isNewPoi() ? null : (pointsInfo != null ? pointsInfo.placeDescriptor : initialLocation.location.getPlace());
			job = PoiReportJob.create(place, buildPoi());
		}
		return job;
	}

	private boolean isNewPoi() {
		return activity.getIntent().getBooleanExtra("extra.new.poi", false);
	}

	private PoiDescriptor buildPoi() {
		final PoiFormData poiData = new PoiFormData();
		poiData.name = nameInput.getText().toString();
		poiData.categoryId = ((CategoryItem) categorySpinner.getSelectedItem()).item.id;
		poiData.description = descriptionInput.getText().toString();
		poiData.openingHours = openingHoursInput.getText().toString();
		poiData.street = streetInput.getText().toString();
		poiData.city = cityInput.getText().toString();
		poiData.buildingNumber = buildingNumberInput.getText().toString();
		// Uses the non-place position unless it is missing or the location is a place, in which
		// case the place's own position is used.
		Position position = currentLocation.location.getNonPlace();
		if (position == null || currentLocation.location.location instanceof PlaceDescriptor) {
			position = currentLocation.location.getPlace().location;
		}
		poiData.location = position;
		// When the normal form is not visible, the parking form converts, even if neither is
		// shown.
		final BasePoiForm visible = normalForm.isVisible() ? normalForm : parkingForm;
		return visible.convert(poiData);
	}



}
