/*
 * Covers how a voice is chosen, sampled and downloaded. Once the harness starts, the voice of the
 * phone's language is selected and its pack stored without any tap. On the settings page, tapping
 * a voice row opens a dialog: its negative button plays the voice's sample, and its positive
 * button asks the server for the pack and switches to it once stored. A pack counts as stored when
 * its slow_down.mp3 exists and contains that phrase's name. CONFIG and VOICE_PACK are request
 * codes given to received() and fail(); RoadWarningsTest uses CONFIG too.
 */
package com.welrira.drive;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.audio.PromptSequence;
import com.welrira.audio.VoicePrompt;
import com.welrira.audio.voices.Phrase;
import com.welrira.services.core.VoiceSampleStore;
import com.welrira.ui.activity.menus.settings.SettingsAccountServicesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.welrira.drive.ReportsTest.rootOf;

/** Voices, their samples and voice packs. */
@RunWith(RobolectricTestRunner.class)
public class VoiceGuidanceTest {
    static final int CONFIG = 0x10005;
    static final int VOICE_PACK = 0x1001B;
    private DriveHarness app;

    @After
    public void stop() throws Exception {
        app.close();
    }

    /** Taps the row showing the text. */
    static void clickText(ListView list, String text) {
        // Only rows the list has laid out as children are searched, so a row scrolled out of view
        // is reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                // Goes through the list's item-click path with the row's position and adapter id,
                // as a tap on the row does.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static android.view.View withText(android.view.View view, String text) {
        // contentEquals compares characters, so styled or spannable text still matches a plain
        // String.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        // Searched depth-first; the first match in child order wins.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the voice's pack is stored, as far as its "slow_down" phrase (the stand-in tags each sound with its name). */
    private boolean stored(String voice) throws Exception {
        File phrase = new File(VoiceSampleStore.voiceFile(app.app.app.getFilesDir(), voice), "slow_down.mp3");
        // Checking the content as well as existence keeps an empty file from counting as stored.
        return phrase.exists() && new String(Files.readAllBytes(phrase.toPath()), StandardCharsets.UTF_8).contains("slow_down");
    }

    @Test
    public void theVoiceOfTheUsersLanguageIsSetUpAndAnotherCanBeChosen() throws Exception {
        app = new DriveHarness();
        VoiceSampleStore voices = app.service().navigationService.settings.voiceData;
        // English is the phone's language: its free voice is chosen, and the configuration's pack
        // of its phrases is stored.
        assertTrue(app.until(10000, () -> stored("anna")));
        // The voice is selected in the store, not only downloaded.
        assertEquals("anna", voices.store.getSelectedVoice().id);

        SettingsAccountServicesActivity screen = app.open(SettingsAccountServicesActivity.class,
                new Intent(app.app.app, SettingsAccountServicesActivity.class).putExtra("param.page_index", 2));
        // One second of the loop lets the page fill its list before it is read.
        app.app.pump(1000);
        ListView list = AugmentedRealityTest.find(screen.getWindow().getDecorView(), ListView.class);
        // Only the voices of the app's languages are listed (not Jana, Czech).
        assertEquals("Active voice\nAnna\nAvailable voices\nPiotr\n", DriveHarness.texts(list));
        List<String> speaker = DriveHarness.speaker();
        clickText(list, "Piotr");
        // The negative button plays the sample without choosing the voice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // "Play" lets the user hear the voice's sample (the stand-in's sounds are tagged with their names).
        assertTrue(app.until(5000, () -> speaker.size() == 1));
        assertTrue(speaker.get(0).contains("piotr"));
        clickText(list, "Piotr");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.received(VOICE_PACK, 1, 5000));
        // The pack request names the chosen voice id.
        assertEquals("piotr", rootOf(app.server.received(VOICE_PACK).get(0)).getString("id"));
        String changed = app.app.app.getString(R.string.reader_voice_changed) + " Piotr";
        // Both conditions are polled together. The message is read from the latest dialog, which
        // must now report the change.
        assertTrue(app.until(5000, () -> stored("piotr") && changed.equals(
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString())));
        // After the download the store's voice id follows the new choice.
        assertEquals("piotr", voices.store.getVoiceId());
    }

    @Test
    public void aVoiceTheServerFailsToSendIsNotChosen() throws Exception {
        // The server answers every voice pack request with a failure carrying this text as its
        // reason.
        app = new DriveHarness(server -> server.fail(VOICE_PACK, 5, "Voice unavailable"));
        // The first voice's pack still gets stored, so the rejection only affects the later
        // choice.
        assertTrue(app.until(10000, () -> stored("anna")));
        SettingsAccountServicesActivity screen = app.open(SettingsAccountServicesActivity.class,
                new Intent(app.app.app, SettingsAccountServicesActivity.class).putExtra("param.page_index", 2));
        app.app.pump(1000);
        ListView list = AugmentedRealityTest.find(screen.getWindow().getDecorView(), ListView.class);
        clickText(list, "Piotr");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's reason is shown, the download closes and the voice stays Anna.
        assertTrue(app.until(5000, () -> "Voice unavailable".equals(ShadowToast.getTextOfLatestToast())));
        VoiceSampleStore voices = app.service().navigationService.settings.voiceData;
        assertEquals("anna", voices.store.getVoiceId());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // No directory is left behind for the rejected voice.
        assertFalse(VoiceSampleStore.voiceFile(app.app.app.getFilesDir(), "piotr").exists());
    }

    @Test
    public void aRoundaboutPromptTellsTheExit() throws Exception {
        app = new DriveHarness();
        // The voice's pack must be on disk before a prompt is announced.
        assertTrue(app.until(10000, () -> stored("anna")));
        List<String> speaker = DriveHarness.speaker();
        // In 300 m, at the roundabout, right, the 2nd exit (Anna speaks the English set).
        app.service().voiceGuidance.announce(new PromptSequence(new VoicePrompt(Phrase._300_METRES, Phrase.TURN_RIGHT, Phrase._2ND)), 1);
        assertTrue(app.until(5000, () -> !speaker.isEmpty()));
        // The spoken line has a roundabout phrase that none of the three passed phrases gives, so
        // the exit ordinal is what brings it in. The sequence ends with a pause.
        assertEquals(Arrays.asList("300 roundabout turn right 2nd pause"), speaker);
    }
}
