/*
 * Entry screen of registration, offering register and login buttons and a regulatory link. Each
 * choice goes through RegulatoryActivity under request 5888 before the data-entry or credentials
 * screens start. A WizardEntryPointController does job and regulations work through callbacks that
 * expose this activity's executor, service, progress state and fragment manager. The controller is
 * registered with the executor when the service binds and unregistered in onPause. Replies from
 * later screens return to onActivityResultPostService, which passes them on as this activity's
 * result, shows a greeting, or brings the buttons back.
 */
package com.welrira.ui.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.welrira.Flavor;
import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.Greeting;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;
import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;
import com.welrira.services.tracker.EventHitBuilder;
import com.welrira.ui.activity.core.RegulatoryActivity;
import com.welrira.ui.activity.core.RegulatoryHelper;
import com.welrira.ui.activity.misc.WelcomeActivity;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.view.ProgressButton;
import com.welrira.view.RegistrationLayout;

public class WizardEntryPointActivity extends RegistrationActivity implements RegulatoryHelper.EulaListener
{
  /**
   * Read from extra.proceed.to.login. When true, the screen goes straight to login and closes
   * instead of showing buttons when that flow is cancelled.
   */
  private boolean proceedToLogin;

  /**
   * showProgress swaps the buttons for the spinner, hideProgress swaps them back, and hideContent
   * hides the layout.
   */
  private final WizardEntryPointController controller = new WizardEntryPointController(new WizardEntryPointController.WizardEntryPointCallbacks() {
    @Override
    public final JobExecutor getJobExecutor() {
      return WizardEntryPointActivity.this.getJobExecutor();
    }

    @Override
    public final CoreService getContextService() {
      return WizardEntryPointActivity.this.getContextService();
    }

    @Override
    public final void showProgress() {
      applyProgressState(WizardEntryPointActivity.this);

    }

    @Override
    public final void hideProgress() {
      WizardEntryPointActivity.this.showButtons();
    }

    @Override
    public final FragmentManager getFragmentManager() {
      return getSupportFragmentManager();
    }

    @Override
    public final boolean isResumed() {
      return WizardEntryPointActivity.this.getResumed();
    }

    @Override
    public final Context getContext() {
      return WizardEntryPointActivity.this;
    }

    @Override
    public final void hideContent() {
      WizardEntryPointActivity.this.hideLayout();
    }
  });

  private static void applyProgressState(WizardEntryPointActivity activity)
  {
    activity.findViewById(R.id.buttons).setVisibility(View.GONE);
    activity.findViewById(R.id.regulatory_agreement).setVisibility(View.GONE);
    final ProgressButton progressButton = (ProgressButton) activity.findViewById(R.id.progress_button);
    progressButton.setVisibility(View.VISIBLE);
    progressButton.showProgress();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.registration_entry_point);
    this.proceedToLogin = this.getIntent().getBooleanExtra("extra.proceed.to.login", false);
    // Runs only on first creation, so a recreated activity does not launch the login screen again.
    if (this.proceedToLogin && savedInstanceState == null) {
      this.getIntent().putExtra("extra.proceed.to.login", proceedToLogin);
      this.hideLayout();
      final boolean proceedToLogin = this.getIntent().getBooleanExtra("extra.proceed.to.login", false);
      final String pendingServiceId = getIntent().getStringExtra("service.id");
      WizardFillDataActivity.start(this, RegistrationAction.LOGIN, proceedToLogin, true, pendingServiceId);
    }

