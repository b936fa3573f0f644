/*
 * Robolectric tests drive the account screens against a LiveApp that each test starts and a
 * ServerTap that records every request the app sends. Most tests first create an account on the
 * server with existingAccount. They then open a screen with open(), fill its fields and call its
 * forward handler directly, and poll with app.until until the screen finishes or shows an error.
 * The assertions read back what went out, through ServerTap.root on a recorded request, and what
 * RegistrationStore and the preferences hold afterwards. The tap is cleared only where a test
 * needs it, so request indexes such as get(1) count earlier requests too.
 */
package com.welrira.ui.activity.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welrira.LiveApp;
import com.welrira.Orange.R;
import com.welrira.jobs.MarketingConsentJob;
import com.welrira.jobs.RegistrationJob;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.request.PasswordRecoveryRequest;
import com.welrira.net.protocol.request.LoginRequest;
import com.welrira.net.protocol.request.MarketingConsentRequest;
import com.welrira.net.protocol.request.RegistrationRequest;
import com.welrira.net.protocol.request.UserNicknameRequest;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.RegistrationStore;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.RegistrationCheckActivity;
import com.welrira.ui.activity.misc.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.server.ServerTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account login with an ID and password, the e-mail step, the password reminder. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginJobsTest {
    /**
     * Set anew by each test; JUnit makes a fresh instance per test, so tearDown only ever closes
     * the app of the test that just ran.
     */
    private LiveApp app;

    @After
    public void tearDown() throws Exception {
        // The field stays null if the LiveApp constructor throws, so close is skipped then.
        if (app != null) app.close();
    }

    /** An account the server already holds, made on another device: its id and password. */
    private com.welrira.net.protocol.errors.AccountRegistrationResponse existingAccount() throws Exception {
        // Runs a RegistrationJob with only the client config and tracker supplied and every other
        // argument null or false. The response carries the id, password and cert that the login
        // tests type in and later compare against.
        ContextService service = app.service();
        return app.perform(new RegistrationJob(service.getClientConfig(), null, null, null, service.tracker,
                null, null, null, null, false, null, null, null));
    }

    /**
     * setup() takes the activity through its whole start lifecycle. The screen gets its
     * ContextService later, so this waits up to 10 s for it and fails the test if it never
     * arrives.
     */
    private <A extends BaseActivity> A open(Class<A> type, Intent intent) throws Exception {
        A screen = Robolectric.buildActivity(type, intent).setup().get();
        assertTrue(app.until(() -> screen.getContextService() != null, 10000));
        return screen;
    }

    /**
     * Opens CredentialsActivity without an intent, types both fields and presses forward. It
     * returns at once without waiting, so callers poll for the outcome themselves.
     */
    private CredentialsActivity typeCredentials(String id, String pass) throws Exception {
        CredentialsActivity screen = open(CredentialsActivity.class, null);
        ((EditText) screen.findViewById(R.id.user_id)).setText(id);
        ((EditText) screen.findViewById(R.id.pass)).setText(pass);
        // The forward handler is called with a null view, just as the test calls the other click
        // handlers.
        screen.onForward(null);
        return screen;
    }

    /** Orange's login screen: the typed ID and password log in to that account, which is stored. */
    @Test
    public void loginWithIdAndPasswordStoresTheAccount() throws Exception {
        app = new LiveApp();
        app.start();
        com.welrira.net.protocol.errors.AccountRegistrationResponse account = existingAccount();
        // Drops the RegistrationRequest that existingAccount sent, so get(0) below is the login's
        // own request.
        app.tap.clear();
        CredentialsActivity screen = typeCredentials(account.getId(), account.getPass());

        // The login is asynchronous; the screen finishing within 15 s is the sign that it
        // succeeded.
        assertTrue(app.until(screen::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        PropertyBag sent = ServerTap.root(app.tap.received(RegistrationRequest.class).get(0));
        assertEquals(account.getId(), sent.getString("id"));
        assertEquals(account.getPass(), sent.getString("pass"));
        RegistrationStore store = app.service().registrationStore;
        // The store keeps the account id as secret and the server's cert as token; the typed
        // password itself is not what gets stored.
        assertEquals(account.getId(), store.secret);
        assertEquals(account.getCert(), store.token);
    }

    /** A wrong password is shown on the password field, an empty ID on the ID field; nothing stored. */
    @Test
    public void wrongPasswordIsShownOnItsField() throws Exception {
        app = new LiveApp();
        app.start();
        com.welrira.net.protocol.errors.AccountRegistrationResponse account = existingAccount();
        CredentialsActivity screen = typeCredentials(account.getId(), "not-the-password");
        TextView passError = screen.findViewById(R.id.passError);
        // The error text is filled in only after the server has answered, so the test polls for it
        // before comparing the wording.
        assertTrue(app.until(() -> passError.getText().length() > 0, 15000));
        assertEquals("Wrong password", passError.getText().toString());
        assertFalse(screen.isFinishing());
        // Not online shows that the failed login left nothing in the store.
        assertFalse(app.service().registrationStore.isOnline());

        // Cleared so that the isEmpty check further down sees only requests made after the blank
        // ID was typed.
        app.tap.clear();
        ((EditText) screen.findViewById(R.id.user_id)).setText(" ");
        screen.onForward(null);
        // A condition that is never true just runs the app for 1 s, which gives any request time
        // to go out before the test checks that none did.
        app.until(() -> false, 1000);
        assertTrue(((TextView) screen.findViewById(R.id.idError)).getText().length() > 0);
        assertTrue(app.tap.received(RegistrationRequest.class).isEmpty());
    }

    /** The login screen for ID/password accounts (10 and 8 digits): the server's cert is stored in place of the password. */
    @Test
    public void numericIdLoginKeepsTheServersCert() throws Exception {
        app = new LiveApp();
        app.start();
        com.welrira.net.protocol.errors.AccountRegistrationResponse account = existingAccount();
        RegistrationLoginAccountActivity screen = open(RegistrationLoginAccountActivity.class, null);
        ((EditText) screen.findViewById(R.id.idEditText)).setText(account.getId().substring(1) + "A");
        ((EditText) screen.findViewById(R.id.passwordEditText)).setText(account.getPass());
        screen.onNextClicked(null);
        // Gives a wrongly sent request a second to reach the tap.
        app.until(() -> false, 1000);
        assertTrue(app.tap.received(LoginRequest.class).isEmpty());

        ((EditText) screen.findViewById(R.id.idEditText)).setText(account.getId());
        screen.onNextClicked(null);
        assertTrue(app.until(screen::isFinishing, 15000));
        // The LoginRequest carries the typed password, yet the store below keeps the cert from the
        // reply.
        assertEquals(account.getPass(), ServerTap.root(app.tap.received(LoginRequest.class).get(0)).getString("pass"));
        // Callers learn of the login from this boolean extra on the result intent.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("result.user_registered", false));
        assertEquals(account.getCert(), app.service().registrationStore.token);
        assertEquals(account.getId(), app.service().registrationStore.secret);
    }

    /** With data roaming off over Wi-Fi the reminder offers the roaming settings, which open where they live. */
    @Test
    public void passwordReminderWithDataRoamingOffOpensTheRoamingSettings() throws Exception {
        app = new LiveApp();
        app.start();
        // Sets the system data_roaming setting to 0, which means roaming is off.
        Settings.Secure.putInt(app.harness.app.getContentResolver(), "data_roaming", 0);
        // Reports a connected Wi-Fi network to the shadow ConnectivityManager.
        shadowOf((ConnectivityManager) app.harness.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Registers a settings activity for the DATA_ROAMING_SETTINGS action so the intent can
        // resolve. The assertions require the started intent to name exactly this component, so
        // the screen must resolve the action to an explicit component.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.Settings$DataRoamingSettingsActivity";
        shadowOf(app.harness.app.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.DATA_ROAMING_SETTINGS"), settings);
        RegistrationLoginAccountActivity screen = open(RegistrationLoginAccountActivity.class, null);
        screen.onForgotPasswordClicked(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settings screen is started asynchronously, so the test peeks until it appears and
        // only then takes it.
        assertTrue(app.until(() -> shadowOf(screen).peekNextStartedActivity() != null, 5000));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.settings", opened.getComponent().getPackageName());
        assertEquals(settings.activityInfo.name, opened.getComponent().getClassName());
    }

    /** A new account's e-mail and marketing consent go to the server and the address is kept. */
    @Test
    public void newAccountEmailIsSentWithTheConsent() throws Exception {
        app = new LiveApp();
        app.start();
        // The user is registered first, so the e-mail screen runs for an account that already
        // exists.
        app.register();
        // The account ID and password arrive as extras; the ID is echoed in accountIdTextView.
        RegistrationNewAccountEmailActivity screen = open(RegistrationNewAccountEmailActivity.class,
                new Intent(app.harness.app, RegistrationNewAccountEmailActivity.class)
                        .putExtra("params.id", "d0001").putExtra("params.pass", "secret1"));
        assertEquals("d0001", ((TextView) screen.findViewById(R.id.accountIdTextView)).getText().toString());
        ((EditText) screen.findViewById(R.id.accountEmail)).setText("driver@example.com");
        ((CheckBox) screen.findViewById(R.id.ack_checkbox)).setChecked(true);
        screen.onNextButtonClicked(null);

        assertTrue(app.until(screen::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        PropertyBag sent = ServerTap.root(app.tap.received(MarketingConsentRequest.class).get(0));
        assertEquals("driver@example.com", sent.getString("email"));
        assertTrue(sent.getBoolean("mktg.consent"));
        // The screen also keeps the address in its preferences under STORED_EMAIL.
        assertEquals("driver@example.com", screen.getPreferences().getString(com.welrira.settings.RegistryKeys.STORED_EMAIL));
    }

    /** An account the server holds with the e-mail address, as the e-mail screen's job leaves it; its password. */
    private String accountWithEmail(String email) throws Exception {
        // Starts the app itself, so callers only construct LiveApp before calling this helper.
        app.start();
        com.welrira.net.protocol.errors.AccountRegistrationResponse account = existingAccount();
        // Logs the store in with the cert and ID, so the job below runs as that account.
        app.service().registrationStore.login(account.getCert(), account.getId(), false);
        // Consent is FALSE here; only the address matters to the tests that use this helper.
        LiveApp.Outcome<?> saved = app.execute(new MarketingConsentJob(email, Boolean.FALSE));
        // Done and without error means the server now holds the address for the account.
        assertTrue(saved.done && saved.error == null);
        return account.getPass();
    }

    /** The reminder goes to the address; an unknown address is shown on the field, a known one closes. */
    @Test
    public void passwordReminderGoesToTheTypedAddress() throws Exception {
        app = new LiveApp();
        accountWithEmail("driver@example.com");
        RemindCredentialsActivity screen = open(RemindCredentialsActivity.class,
                RemindCredentialsActivity.createIntent(app.harness.app, "nobody@example.com"));
        screen.onNextClicked(null);
        TextView error = screen.findViewById(R.id.emailError);
        assertTrue(app.until(() -> error.getText().length() > 0, 15000));
        assertEquals("No account has this e-mail address", error.getText().toString());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.spinner_editor)).setText("driver@example.com");
        screen.onNextClicked(null);
        assertTrue(app.until(screen::isFinishing, 15000));
        assertEquals("driver@example.com",
                ServerTap.root(app.tap.received(PasswordRecoveryRequest.class).get(1)).getString("email"));
        // On success the screen reports through a toast and not through the field.
        assertEquals(screen.getString(R.string.remind_password_sent), ShadowToast.getTextOfLatestToast());
    }

    /** The reminder's address is typed freely, so the keyboard is asked for text in the e-mail form. */
    @Test
    public void passwordReminderAddressFieldAsksForAnEmailKeyboard() throws Exception {
        app = new LiveApp();
        app.start();
        RemindCredentialsActivity screen = open(RemindCredentialsActivity.class,
                RemindCredentialsActivity.createIntent(app.harness.app, "driver@example.com"));
        EditorInfo keyboard = new EditorInfo();
        ((EditText) screen.findViewById(R.id.spinner_editor)).onCreateInputConnection(keyboard);
        // Masking keeps only the class and variation bits, so flags such as no-suggestions don't
        // affect the comparison.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                keyboard.inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
    }

    /** A registered user passes the registration check at once. */
    @Test
    public void registeredUserPassesTheRegistrationCheck() throws Exception {
        app = new LiveApp();
        app.start();
        app.register();
        // Built without an intent and therefore without a message; a registered user needs none.
        RegistrationCheckActivity check = Robolectric.buildActivity(RegistrationCheckActivity.class).setup().get();
        assertTrue(app.until(check::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        // Passing the check also marks the wizard as completed in the service.
        assertTrue(app.service().wizardCompleted);
        // Nothing was started, so the wizard is never shown to a registered user.
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    /** An unregistered user sees the check's message first; only then does the registration wizard open. */
    @Test
    public void unregisteredUserIsToldWhyThenSentToTheWizard() throws Exception {
        app = new LiveApp();
        // Onboarding was seen on an earlier start.
        new PersistentSettingsStore(app.harness.app).putBoolean(PersistentRegistryKeys.SHOW_MARKETING_SCREENS, false);
        app.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the check through the caller, which records the intent carrying the message.
        RegistrationCheckActivity.startWithMessageForResult(caller, "Sign in to share your route");
        // The check is built from that recorded intent so it sees the message.
        RegistrationCheckActivity check = Robolectric.buildActivity(RegistrationCheckActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // The message appears in a dialog, which shows up asynchronously.
        assertTrue(app.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
        // For 1 s after the dialog appears nothing is started, so the wizard waits for the user.
        assertNull(app.harness.nextStarted(check, 1000));
        assertFalse(check.isFinishing());

        // button1 is the dialog's positive button; only pressing it sends the user on.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Intent wizard = app.harness.nextStarted(check, 10000);
        // The started intent must name the wizard's entry-point activity.
        assertEquals(OrangeWizardEntryPoint.class.getName(), wizard.getComponent().getClassName());
    }

    /** The wizard's e-mail login: after the regulations the address is looked up, then the login sent with the password. */
    @Test
    public void wizardLogsInWithTheEmailAndPassword() throws Exception {
        app = new LiveApp();
        String password = accountWithEmail("driver@example.com");
        // With the address already saved, the fill-data screen only needs the password.
        new PersistentSettingsStore(app.harness.app).putString(PersistentRegistryKeys.REGISTRATION_EMAIL, "driver@example.com");
        WizardEntryPointActivity entry = open(WizardEntryPointActivity.class, null);
        // Login first starts the regulations screen and expects its result.
        entry.onLogin(null);
        // The regulations screen accepted: it answers with its own intent.
        Intent regulations = shadowOf(entry).getNextStartedActivity();
        // The regulations intent names the action to resume once they are accepted.
        assertEquals("LOGIN", regulations.getStringExtra("extra.result_action"));
        // Returns the regulations intent as an OK result, as the accepted screen would, which
        // sends the entry point on to the fill-data step.
        shadowOf(entry).receiveResult(regulations, Activity.RESULT_OK, regulations);
        Intent fill = app.harness.nextStarted(entry, 5000);
        // Opens the fill-data screen with exactly the intent the entry point started.
        WizardFillDataActivity wizard = open(WizardFillDataActivity.class, fill);
        ((EditText) wizard.findViewById(R.id.pass)).setText(password);
        wizard.onForward(null);

        assertTrue(app.until(wizard::isFinishing, 15000));
        // Hands the wizard's result back to the entry point, which reacts by starting the welcome
        // screen.
        shadowOf(entry).receiveResult(fill, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
        // The server greets the user back before the wizard ends.
        assertEquals(WelcomeActivity.class.getName(), app.harness.nextStarted(entry, 5000).getComponent().getClassName());
        // The address lookup goes out first, as a UserNicknameRequest carrying the address.
        assertEquals("driver@example.com", ServerTap.root(app.tap.received(UserNicknameRequest.class).get(0)).getString("email"));
        // Index 1 because index 0 is the RegistrationRequest that existingAccount sent inside
        // accountWithEmail.
        PropertyBag sent = ServerTap.root(app.tap.received(RegistrationRequest.class).get(1));
        assertEquals("driver@example.com", sent.getString("email"));
        assertEquals(password, sent.getString("pass"));
        // The login flag sets this RegistrationRequest apart from a new registration.
        assertTrue(sent.getBoolean("login"));
        assertTrue(app.service().registrationStore.isOnline());
    }

    /** A lookup answered without the account flag counts as no account: the login wizard offers to register. */
    @Test
    public void lookupWithoutTheAccountFlagOffersToRegister() throws Exception {
        app = new LiveApp();
        app.start();
        // The server leaves the flag out of its answer to the address lookup (UserNicknameRequest).
        app.tap.rewrite(65602, (request, reply) -> ServerTap.root(reply).putObject("exist.account", null));
        // An address that no account holds, typed in beforehand as in the previous test.
        new PersistentSettingsStore(app.harness.app).putString(PersistentRegistryKeys.REGISTRATION_EMAIL, "newcomer@example.com");
        WizardEntryPointActivity entry = open(WizardEntryPointActivity.class, null);
        entry.onLogin(null);
        Intent regulations = shadowOf(entry).getNextStartedActivity();
        shadowOf(entry).receiveResult(regulations, Activity.RESULT_OK, regulations);
        WizardFillDataActivity wizard = open(WizardFillDataActivity.class, app.harness.nextStarted(entry, 5000));
        ((EditText) wizard.findViewById(R.id.pass)).setText("secret12");
        wizard.onForward(null);

        String offer = wizard.getString(R.string.login_email_exist);
        // Polls until an alert dialog is up and its message is the register offer; checking both
        // guards against an older dialog.
        assertTrue(app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && offer.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 15000));
        // The wizard stays open while the offer is shown.
        assertFalse(wizard.isFinishing());
    }
}
