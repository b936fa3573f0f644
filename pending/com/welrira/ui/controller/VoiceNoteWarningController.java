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
     * Shared by both main-button actions and the countdown: it stops an active recording,
     * otherwise resets the buttons, and detaches in both cases.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (recorder.isRecording()) {
                recorder.stop();
            } else {
                refreshButtons();
            }
            detach();
        }
    };

    /**
     * Set when the user cancels a recording, so the recorder callbacks that follow show no
     * message.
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
    public void show(boolean animate) {
        buttonsContainer.showDetails(createButtons(), icon, animate);

        // Ticks once a second; when the time to send reaches zero it ends the recording or resets
        // the buttons.
        countdown = new Runnable() {
            @Override
            public void run() {
                if (buttonsContainer.decrementTimeToSend() <= 0) {
                    refreshRunnable.run();
                } else {
                    handler.postDelayed(countdown, DateUtils.SECOND_IN_MILLIS);
                }
            }
        };
        countdown.run();
    }

    /**
     * The time left and the confirmation state are read before super.attachTo swaps the container,
     * so a running recording carries both over and resumes its countdown there.
     */
    @Override
    public void attachTo(final MapButtonsContainer container) {
        final int currentTimeToSend = buttonsContainer.getCurrentTimeToSend();
        final boolean confirmationShown = buttonsContainer.warningsConfirmationShown;

        super.attachTo(container);

        if (recorder.isRecording()) {
            container.setTimeToSend(currentTimeToSend);
            container.warningsConfirmationShown = confirmationShown;
            container.animateDetailsPanel(confirmationShown);
            countdown.run();
        }
    }

    @Override
    public void showPanel() {
        buttonsContainer.animateDetailsPanel(true);
    }

    @Override
    public void hidePanel() {
        buttonsContainer.animateDetailsPanel(false);
    }

    @Override
    public boolean canDismiss() {
        return !recorder.isRecording();
    }

    @Override
    protected void showDetails() {
        // While recording, the details panel is laid out here with the stop buttons rather than by
        // the superclass.
        if (recorder.isRecording()) {
            // while recording, show the details panel with the recording buttons
            cancelPendingCallbacks();
            MapButtonsContainer container = buttonsContainer;
            Map<Integer, MapButton> buttons = createButtons();
            Drawable drawable = icon;
            {
                if (container.hidingInfo != null)
                    container.hidingInfo.dismiss();

                container.warningsShowing = true;
                container.setWarningsVisible(false);
                container.setClickable(true);
                View anchor = container.toggleButton;
                int verticalPosition = container.availableSize(anchor)[0];
                View rootView = container.findViewById(R.id.cb_details);

                rootView.getLocationOnScreen(new int[2]);
                int columnWidth = container.getResources().getDisplayMetrics().heightPixels - container.getReportWarningDetailsHeight();

                container.showAt(verticalPosition, columnWidth, rootView, container.availableSizeAt(verticalPosition));
                ImageView imageView = (ImageView) rootView.findViewById(
                        com.facebook.R.id.icon);
                imageView.setImageDrawable(drawable);
                for (Integer buttonId : buttons.keySet()) {
                    MapButton mapButton = buttons.get(buttonId);
                    MapButton bound = mapButton.fillUp(rootView);
                    View btnView = rootView.findViewById(buttonId);
                    btnView.setOnClickListener(
                            new MapButtonClickListener(container, bound));
                }
            }
        } else {
            super.showDetails();
        }
    }

    @Override
    protected Map<Integer, MapButton> createButtons() {
        Map<Integer, MapButton> buttons = new HashMap<Integer, MapButton>();
        if (recorder.isRecording()) {
            buttons.put(R.id.warning_main_option,
                    createMainButton(R.drawable.record_voice_note, R.string.warning_recording, refreshRunnable, refreshRunnable));
        } else {
            buttons.put(R.id.warning_main_option,
                    createMainButton(R.drawable.record_voice_note, R.string.warning_record_note, new Runnable() {
                        @Override
                        public void run() {
                            recorder.start(voiceNoteStorage.getVoiceNotesDir(),
                                    voiceNoteStorage.fileNameFormat.format(new Date(System.currentTimeMillis())));
                            // Recording starts with a 30-second countdown, after which
                            // refreshRunnable stops it.
                            buttonsContainer.setTimeToSend(30);
                            View v = buttonsContainer.findViewById(R.id.cb_details);
                            ((ImageView) v.findViewById(R.id.warning_main_icon)).setImageResource(R.drawable.stop_voice_note);
                            ((TextView) v.findViewById(R.id.warning_main_label)).setText(R.string.warning_recording);
                            // hide secondary button, enlarge main button margins
                            v = buttonsContainer.findViewById(R.id.cb_details);
                            View secondaryBtn = v.findViewById(R.id.warning_secondary_option);
                            // Half the hidden secondary button's height is added to each margin of
                            // the main button, keeping the panel height unchanged.
                            int secondaryHeight = secondaryBtn.getLayoutParams().height;
                            ((LinearLayout.LayoutParams) v.findViewById(R.id.warning_main_option).getLayoutParams()).topMargin += secondaryHeight / 2;
                            ((LinearLayout.LayoutParams) v.findViewById(R.id.warning_main_option).getLayoutParams()).bottomMargin += secondaryHeight / 2;
                            secondaryBtn.setVisibility(View.GONE);
                            cancelPendingCallbacks();
                            countdown.run();
                        }
                    }, refreshRunnable));
        }
        buttons.put(R.id.warning_secondary_option, createSecondaryButton(new Runnable() {
            @Override
            public void run() {
                if (recorder.isRecording()) {
                    recorder.stop();
                    dismissed = true;
                }
                detach();
            }
        }));
        return buttons;
    }

    @Override
    protected MapButton createSecondaryButton(Runnable... btnActions) {
        // Uses only the first action, so callers must pass at least one.
        return new MapButton(R.id.warning_secondary_icon, R.id.warning_secondary_label, R.drawable.warning_deny, R.string.warning_cancel, btnActions[0]);
    }

    @Override
    protected MapButton createMainButton(int mainButtonIconResourceId, int labelResourceId, Runnable... btnActions) {
        // Needs two actions; fewer throws ArrayIndexOutOfBoundsException.
        return new MapButton(R.id.warning_main_icon, R.id.warning_main_label, mainButtonIconResourceId, labelResourceId, btnActions[0], btnActions[1]);
    }

    @Override
    public void onSuccess(String fileName) {
        if (!dismissed) {
            // The external storage root is stripped from the reported path, so the message shows a
            // path relative to it.
            routeCallbacks.showMessageWithFile(warning, fileName.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", ""));
        }
    }

    @Override
    public void onFailure(String reason) {
        if (!dismissed) {
            routeCallbacks.showMessage(warning);
        }
    }

    /**
     * While recording, dismiss only stops the recorder; the panel is closed through the recorder
     * callbacks or the countdown.
     */
    @Override
    public void dismiss() {
        if (recorder.isRecording()) {
            recorder.stop();
        } else {
            super.dismiss();
        }
    }

    @Override
    public void hide() {
        if (recorder.isRecording()) {
            recorder.stop();
        }
        super.hide();
    }
}
