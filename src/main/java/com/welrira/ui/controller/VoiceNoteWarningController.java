/*
 * Offers voice-note recording from the map buttons panel. The main button starts an MP3 recording
 * into the VoiceNoteStorage folder, resets the countdown to 30 and switches the panel to its
 * recording look. When the countdown runs out, or the main button is pressed again,
 * refreshRunnable stops the recorder and detaches. The recorder reports back through onSuccess or
 * onFailure, which pass info to the route callbacks unless the secondary button cancelled the
 * recording. While a recording runs, the panel is rebuilt on attach and carried across containers.
 */
package com.welrira.ui.controller;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.audio2.AudioRecorder;
import com.welrira.audio2.Mp3Recorder;
import com.welrira.audio2.RecorderListener;
import com.welrira.view.MapButtonClickListener;
import com.welrira.view.MapButtonsContainer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class VoiceNoteWarningController extends MapButtonsController implements RecorderListener {
    final VoiceNoteStorage voiceNoteStorage;
    final AudioRecorder recorder;

    /**
     * Shared end action. While recording, it only stops the recorder and leaves the report to the
     * recorder callbacks; otherwise it closes the details. Either way it detaches.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (recorder.isRecording()) {
                recorder.stop();
            } else {
                container.dismissDetails();
            }
            detach();
        }
    };

    /**
     * Set when the secondary button stops a recording and cleared when a new one starts; while
     * true, both recorder callbacks report nothing.
     */
    boolean dismissed;

    public VoiceNoteWarningController(
            MapButtonsContainer container,
            View circleButton,
            RouteCallbacks routeCallbacks) {
        super(container, circleButton, routeCallbacks);

        voiceNoteStorage = new VoiceNoteStorage(container.getContext());
        recorder = new Mp3Recorder(this);
    }

    @Override
    public void setVisible(boolean animate) {
        container.showDetails(getButtons(), icon, animate);

        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                if (container.decrementTimeToSend() <= 0) {
                    // Reaching zero runs refreshRunnable, so a running recording is stopped and
                    // then reported by the recorder callbacks.
                    refreshRunnable.run();
                } else {
                    handler.postDelayed(pendingRunnable, DateUtils.SECOND_IN_MILLIS);
                }
            }
        };
        pendingRunnable.run();
    }

    @Override
    public void attachTo(final MapButtonsContainer container) {
        // Read from the current container before super.attachTo runs, then copied onto the new
        // one. A recording thus keeps its countdown, confirmation flag and panel state, and
        // pendingRunnable restarts the ticks.
        final int currentTimeToSend = this.container.getCurrentTimeToSend();
        final boolean confirmationShown = this.container.warningsConfirmationShown;

        super.attachTo(container);

        if (recorder.isRecording()) {
            container.setTimeToSend(currentTimeToSend);
            container.warningsConfirmationShown = confirmationShown;
            container.animateDetailsPanel(confirmationShown);
            pendingRunnable.run();
        }
    }

    public void showPanel() {
        container.animateDetailsPanel(true);
    }

    public void hidePanel() {
        container.animateDetailsPanel(false);
    }

    @Override
    public boolean canShow() {
        // No new showing is offered while a recording runs.
        return !recorder.isRecording();
    }

    @Override
    protected void onAttach() {
        if (recorder.isRecording()) {
            // while recording, show the details panel with the recording buttons
            cancelPendingCallbacks();
            MapButtonsContainer container = this.container;
            Map<Integer, MapButton> buttons = getButtons();
            Drawable drawable = icon;
            {
                if (container.hidingInfo != null)
                    container.hidingInfo.dismiss();

                container.warningsShowing = true;
                container.setWarningsVisible(false);
                container.setClickable(true);
                ImageView anchor = container.toggleButton;
                int verticalPosition = container.showSubmenuPointer(anchor)[0];
                View rootView = container.findViewById(R.id.cb_details);

                rootView.getLocationOnScreen(new int[2]);
                // Screen height in pixels minus the details panel height, passed to showAt as the
                // column width.
                int columnWidth = container.getResources().getDisplayMetrics().heightPixels - container.getReportWarningDetailsHeight();

                container.showAt(verticalPosition, columnWidth, rootView, container.availableSize(verticalPosition));
                ImageView imageView = (ImageView) rootView.findViewById(
                        com.facebook.R.id.icon);
                imageView.setImageDrawable(drawable);
                // Each button is bound to the panel views, and its click listener uses the
                // MapButton returned by fillUp.
                for (Integer buttonId : buttons.keySet()) {
                    MapButton mapButton = buttons.get(buttonId);
                    MapButton bound = mapButton.fillUp(rootView);
                    View btnView = rootView.findViewById(buttonId);
                    btnView.setOnClickListener(
                            new MapButtonClickListener(container, bound));
                }
            }
        } else {
            super.onAttach();
        }
    }

    @Override
    protected Map<Integer, MapButton> getButtons() {
        Map<Integer, MapButton> buttons = new HashMap<Integer, MapButton>();
        if (recorder.isRecording()) {
            // While recording, both main-button actions are refreshRunnable, so a press stops the
            // recording and lets it be reported.
            buttons.put(R.id.warning_main_option,
                    createButton(R.drawable.record_voice_note, R.string.warning_recording, refreshRunnable, refreshRunnable));
        } else {
            buttons.put(R.id.warning_main_option,
                    createButton(R.drawable.record_voice_note, R.string.warning_record_note, new Runnable() {
                        @Override
                        public void run() {
                            // A new recording starts as not dismissed; the file name is the
                            // current time formatted with fileNameFormat.
                            dismissed = false;
                            recorder.start(voiceNoteStorage.getVoiceNotesDir(),
                                    voiceNoteStorage.fileNameFormat.format(new Date(System.currentTimeMillis())));
                            container.setTimeToSend(30);
                            View v = container.findViewById(R.id.cb_details);
                            ((ImageView) v.findViewById(R.id.warning_main_icon)).setImageResource(R.drawable.stop_voice_note);
                            ((TextView) v.findViewById(R.id.warning_main_label)).setText(R.string.warning_recording);
                            // hide secondary button, enlarge main button margins
                            v = container.findViewById(R.id.cb_details);
                            View secondaryBtn = v.findViewById(R.id.warning_secondary_option);
                            // Half of the secondary height goes to each main margin: 80 px adds 40
                            // above and 40 below, filling the space the hidden button leaves.
                            int secondaryHeight = secondaryBtn.getLayoutParams().height;
                            ((LinearLayout.LayoutParams) v.findViewById(R.id.warning_main_option).getLayoutParams()).topMargin += secondaryHeight / 2;
                            ((LinearLayout.LayoutParams) v.findViewById(R.id.warning_main_option).getLayoutParams()).bottomMargin += secondaryHeight / 2;
                            secondaryBtn.setVisibility(View.GONE);
                            // Cancels the queued ticks of the running countdown, then starts a new
                            // one at the time of 30 just set.
                            cancelPendingCallbacks();
                            pendingRunnable.run();
                        }
                    }, refreshRunnable));
        }
        buttons.put(R.id.warning_secondary_option, createButton(new Runnable() {
            @Override
            public void run() {
                if (recorder.isRecording()) {
                    recorder.stop();
                    // Marking the note dismissed keeps the recorder result from being reported.
                    dismissed = true;
                }
                detach();
            }
        }));
        return buttons;
    }

    @Override
    protected MapButton createButton(Runnable... btnActions) {
        return new MapButton(R.id.warning_secondary_icon, R.id.warning_secondary_label, R.drawable.warning_deny, R.string.warning_cancel, btnActions[0]);
    }

    @Override
    protected MapButton createButton(int mainButtonIconResourceId, int labelResourceId, Runnable... btnActions) {
        // Main buttons take two actions, so callers must pass at least two runnables or the array
        // index fails.
        return new MapButton(R.id.warning_main_icon, R.id.warning_main_label, mainButtonIconResourceId, labelResourceId, btnActions[0], btnActions[1]);
    }

    @Override
    public void onSuccess(String fileName) {
        if (!dismissed) {
            // The label is the path relative to the external storage root: "<root>/<dir>/<name>"
            // becomes "<dir>/<name>".
            callbacks.onItemWithLabel(info, fileName.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", ""));
        }
    }

    @Override
    public void onFailure(String reason) {
        if (!dismissed) {
            // On failure the warning is still reported, only without a label.
            callbacks.onItem(info);
        }
    }

    @Override
    public void dismiss() {
        // While recording, dismissing only stops the recorder; the base dismiss runs only when no
        // recording is active.
        if (recorder.isRecording()) {
            recorder.stop();
        } else {
            super.dismiss();
        }
    }

    @Override
    public void onWarningsHidden() {
        if (recorder.isRecording()) {
            // Hiding the warnings stops any recording before the base handling runs.
            recorder.stop();
        }
        super.onWarningsHidden();
    }
}
