/*
 * Collects an email choice and a nickname during account creation, sends them in a
 * MarketingConsentJob, and hands the outcome back to the calling screen as the activity result.
 * When the service first binds, the title and prompt are filled in, the nickname editor gets its
 * manager, and the email spinner is populated from getItems(). If there are no items, the
 * new-account form is shown and the spinner and nickname views are hidden. The chosen spinner
 * position lives in selectedEmailIndex, survives recreation under "emailIndex", and is read when
 * Next is clicked.
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.MarketingConsentJob;
import com.welrira.net.protocol.errors.MarketingConsentResponse;
import com.welrira.services.context.ContextService;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.RegistryKeys;
import com.welrira.socialized.SocialControllerFactory;
import com.welrira.ui.activity.core.JobCallback;
import com.welrira.ui.activity.menus.PostEmailStoredData;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;
import com.welrira.view.EditableSpinner;
import com.welrira.view.NicknameEditor;
import com.welrira.view.ScreenTitle;

public class RegistrationNewAccountEmailMarketActivity extends RegistrationBaseActivity {
	/**
	 * Index into getItems() of the chosen email. It starts at 0, is restored from saved state, and
	 * is overwritten by whatever populateSpinnerFromActivity returns and by each item click.
	 */
	private int selectedEmailIndex;
	private NicknameEditor nicknameEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start, with no saved state, selects the first email.
		this.selectedEmailIndex = savedInstanceState != null ? savedInstanceState.getInt("emailIndex", 0) : 0;

		this.setContentView(R.layout.registration_new_account_enter_email_market);

		this.nicknameEditor = (NicknameEditor) this.findViewById(R.id.nickname);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("emailIndex", this.selectedEmailIndex);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a user whose account is not ready is always sent back to the
		// new-account form.
		if (!super.isAccountReady()) {
			super.showNewAccountForm();
		}
	}

	@Override
	protected void onPause() {
		// Detaches the nickname editor's manager before the base pause runs, so no query answer
		// reaches the editor while the activity is away.
		this.nicknameEditor.detachManager();
		super.onPause();
	}

	@Override
	protected void onServiceBound(boolean firstBinding, ContextService service) {
		super.onServiceBound(firstBinding, service);

		if (firstBinding) {
			// FORCE_NICKNAME stays set until a successful consent job removes it in
			// onNextButtonClicked.
			getPreferences().putBoolean(RegistryKeys.FORCE_NICKNAME, true);
			// Preference values, when present, override the resource defaults, and both are parsed
			// as HTML before display.
			String title = getPreferences().hasValue(RegistryKeys.NICK_SCREEN_TITLE) ?
				getPreferences().getString(RegistryKeys.NICK_SCREEN_TITLE): getString(R.string.account_header);
			((ScreenTitle)findViewById(R.id.screen_title)).setCaption(Html.fromHtml(title));
			String body = getPreferences().hasValue(RegistryKeys.NICK_SCREEN_BODY) ?
					getPreferences().getString(RegistryKeys.NICK_SCREEN_BODY) : getString(R.string.nickname_prompt);
			((TextView)findViewById(R.id.enterEmailPrompt)).setText(Html.fromHtml(body));
			
			this.nicknameEditor.setNicknameManager(SocialControllerFactory.create(this, this.nicknameEditor));

			// With no emails there is nothing to pick and nothing to attach a nickname to, so both
			// views are hidden.
			if ((this.getItems() == null) || (this.getItems().length == 0)) {
				super.showNewAccountForm();
				this.findViewById(R.id.accountEmailSpinner).setVisibility(View.GONE);
				this.findViewById(R.id.nickEditor).setVisibility(View.GONE);
			} else {
				this.setupEmailSpinner();
			}
		}
	}

	private void setupEmailSpinner() {
		// The helper receives the current index and returns the one to keep, which is stored back.
		// The email saved by an earlier successful submission is passed along too.
		this.selectedEmailIndex = SpinnerUtils.populateSpinnerFromActivity(this, this.selectedEmailIndex, new SpinnerUtils.SpinnerListenerAdapter() {
			@Override
			public final void onItemClick(AdapterView<?> adapterView, View targetView, int position, long id) {
				selectedEmailIndex = position;
				// Keeps the nickname editor told which email the nickname belongs to.
				nicknameEditor.setSelectedEmail(getItems()[selectedEmailIndex]);
			}
		}, false, (EditableSpinner) this.findViewById(R.id.accountEmailSpinner),
				this.getPersistentPreferences().getString(PersistentRegistryKeys.REGISTRATION_EMAIL));
	}

	public void onNextButtonClicked(View view) {
		// Stops any nickname check still in flight before the values are read and submitted.
		nicknameEditor.cancelPendingCheck();

		if ((this.getItems() == null) || (this.getItems().length == 0)) {
			super.showNewAccountForm();
			this.findViewById(R.id.accountEmailSpinner).setVisibility(View.GONE);
		} else {
			// A null item closes the screen without setting any result.
			final String email = this.getItems()[this.selectedEmailIndex];
			if (email == null) {
				this.finish();
			} else if (Formatter.isValidEmail(email)) {
				String nickname = ((NicknameEditor)this.findViewById(R.id.nickname)).getNickname();

				// An empty nickname only shows an alert, and no job is started.
				if (Formatter.isEmpty(nickname)) {
					new AlertDialogBuilder(this)
						.setMessage(R.string.fill_nick)
						.setPositiveButton(R.string.ok, null)
						.show();
				} else {
					this.getJobExecutor().executeWithDialog(new com.welrira.ui.activity.core.JobCallback(this) {
						@Override
						public final void onResult(CancelableJob source, Object result) {
							MarketingConsentResponse details = (MarketingConsentResponse)result;

							// Saving the email here means setupEmailSpinner hands it to the
							// spinner helper on later visits.
							getPersistentPreferences().putString(PersistentRegistryKeys.REGISTRATION_EMAIL, email);
							getPreferences().remove(RegistryKeys.FORCE_NICKNAME);

							final Intent data = new Intent();
							data.putExtra("result.email_entered", true);

							// A result is set and the screen finished only when the response is
							// non-null. A null response leaves the activity open with no result.
							if (details != null) {
								data.putExtra("post.email.data", new PostEmailStoredData(details.getMmMsg(), details.isMmBuy()));

								String messageText = details.getMsg();
								if (Formatter.isNotBlank(messageText)) {
									// The dialog cannot be cancelled, so the result is set and the
									// activity finished only after the user presses OK.
									new AlertDialogBuilder(RegistrationNewAccountEmailMarketActivity.this)
										.setMessage(messageText)
										.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												setResult(RESULT_OK, data);
												finish();
											}
										})
										.setCancelable(false)
										.show();
								} else {
									setResult(RESULT_OK, data);
									finish();									
								}
							}
						}
					}, new MarketingConsentJob(email, nickname), this);
				}
			} else {
				super.showInvalidEmail();
			}
		}
	}

	@Override
	protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Back from request 54321 with a ready account, the manager is rebuilt, the spinner
		// refilled and the nickname editor shown again, undoing the hiding done when no emails
		// existed.
		case 54321:
			if (!super.isAccountReady()) {
				super.showNewAccountForm();
			} else {
				this.nicknameEditor.setNicknameManager(SocialControllerFactory.create(this, this.nicknameEditor));
				this.setupEmailSpinner();
				this.findViewById(R.id.nickEditor).setVisibility(View.VISIBLE);
			}
			break;
		default:
			super.onActivityResultPostService(requestCode, resultCode, data);
		}
	}

	/**
	 * Returns false when the extra is absent, which is the case for any exit other than a
	 * successful submission.
	 */
	public static boolean isEmailEntered(Intent data) {
		return data.getBooleanExtra("result.email_entered", false);
	}
}
