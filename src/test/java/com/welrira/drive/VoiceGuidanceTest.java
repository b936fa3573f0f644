package com.welrira.drive;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.ImageRef;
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

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.welrira.drive.ReportsTest.rootOf;

/** Job 22: voices, their samples and voice packs. */
@RunWith(RobolectricTestRunner.class)
public class VoiceGuidanceTest {
    static final int VOICES = 0x1001A;
    static final int CONFIG = 0x10005;
    static final int VOICE_PACK = 0x1001B;
    private DriveHarness app;

    @After
    public void stop() throws Exception {
        app.close();
    }

    /** The server's voices: Anna (English) and Piotr (Polish) are free, Premium is sold. */
    static void voices(standin.server.ServerTap server) {
        PropertyBag list = new PropertyBag();
        list.putObject("voices", new PropertyBag[]{voice("anna", "Anna", "en_GB", true),
                voice("piotr", "Piotr", "pl_PL", true), voice("premium", "Premium", "en_US", false)});
        PropertyBag reply = new PropertyBag();
        reply.putBag("voices", hashed(list, 7));
        reply.putBag("samples", hashed(files("anna", "piotr"), 8));
        server.answer(VOICES, reply);
    }

    /** Taps the row showing the text. */
    static void clickText(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static android.view.View withText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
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

    private static PropertyBag voice(String id, String name, String locale, boolean free) {
        PropertyBag voice = new PropertyBag();
        voice.putString("id", id);
        voice.putString("name", name);
        voice.putString("locale", locale);
        voice.putBoolean("free", free);
        if (!free) {
            PropertyBag product = new PropertyBag();
            product.putString("identifier", "voice.premium");
            product.putString("name", "Premium voice");
            product.putObject("sms", new PropertyBag[0]);
            voice.putBag("service.package", product);
        }
        return voice;
    }

    /** Sound files named after the phrases, each holding its own name. */
    static PropertyBag files(String... names) {
        PropertyBag[] files = new PropertyBag[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new PropertyBag();
            files[i].putString("name", names[i] + ".mp3");
            files[i].putObject("data", sound(names[i]));
        }
        PropertyBag list = new PropertyBag();
        list.putObject("sound.files", files);
        return list;
    }

    static byte[] sound(String name) {
        return ("mp3:" + name).getBytes(StandardCharsets.UTF_8);
    }

    private static PropertyBag hashed(PropertyBag object, int revision) {
        PropertyBag holder = new PropertyBag();
        holder.putBag("obj", object);
        holder.putBag("hash", new ImageRef(null, revision, new byte[]{(byte) revision}).toBag());
        return holder;
    }

    @Test
    public void theVoiceOfTheUsersLanguageIsSetUpAndAnotherCanBeChosen() throws Exception {
        app = new DriveHarness(server -> {
            voices(server);
        });
        app.received(CONFIG, 1, 10000);
        app.app.pump(500);
        VoiceSampleStore voices = app.service().navigationService.settings.voiceData;
        // English is the phone's language: its free voice is chosen, and the configuration's pack
        // of its phrases is stored.
        assertEquals("anna", voices.store.getSelectedVoice().id);
        assertTrue(new File(VoiceSampleStore.voiceFile(app.app.app.getFilesDir(), "anna"), "slow_down.mp3").exists());

        PropertyBag piotrPack = new PropertyBag();
        piotrPack.putBag("sound.data", hashed(files("zwolnij", "pauza"), 10));
        app.server.answer(VOICE_PACK, piotrPack);
        SettingsAccountServicesActivity screen = app.open(SettingsAccountServicesActivity.class,
                new Intent(app.app.app, SettingsAccountServicesActivity.class).putExtra("param.page_index", 2));
        app.app.pump(1000);
        ListView list = AugmentedRealityTest.find(screen.getWindow().getDecorView(), ListView.class);
        assertEquals("Active voice\nAnna\nAvailable voices\nPiotr\nPaid voices\nPremium\n", DriveHarness.texts(list));
        List<String> speaker = DriveHarness.speaker();
        clickText(list, "Piotr");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.app.pump(500);
        // "Play" lets the user hear the voice's sample.
        assertEquals(Arrays.asList("mp3:piotr"), speaker);
        clickText(list, "Piotr");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.received(VOICE_PACK, 1, 5000));
        assertEquals("piotr", rootOf(app.server.received(VOICE_PACK).get(0)).getString("id"));
        app.app.pump(500);
        assertEquals("piotr", voices.store.getVoiceId());
        File piotr = VoiceSampleStore.voiceFile(app.app.app.getFilesDir(), "piotr");
        assertArrayEquals(sound("zwolnij"), Files.readAllBytes(new File(piotr, "zwolnij.mp3").toPath()));
        assertEquals(app.app.app.getString(R.string.reader_voice_changed) + " Piotr",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aVoiceTheServerFailsToSendIsNotChosen() throws Exception {
        app = new DriveHarness(server -> {
            voices(server);
            server.fail(VOICE_PACK, 5, "Voice unavailable");
        });
        app.received(CONFIG, 1, 10000);
        app.app.pump(500);
        SettingsAccountServicesActivity screen = app.open(SettingsAccountServicesActivity.class,
                new Intent(app.app.app, SettingsAccountServicesActivity.class).putExtra("param.page_index", 2));
        app.app.pump(1000);
        ListView list = AugmentedRealityTest.find(screen.getWindow().getDecorView(), ListView.class);
        clickText(list, "Piotr");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.received(VOICE_PACK, 1, 5000));
        app.app.pump(500);
        VoiceSampleStore voices = app.service().navigationService.settings.voiceData;
        assertEquals("anna", voices.store.getVoiceId());
        // The server's reason is shown, the download closes and the voice stays Anna.
        assertEquals("Voice unavailable", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(VoiceSampleStore.voiceFile(app.app.app.getFilesDir(), "piotr").exists());
    }
}
