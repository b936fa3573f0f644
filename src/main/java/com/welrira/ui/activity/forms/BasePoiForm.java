/*
 * Base for a sub-form on the POI report screen that turns form data into a PoiDescriptor. show and
 * hide set the visible flag and toggle the container view whose id the subclass supplies. The job
 * hooks return null or do nothing, so a sub-form never builds or tracks a job itself.
 */
package com.welrira.ui.activity.forms;

import android.app.Activity;
import android.view.View;

import com.welrira.jobs.CancelableJob;
import com.welrira.net.protocol.objects.PoiDescriptor;
import com.welrira.ui.controller.PointsDetailsManager;
import com.welrira.ui.utils.jobdialogs.JobListener;

public abstract class BasePoiForm extends FormUI<PoiDescriptor, PoiReportForm.PoiFormData> {

	public BasePoiForm(Activity activity) {
		super(activity);
	}

	/**
	 * Changes only through show and hide; PoiReportForm reads it to choose which sub-form converts
	 * the data.
	 */
	protected boolean visible;

	public void hide() {
		this.visible = false;
		activity.findViewById(getFormContainerId()).setVisibility(View.GONE);
	}

	protected abstract int getFormContainerId();
	public void show() {
		this.visible = true;
		activity.findViewById(getFormContainerId()).setVisibility(View.VISIBLE);
	}

	public final boolean isVisible() {
		return visible;
	}

	public abstract void prefill(PointsDetailsManager.PointsInfo pointsInfo);

	@Override
	protected void onPause() {

	}

	@Override
	public final CancelableJob buildJob() {
		return null;
	}

	@Override
	public <V, T extends CancelableJob<V>> JobListener<V, T> getListener(T job) {
		return null;
	}

	@Override
	public <V, T extends CancelableJob<V>> void showProgress(String dialogTitle, boolean cancelable, T job) {
		return;
	}



}
