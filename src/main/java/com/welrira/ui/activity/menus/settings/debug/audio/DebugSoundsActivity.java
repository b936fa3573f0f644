/*
 * Provides a debug screen for trying out voice-guidance prompts. onCreate sorts every Phrase value
 * into four checkbox groups by its enum name and adds a three-button priority group, and two
 * listeners keep the maneuver, waypoint, roundabout and numeral boxes consistent with each other.
 * onSoundButton reads the checked phrases and builds one PromptSequence per combination. It hands
 * each sequence to the core service's VoiceGuidance with a callback and shows the resulting
 * PlaybackEntry rows in a dialog list backed by a SoundEntryAdapter. Playback callbacks update
 * each entry's flags and repaint the list through the main-thread handler, and closing the dialog
 * stops playback.
 */
package com.welrira.ui.activity.menus.settings.debug.audio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welrira.Orange.R;
import com.welrira.audio.PlaybackCallback;
import com.welrira.audio.PromptSequence;
import com.welrira.audio.VoiceGuidance;
import com.welrira.audio.VoicePrompt;
import com.welrira.audio.voices.Phrase;
import com.welrira.logging.DebugLog;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.view.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class DebugSoundsActivity extends BaseActivity {

    /**
     * Main-thread handler shared by every PlaybackEntry, so that playback callbacks repaint the
     * list on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * All phrases of each group are filled once in onCreate and used only to build the checkboxes;
     * onSoundButton reads the checked state from the views instead.
     */
    private final List<Phrase> dstPhrases = new ArrayList<>();
    private final List<Phrase> maneuverPhrases = new ArrayList<>();
    private final List<Phrase> roundaboutPhrases = new ArrayList<>();
    private final List<Phrase> numeralPhrases = new ArrayList<>();

    /**
     * One checkbox container per phrase group; each child is a CompoundButton tagged with its
     * Phrase, which getCheckedPhrases and both listeners rely on.
     */
    private LinearLayout dstEditor;
    private LinearLayout maneuverEditor;
    private LinearLayout roundaboutEditor;
    private LinearLayout numeralEditor;
    private RadioGroup priorityGroup;
    /**
     * Reused across presses: it is cleared and refilled each time onSoundButton runs.
     */
    private SoundEntryAdapter entryAdapter;

    private static PromptSequence createSequence(boolean doubleBlast, VoicePrompt prompt) {
        // With doubleBlast the sequence holds the same prompt twice; otherwise it wraps the single
        // prompt.
        return doubleBlast ? new PromptSequence(new VoicePrompt[]{prompt, prompt}, Long.MAX_VALUE) : new PromptSequence(prompt);
    }

    /**
     * Collects the Phrase tags of the checked children in view order. Every child must be a
     * CompoundButton carrying a Phrase tag, or the casts fail; an empty container gives an empty
     * list.
     */
    private static List<Phrase> getCheckedPhrases(LinearLayout parent) {
        List<Phrase> phrases = new ArrayList<Phrase>();
        for (int i = 0, n = parent.getChildCount(); i < n; i++) {
            CompoundButton child = (CompoundButton) parent.getChildAt(i);
            if (child.isChecked()) {
                phrases.add((Phrase) child.getTag());
            }
        }
        return phrases;
    }

    private static void setChildrenEnabled(ViewGroup parent, boolean enabled) {
        for (int i = 0, n = parent.getChildCount(); i < n; i++) {
            parent.getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entryAdapter = new SoundEntryAdapter(this);

        setContentView(R.layout.debug_sounds);

        // The order of the tests matters. A name containing METRES is a distance even if it starts
        // with an underscore, and an underscore name containing SLIP goes to roundabouts before
        // the remaining underscore names fall to numerals. WAYPOINT is held back so it can be
        // added last with its own listener.
        for (Phrase phrase : Phrase.values()) {
            if (phrase.name().contains("METRES")) {
                dstPhrases.add(phrase);
            } else if (phrase.name().startsWith("_") && phrase.name().contains("SLIP")) {
                roundaboutPhrases.add(phrase);
            } else if (phrase.name().startsWith("_")) {
                numeralPhrases.add(phrase);
            } else if (phrase != Phrase.WAYPOINT) {
                maneuverPhrases.add(phrase);
            }
        }

        dstEditor = (LinearLayout) findViewById(R.id.dstSoundEditor);
        maneuverEditor = (LinearLayout) findViewById(R.id.maneuverSoundEditor);
        roundaboutEditor = (LinearLayout) findViewById(R.id.roundaboutSoundEditor);
        numeralEditor = (LinearLayout) findViewById(R.id.numeralSoundEditor);
        priorityGroup = (RadioGroup) findViewById(R.id.priority);

        for (Phrase phrase : dstPhrases) {
            dstEditor.addView(createButton(phrase, null));
        }

        for (Phrase phrase : maneuverPhrases) {
            // Only maneuver boxes get listeners, since their state decides which of the roundabout
            // and numeral groups may be used.
            maneuverEditor.addView(createButton(phrase, new ManeuverCheckListener()));
        }
        maneuverEditor.addView(createButton(Phrase.WAYPOINT, new WaypointCheckListener()));

        for (Phrase phrase : roundaboutPhrases) {
            roundaboutEditor.addView(createButton(phrase, null));
        }

        for (Phrase phrase : numeralPhrases) {
            numeralEditor.addView(createButton(phrase, null));
        }

        // Both qualifier groups start disabled until a maneuver box or the waypoint box is toggled
        // and its listener enables one of them.
        setChildrenEnabled(roundaboutEditor, false);
        setChildrenEnabled(numeralEditor, false);

        // These strings serve only as labels and tags; the priority sent to playback is derived
        // from the checked button's view id in onSoundButton.
        priorityGroup.addView(createRadioButton("SOUND_PRIORITY_HIGH"));
        priorityGroup.addView(createRadioButton("SOUND_PRIORITY_NORMAL"));
        priorityGroup.addView(createRadioButton("SOUND_PRIORITY_LOW"));
    }

    private CompoundButton createButton(Phrase phrase, OnCheckedChangeListener listener) {
        CompoundButton checkBox = new CheckBox(this);
        if (listener != null) {
            checkBox.setOnCheckedChangeListener(listener);
        }
        checkBox.setText(phrase.name());
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        // The tag is what getCheckedPhrases returns and what findViewWithTag(Phrase.WAYPOINT)
        // looks up.
        checkBox.setTag(phrase);
        return checkBox;
    }

    private CompoundButton createRadioButton(String priority) {
        CompoundButton radioButton = new RadioButton(this);
        radioButton.setText(priority);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        radioButton.setTag(priority);
        return radioButton;
    }

    @Override
    protected void onServiceBound(boolean success, ContextService context) {
        super.onServiceBound(success, context);
    }

    public void onSoundButton(View view) {
        boolean doubleBlast = ((CheckBox) findViewById(R.id.doubleBlast)).isChecked();
        boolean prePause = ((CheckBox) findViewById(R.id.prePause)).isChecked();
        boolean postPause = ((CheckBox) findViewById(R.id.postPause)).isChecked();

        // These locals shadow the fields and hold only the checked subset of each group.
        List<Phrase> dstPhrases = getCheckedPhrases(this.dstEditor);
        List<Phrase> maneuverPhrases = getCheckedPhrases(this.maneuverEditor);
        List<Phrase> roundaboutPhrases = getCheckedPhrases(this.roundaboutEditor);
        List<Phrase> numeralPhrases = getCheckedPhrases(this.numeralEditor);

        List<PromptSequence> sequences = new ArrayList<PromptSequence>();
        DebugLog.isEnabled();
        // Builds the cross product of the checked distances and maneuvers: a waypoint pairs with
        // each checked numeral, and any other maneuver pairs with each checked roundabout phrase.
        // For example, 2 distances, 3 maneuvers and 2 roundabouts give 2 times 3 times 2 = 12
        // sequences, and with no roundabout checked they give 6. If no distance or no maneuver is
        // checked, there are no sequences at all.
        for (Phrase distance : dstPhrases) {
            for (Phrase maneuver : maneuverPhrases) {
                VoicePrompt prompt = null;
                if (maneuver == Phrase.WAYPOINT) {
                    for (Phrase numeral : numeralPhrases) {
                        prompt = new VoicePrompt(distance, maneuver, numeral);
                        sequences.add(createSequence(doubleBlast, prompt));
                    }
                    // prompt is declared per maneuver, so it is still null only when the qualifier
                    // loop added nothing. In that case a single prompt with Phrase.EMPTY as its
                    // third phrase is queued for the pair instead.
                    if (prompt == null) {
                        sequences.add(createSequence(doubleBlast, prompt = new VoicePrompt(distance, maneuver, Phrase.EMPTY)));
                    }
                } else {
                    for (Phrase roundabout : roundaboutPhrases) {
                        prompt = new VoicePrompt(distance, maneuver, roundabout);
                        sequences.add(createSequence(doubleBlast, prompt));
                    }
                    if (prompt == null) {
                        sequences.add(createSequence(doubleBlast, prompt = new VoicePrompt(distance, maneuver, Phrase.EMPTY)));
                    }
                }
            }
        }

        // The clear happens while change notification is still on, so the old rows disappear
        // before the new batch is added.
        entryAdapter.clear();

        // With nothing checked, getCheckedRadioButtonId returns -1, so id is -2 and priority falls
        // back to 1. Otherwise the checked button's id minus one is passed on.
        int id = priorityGroup.getCheckedRadioButtonId() - 1;
        final int priority = id == -2 ? 1 : id;
        // Suppresses a refresh on every add. The finally block sends one notification for the
        // whole batch even if a call throws, and ArrayAdapter's notifyDataSetChanged switches
        // automatic notification back on.
        entryAdapter.setNotifyOnChange(false);
        try {
            for (PromptSequence sequence : sequences) {
                final PlaybackEntry entry = new PlaybackEntry(sequence, entryAdapter, handler, prePause, postPause);
                try {
                    // Without a bound service the entry is still listed but never played, so it
                    // stays unstarted.
                    CoreService contextService = getContextService();
                    if (contextService != null) {
                        VoiceGuidance voiceGuidance = contextService.voiceGuidance;
                        // The callbacks only set flags on the captured entry and ask for a
                        // repaint, which PlaybackEntry posts to the main thread. The pause
                        // questions are answered from the entry's copy of the checkbox states
                        // taken when the button was pressed.
                        PlaybackCallback callback = new PlaybackCallback() {
                            @Override
                            public final void onStart() {
                                entry.started = true;
                                entry.notifyAdapterChanged();
                            }

                            @Override
                            public final void onStop() {
                                entry.finished = true;
                                entry.notifyAdapterChanged();
                            }

                            @Override
                            public final void onRejected() {
                                entry.markFailed();
                            }

                            @Override
                            public final boolean shouldPrefixPause() {
                                return entry.prePause;
                            }

                            @Override
                            public final boolean shouldSuffixPause() {
                                return entry.postPause;
                            }
                        };
                        voiceGuidance.announceWithCallback(entry.sequence, priority, callback);
                    }
                    entryAdapter.add(entry);
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException from announcing still lists the entry, but
                    // marked failed so that its row shows red.
                    entryAdapter.add(entry.markFailed());
                }
            }
        } finally {
            entryAdapter.notifyDataSetChanged();
        }

        ListView listView = new ListView(this);
        listView.setAdapter(entryAdapter);
        AlertDialog.Builder builder = new AlertDialogBuilder(this).setView(listView);
        // AlertDialog.Builder.setOnDismissListener needs API 17, which is above JELLY_BEAN, so
        // older releases stop playback only when the dialog is cancelled.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    CoreService contextService = getContextService();
                    if (contextService != null) {
                        contextService.voiceGuidance.stopPlayback();
                    }
                }
            });
        } else {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    CoreService contextService = getContextService();
                    if (contextService != null) {
                        contextService.voiceGuidance.stopPlayback();
                    }
                }
            });
        }
        builder.show();
    }

    /**
     * Runs when a non-waypoint maneuver box toggles. If at least one such box is checked, the
     * waypoint box and the numeral group are disabled and the roundabout group is enabled; when
     * none is checked, the reverse applies. Numeral boxes are unchecked every time, and since they
     * carry no listener, clearing them triggers nothing further.
     */
    private final class ManeuverCheckListener implements OnCheckedChangeListener {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            boolean isRoundabout = false;
            for (int i = 0, n = maneuverEditor.getChildCount(); i < n; i++) {
                CompoundButton child = (CompoundButton) maneuverEditor.getChildAt(i);
                if (child.getTag() != Phrase.WAYPOINT && child.isChecked()) {
                    isRoundabout = true;
                    break;
                }
            }
            maneuverEditor.findViewWithTag(Phrase.WAYPOINT).setEnabled(!isRoundabout);
            for (int i = 0, n = numeralEditor.getChildCount(); i < n; i++) {
                ((CompoundButton) numeralEditor.getChildAt(i)).setChecked(false);
            }
            setChildrenEnabled(numeralEditor, !isRoundabout);
            setChildrenEnabled(roundaboutEditor, isRoundabout);
        }
    }

    /**
     * Checking the waypoint disables every other maneuver box and the roundabout group and enables
     * the numerals; unchecking it does the reverse. Roundabout boxes are unchecked on both
     * transitions, while numeral selections are left as they are.
     */
    private final class WaypointCheckListener implements OnCheckedChangeListener {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isWaypoint) {
            for (int i = 0, n = maneuverEditor.getChildCount(); i < n; i++) {
                View child = maneuverEditor.getChildAt(i);
                if (child != buttonView) {
                    child.setEnabled(!isWaypoint);
                }
            }
            setChildrenEnabled(roundaboutEditor, !isWaypoint);
            setChildrenEnabled(numeralEditor, isWaypoint);
            for (int i = 0, n = roundaboutEditor.getChildCount(); i < n; i++) {
                ((CompoundButton) roundaboutEditor.getChildAt(i)).setChecked(false);
            }
        }
    }

}
