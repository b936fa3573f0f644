/*
 * Handles the sound button. A click copies the model flag into the voice guidance's speaking
 * field, sends a tracking event when an Activity can be found, and then toggles the model.
 */
package com.welrira.ui.model;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.audio.VoiceGuidance;
import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.EventHitBuilder;
import com.welrira.services.tracker.Label;
import com.welrira.ui.controller.CategoryProvider;

public final class SoundButtonController extends ImageButtonBinder {

	private final VoiceGuidance audioController;
	private final CategoryProvider trackerProvider;

	public SoundButtonController(Handler hostHandler, BinderObserver observer, NightModeModel model, VoiceGuidance audioController, CategoryProvider trackerProvider) {
		super(hostHandler, observer, model, R.id.sound_button);
		this.audioController = audioController;
		this.trackerProvider = trackerProvider;
	}

	@Override
	public final void onClick(View v) {
		EventHitBuilder eventHitBuilder;
		NightModeModel model = getModel();
		// speaking takes the flag's value before the toggle, so after the click it is the opposite
		// of the model's new state.
		audioController.speaking = model.nightMode;
		// The view context may be a wrapper, so one level of ContextWrapper is unwrapped while
		// looking for an Activity.
		Context context = v.getContext() instanceof Activity ? v.getContext() : ((ContextWrapper) v.getContext()).getBaseContext();
		if (context instanceof Activity) {
			eventHitBuilder = new EventHitBuilder(((Activity) context).getApplication())
					.withCategory((trackerProvider).getCategory())
					.withAction(Action.SOUND)
					.withLabel(!(model.nightMode) ? Label.TURN_ON : Label.TURN_OFF);
			eventHitBuilder.send();
		}

		// The toggle comes last, so speaking and the event label both reflect the state before the
		// click.
		model.toggle();
	}
}
