/*
 * Dialog fragment that shows a Facebook login button and closes itself once login succeeds or is
 * cancelled. The factory packs the prompt text resource, the permission kind and the permission
 * list into the fragment arguments, and onCreateDialog reads them back to configure the button.
 * The login result comes back through onActivityResult, which hands it to the callback manager
 * created in onCreateDialog so the registered callback can run.
 */
package com.welrira.ui.activity.menus.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.welrira.Orange.R;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.view.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FacebookDialogFragment extends BaseDialog {

	public static FacebookDialogFragment newInstance() {
		final PermissionsType permissionsType = PermissionsType.READ;
		final List<String> permissions = Arrays.asList("user_friends");

		final Bundle params = new Bundle();
		params.putInt("param.primary_text", R.string.facebook_dialog_text);
		// The enum is stored by ordinal, so reordering PermissionsType changes what saved
		// arguments decode to.
		params.putInt("param.permissions_type", permissionsType.ordinal());
		params.putStringArrayList("param.permissions", new ArrayList<>(permissions));

		FacebookDialogFragment fragment = new FacebookDialogFragment();
		fragment.setArguments(params);
		return fragment;	
	}

	private CallbackManager callbackManager;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = this.getActivity();
		final View dialogView = activity.getLayoutInflater().inflate(R.layout.facebook_account_dialog, null);

		final Bundle params = getArguments();
		((TextView) dialogView.findViewById(R.id.primary_text)).setText(params.getInt("param.primary_text"));

		FacebookSdk.sdkInitialize(this.getActivity().getApplicationContext());
		this.callbackManager = CallbackManager.Factory.create();

		ArrayList<String> permissions = params.getStringArrayList("param.permissions");
		LoginButton loginButton = (LoginButton) dialogView.findViewById(R.id.login_button);
		loginButton.registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				FacebookDialogFragment.this.dismiss();
			}

			@Override
			public void onCancel() {
				FacebookDialogFragment.this.dismiss();
			}

			@Override
			public void onError(FacebookException exception) {
				// On error the dialog stays open so the user can try the button again; only a
				// toast is shown.
				Toast.makeText(FacebookDialogFragment.this.getActivity(), R.string.facebook_error, Toast.LENGTH_LONG).show();
			}
		});
		// Binding the button to this fragment makes the login result arrive in this fragment's
		// onActivityResult.
		loginButton.setFragment(this);

		// The stored ordinal indexes values(), so 0 gives READ and 1 gives PUBLISH; if the
		// argument is missing, the default of -1 is out of range and the lookup throws.
		PermissionsType permissionsType = PermissionsType.values()[params.getInt("param.permissions_type", -1)];
		switch(permissionsType) {
		case READ:
			loginButton.setReadPermissions(permissions);
			break;
		case PUBLISH:
			loginButton.setPublishPermissions(permissions);
			break;
		default:
			throw new IllegalArgumentException();
		}

		return new AlertDialogBuilder(activity)
				.setTitle(R.string.facebook_account)
				.setView(dialogView)
				.create();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The manager is null until onCreateDialog has run, so a result arriving earlier is not
		// forwarded.
		if(this.callbackManager != null) {
			this.callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public enum PermissionsType {
		READ, PUBLISH
	}
}