    // Wired in code, so the regulatory link always goes through the controller.
    findViewById(R.id.regulatory_agreement).setOnClickListener(this::onRegulatory);
  }

  @Override
  protected void onServiceBound(boolean enabled, ContextService service)
  {
    super.onServiceBound(enabled, service);
    getJobExecutor().resumeFor(controller, false);
  }

  @Override
  protected void onPause()
  {
    final JobExecutor jobExecutor = this.getJobExecutor();
    if (jobExecutor != null) {
      jobExecutor.unregister(this.controller);
    }
    super.onPause();
  }

  @Override
  protected void onActivityResultPostService(final int requestCode, final int resultCode, final Intent data)
  {
    switch (requestCode) {
      // These three requests share handling. On OK, 5632 goes to WizardSetupResultHandler when
      // Flavor.GETNE.orange is set; otherwise a greeting in the reply is shown first, or the reply
      // is passed straight to this activity's caller.
      case 5632:
      case 5634:
      case 5635:
        if (resultCode == RESULT_OK) {
          if (5632 == requestCode && Flavor.GETNE.orange) {
            WizardSetupResultHandler.handleResult(this, data);
          } else {
            final Greeting greeting = WelcomeActivity.getMessage(data);
            if (greeting != null) {
              WelcomeActivity.startForResult(this, greeting, data);
            } else {
              setResult(RESULT_OK, data);
              finish();
            }
          }
        } else {
          // Result code 2 for 5632 goes to CredentialsActivity. Any other failure closes the
          // screen in proceed-to-login mode, or brings the buttons and layout back.
          if (requestCode == 5632 && resultCode == 2) {
            CredentialsActivity.handleResult(this, data);
          } else {
            if (this.proceedToLogin) {
              forceClose();
            } else {
              showButtons();
              showLayout();
            }
          }
        }
        break;
      case 5633:
        setResult(RESULT_OK, data);
        finish();
        break;
      // The regulatory answer carries the chosen action in extra.result_action. With
      // Flavor.GETNE.orange, CREATE_NEW_USER opens RegistrationUserCreator and every other action
      // opens CredentialsActivity. Otherwise WizardFillDataActivity gets the action, the
      // proceed-to-login flag and the pending service id.
      case 5888:
        if (resultCode == RESULT_OK && data != null) {
          final String resultAction = data.getStringExtra("extra.result_action");
          final RegistrationAction action = RegistrationAction.fromName(resultAction);

          boolean proceedToLogin = this.proceedToLogin;
          final String pendingServiceId = this.getIntent().getStringExtra("service.id");

          if (Flavor.GETNE.orange) {
            //skip registration screen, and instead start different screens
            switch (action) {
              case CREATE_NEW_USER:
                RegistrationUserCreator.start(this);
                break;

              default:
                CredentialsActivity.launch(this);
                break;
            }

            return;
          } else {
            WizardFillDataActivity.start(this, action, proceedToLogin, false, pendingServiceId);
          }

        } else {
          // On cancel or an empty reply the layout is shown again, since startRegistration hid it.
          showLayout();
          super.onActivityResultPostService(requestCode, resultCode, data);
        }
        break;
      default:
        super.onActivityResultPostService(requestCode, resultCode, data);
        break;
    }
  }

  public void onProgressButton(final View root)
  {

  }

  public void onRegister(final View button)
  {
    this.startRegistration(RegistrationAction.CREATE_NEW_USER);
  }

  public void onLogin(final View button)
  {
    this.startRegistration(RegistrationAction.LOGIN);
  }

  /**
   * Hides the layout before the regulatory screen opens, then sends a START_REGISTRATION_FLOW
   * tracking event labelled with the action name.
   */
  private void startRegistration(RegistrationAction registrationAction)
  {
    this.hideLayout();
    RegulatoryActivity.startForResult(this, 5888, registrationAction);
    final Action action = Action.START_REGISTRATION_FLOW;
    new EventHitBuilder(getApplication())
        .withCategory(Category.REGISTRATION).withAction(action).withLabelText(registrationAction.toString()).send();
  }

  /**
   * Inverse of applyProgressState. The progress button becomes INVISIBLE rather than GONE, so it
   * keeps its space in the layout.
   */
  private void showButtons()
  {
    this.findViewById(R.id.buttons).setVisibility(View.VISIBLE);
    this.findViewById(R.id.regulatory_agreement).setVisibility(View.VISIBLE);
    final ProgressButton progressButton = (ProgressButton) this.findViewById(R.id.progress_button);
    progressButton.setVisibility(View.INVISIBLE);
    progressButton.hideProgress();
  }

  private void hideLayout() {
    RegistrationLayout layoutRoot = ((RegistrationLayout) findViewById(R.id.layoutRoot));
    layoutRoot.setContainerVisibility(View.INVISIBLE);
  }

  private void showLayout() {
    RegistrationLayout layoutRoot = ((RegistrationLayout) findViewById(R.id.layoutRoot));
    layoutRoot.setContainerVisibility(View.VISIBLE);
  }

  public void onRegulatory(final View button) {
    this.controller.showRegulations();
  }

  /**
   * Any EULA answer restores the buttons and layout, and a negative answer then closes the screen.
   */
  @Override
  public final void onAction(final RegulatoryHelper.ShowEulaAction action)
  {
    this.showButtons();
    this.showLayout();
    switch (action) {
      case NEGATIVE_CLICKED:
        this.forceClose();
        break;
      default:
        break;
    }
  }

  @Override
  public final void onDismiss() {
    throw new RuntimeException("NOT IMPLEMENTED YET");
  }

  /**
   * The controller gets the back key first; the default behaviour runs only when it returns false.
   */
  @Override
  public void onBackPressed()
  {
    if (!this.controller.handleBack()) {
      super.onBackPressed();
    }
  }
}
