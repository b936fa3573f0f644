/*
 * Collects a user ID and password and registers with them through a RegistrationJob. retryOrFinish
 * wires the error and underline views for both fields, sets the keyboard so Next moves from ID to
 * password and Done submits, and clears a field's error when that field gains focus. onForward
 * clears old errors, validates both fields and, if both are filled, runs the job with progress
 * shown. Remote errors 10 and 12 are shown under the ID and password fields, and other errors go
 * to the superclass. Launches use request code 5634 and may carry a forgotten-password intent
 * under "extra.intent", which onPasswordForgotten starts in place of RemindCredentialsActivity.
 */
package com.welrira.ui.activity.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.jobs.RegistrationJob;
import com.welrira.net.protocol.errors.ErrorResponse;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.utils.Formatter;
import com.welrira.utils.connectivity.ConnectivityMonitor;
import com.welrira.view.DrawableTextInputLayout;

public class CredentialsActivity extends BaseRegistrationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getne_credentials);
		// The view wiring lives in retryOrFinish and needs the views of the layout set just above.
		retryOrFinish();
	}
	
	@Override
	protected final void retryOrFinish() {
		final DrawableTextInputLayout il4 = (DrawableTextInputLayout) findViewById(R.id.passInputContainer);
		il4.setUnderlineView(findViewById(R.id.passLine));
		il4.setErrorView((TextView) findViewById(R.id.passError));
		
		final DrawableTextInputLayout il5 = (DrawableTextInputLayout) findViewById(R.id.idInputContainer);
		il5.setUnderlineView(findViewById(R.id.idLine));
		il5.setErrorView((TextView) findViewById(R.id.idError));
		
		final EditText idEdit = (EditText) findViewById(R.id.user_id);
		final EditText passEdit = (EditText) findViewById(R.id.pass);
		
		idEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		passEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		final TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
			@Override
			public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Returning true marks the action as consumed; any action other than Next or Done
				// returns false and keeps the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					passEdit.requestFocus();
					passEdit.requestFocusFromTouch();
					result = true;
				} else if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Done hides the keyboard and submits exactly as the forward button does.
					activityHelper.hideKeyboard((EditText) v);
					onForward(v);
					result = true;
				}
				return result;
			}
		};
		
		idEdit.setOnFocusChangeListener(createFocusListener(R.id.idInputContainer));
		passEdit.setOnFocusChangeListener(createFocusListener(R.id.passInputContainer));
		
		idEdit.setOnEditorActionListener(actionListener);
		passEdit.setOnEditorActionListener(actionListener);
	}
	
	private View.OnFocusChangeListener createFocusListener(final int containerResId) {
		return new View.OnFocusChangeListener() {
			@Override
			public final void onFocusChange(View v, boolean hasFocus) {
				// Only gaining focus clears the container's error; losing focus leaves any shown
				// error in place.
				if (hasFocus) {
					showError(containerResId, (String) null);
				}
			}
		};
	}
	
	@Override
	protected final String getLoginName() {
		return null;
	}
    
    public static void launch(BaseActivity activity) {
        // Both launch overloads use 5634, so a caller receives the result under one request code.
        activity.startActivityForResult(new Intent(activity, CredentialsActivity.class), 5634);
	}

    public static void launch(BaseActivity activity, Intent intent) {
        activity.startActivityForResult(new Intent(activity, CredentialsActivity.class)
        		.putExtra("extra.intent", intent), 5634);
    }

    /**
     * The data screen answers 2 when the user is to log in with an ID and password instead; the
     * forgotten-password intent it passes, if any, goes along.
     */
    public static void handleResult(BaseActivity activity, Intent data) {
        // When the result carries a forgotten-password intent, it is passed on to the new screen;
        // otherwise the plain launch is used.
        if (data != null && data.hasExtra("extra.intent")) {
            launch(activity, data.<Intent>getParcelableExtra("extra.intent"));
        } else {
            launch(activity);
        }
    }

    public void onForward(View view) {
    	activityHelper.hideKeyboardFromWindow();
		final int[] containerIds = new int[] {
				R.id.idInputContainer, 
				R.id.passInputContainer 
		};
		
		// Errors from a previous attempt are cleared first, so only the current attempt's problems
		// are shown.
		for (int c : containerIds) {
			showError(c, (String) null);
		}
		
		resetFocus();
		
		final ContextService service = getContextService();
		
		boolean error = false;
		final EditText p = (EditText) findViewById(R.id.pass);

		final EditText i = (EditText) findViewById(R.id.user_id);
		
		// both fields are validated so that every error is shown at once
		error |= !validateField(i, R.id.idInputContainer, R.string.id_is_empty);
		error |= !validateField(p, R.id.passInputContainer, R.string.password_is_empty);
		
		if (!error) {
			final String pass = p.getText().toString();
			final String id = i.getText().toString();
    		// Only the password, the ID, the client config, the tracker and the current connection
    		// type are passed in; the other arguments are null.
    		final RegistrationJob job = new RegistrationJob(
    				service.getClientConfig(), null, null, null, service.tracker, null, null, null, 
    				pass, false, true, id, ConnectivityMonitor.getActiveConnectionType(this));
    		// Progress is set before the job starts; onRegistrationError turns it off again.
    		setInProgress(true);
    		getJobExecutor().executeFor(job, this);
		}
	}
    private boolean validateField(EditText input, int containerId, int errorId) {
    	// A blank field returns false and shows errorId in the given container; a filled field
    	// shows nothing.
    	final boolean rv = Formatter.isNotBlank(input.getText());
    	if (!rv) {
    		showErrorResource(containerId, errorId);
    	}	
    	return rv;
    }
    
    @Override
    protected final boolean handleJobError(JobException ue) {
		// A null error and any non-remote error go straight to the superclass.
		if (ue != null) {
			if (ue instanceof RemoteServiceException) {
				final ErrorResponse detail = ((RemoteServiceException) ue).detail;
				// Errno 10 is shown under the ID field and 12 under the password field, using the
				// server's localized message, and true marks them as handled; any other errno
				// falls through to the superclass.
				switch (detail.getErrno()) {
					case 10 :
						showError(R.id.idInputContainer, detail.getLocMsg());
						return true;
					case 12 :
						showError(R.id.passInputContainer, detail.getLocMsg());
						return true;
				}
			}
		}
		return super.handleJobError(ue);
	}
    
    @Override
    protected final void onRegistrationError(JobException error) {
    	super.onRegistrationError(error);
    	// Progress is cleared after the superclass has handled the error.
    	setInProgress(false);
    }
    
	public void onPasswordForgotten(View v) {
		// If this screen was launched with "extra.intent", that intent replaces the default
		// RemindCredentialsActivity; the no-animation flag is added in either case.
		Intent i = getIntent().hasExtra("extra.intent") ? getIntent().<Intent>getParcelableExtra("extra.intent") : new Intent(this, RemindCredentialsActivity.class);
       startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}
}
