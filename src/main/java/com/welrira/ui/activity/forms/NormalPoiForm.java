/*
 * Normal, non-parking sub-form holding phone, website and email inputs: it saves and restores
 * them, fills blanks from point details, and adds them to the shared form data when converting.
 */
package com.welrira.ui.activity.forms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.PoiDescriptor;
import com.welrira.services.context.ContextService;
import com.welrira.ui.controller.PointsDetailsManager;
import com.welrira.utils.Formatter;

public final class NormalPoiForm extends BasePoiForm {

	/**
	 * Writes into the caller's data object itself, not a copy. Setting extended to false makes
	 * createPoi build a plain PoiDescriptor with these contact fields instead of a
	 * ParkingDescriptor.
	 */
	@Override
	public PoiDescriptor convert(PoiReportForm.PoiFormData data) {
		PoiReportForm.PoiFormData poiData = data;
		poiData.extended = false;
		poiData.phone = phoneInput.getText().toString();
		poiData.email = emailInput.getText().toString();
		poiData.website = websiteInput.getText().toString();
		return poiData.createPoi();
	}

	private EditText phoneInput;
	private EditText websiteInput;
	private EditText emailInput;

	public NormalPoiForm(Activity activity) {
		super(activity);
	}

	/**
	 * Must run once the activity layout is in place; until then the three inputs are null and
	 * every other method that reads them would fail.
	 */
	@Override
	protected void initViews() {
		phoneInput = (EditText) activity.findViewById(R.id.poi_phone_number);
		websiteInput = (EditText) activity.findViewById(R.id.poi_website);
		emailInput = (EditText) activity.findViewById(R.id.poi_email);
	}

	/**
	 * Adds its keys to the same bundle the parent form fills, so these keys must stay distinct
	 * from the parent's "poi.*" keys.
	 */
	@Override
	public Bundle saveState(Bundle bundle) {
		bundle.putString("poi.phone.number", phoneInput.getText().toString());
		bundle.putString("poi.website", websiteInput.getText().toString());
		bundle.putString("poi.email", emailInput.getText().toString());
		return bundle;
	}

	@Override
	public void restoreState(Bundle savedState) {
		phoneInput.setText(savedState.getString("poi.phone.number"));
		websiteInput.setText(savedState.getString("poi.website"));
		emailInput.setText(savedState.getString("poi.email"));
	}

	@Override
	public int getLayoutId() {
		return R.layout.normal_poi_info_layout;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	@Override
	public void onServiceReady(ContextService service) {

	}

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	protected int getFormContainerId() {
		return R.id.normal_poi_form;
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Each field is filled only when the details carry a value and the input is still blank. Text
	 * the user has already entered is never overwritten.
	 */
	@Override
	public void prefill(PointsDetailsManager.PointsInfo pointsInfo) {
		if (Formatter.isNotBlank(pointsInfo.phone) && Formatter.isBlank(phoneInput.getText())) {
			phoneInput.setText(pointsInfo.phone);
		}
		if (Formatter.isNotBlank(pointsInfo.email) && Formatter.isBlank(emailInput.getText())) {
			emailInput.setText(pointsInfo.email);
		}
		if (Formatter.isNotBlank(pointsInfo.website) && Formatter.isBlank(websiteInput.getText())) {
			websiteInput.setText(pointsInfo.website);
		}
	}

}
