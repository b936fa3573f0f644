/*
 * Wraps an autocomplete nickname field with a status icon, a progress indicator and an error line,
 * and checks each typed nick through a SocialController. Edits reach onTextEdited through
 * NickTextWatcher, which schedules a query for the nick and the selected email. The SocialCallback
 * methods (accept, onFinished, onMessage, onNicknamesLoaded, onDismissed) then drive the icon, the
 * proposals dropdown and the pendingRequests counter. The result callbacks act only while their
 * nick still equals the field's text, so answers for older text are dropped. The
 * NicknameEditorParams object doubles as the saved instance state.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.RegistrationMode;
import com.welrira.services.core.CoreService;
import com.welrira.socialized.NicknameEditorParams;
import com.welrira.socialized.SocialCallback;
import com.welrira.socialized.SocialController;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.utils.Formatter;
import com.welrira.utils.KeyEventUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class NicknameEditor extends LinearLayout implements SocialCallback, ErrorMessageHolder {

	/**
	 * Reused as the saved-state parcel; between saves, minLength holds the checker's visibility,
	 * maxLength the checker's drawable id (0 while none was set) and nicknames the last proposals.
	 */
	private NicknameEditorParams params = new NicknameEditorParams();
	private final TextView titleView;
	public final NicknameTextView nickEditor;
	public final ImageView nickChecker;
	/**
	 * Its enabled flag starts false, so edits schedule queries only after the field first gains
	 * focus or a restored state turns it on.
	 */
	public final NickTextWatcher watcher;
	// nickTaken == true -> nick exists on server
	public boolean nickTaken;
	// nickValid == true -> we have already checked if the nickname exists
	public boolean nickValid;
	/**
	 * Count of started requests not yet dismissed; onDismissed clamps it at zero and each accepted
	 * result resets it to zero.
	 */
	private volatile int pendingRequests = 0;
	public SocialController nicknameManager;
	private EditorActionListener editorActionListener;
	private String bundledNick;
	/**
	 * Read from styleable index 1; picks the layout and whether a taken nick is shown as error
	 * text on the input layout or as the nok icon.
	 */
	final boolean registrationLayout;
	private ParentListener parentListener;
	private String selectedEmail;

	public NicknameEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.watcher = new NickTextWatcher();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NicknameEditor);
		registrationLayout = a.getBoolean(1, false);
		inflater.inflate(registrationLayout ? R.layout.registration_nickname_editor : R.layout.nickname_editor, this, true);
		nickEditor = (NicknameTextView) findViewById(R.id.nickEditor);
		nickEditor.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1));
		nickEditor.setImeOptions(EditorInfo.IME_ACTION_GO);
		// Returns true only for GO or Enter while an editorActionListener is set; otherwise the
		// event goes on to the default handling.
		nickEditor.setOnEditorActionListener((v, actionId, event) -> {
            boolean b = (actionId == EditorInfo.IME_ACTION_GO
                    || KeyEventUtils.isEnterPressed(event)) && editorActionListener != null;
            if (b)
                editorActionListener.onNicknameEditorAction(v);
            return b;
        });
		// Opens the proposals when the text is non-blank; outside MSISDN mode, a touch while no
		// email is selected shows a toast and is consumed, so the field's own touch handling is
		// skipped.
		nickEditor.setOnTouchListener((view, event) -> {
            if (view instanceof AutoCompleteTextView) {
                AutoCompleteTextView actv = (AutoCompleteTextView) view;
                if (Formatter.isNotBlank(actv.getText().toString())) {
                    actv.showDropDown();
                }
            }
            boolean consumed = false;
            if (!RegistrationMode.MSISDN.msisdn) {
                if (Formatter.isBlank(selectedEmail)) {
                    Toast.makeText(context, R.string.fill_email, Toast.LENGTH_SHORT).show();
                    consumed = true;
                }
            }
            return consumed;
        });
		nickEditor.addTextChangedListener(watcher);
		nickChecker = (ImageView) findViewById(R.id.nickChecker);
		nickChecker.setVisibility(View.GONE);

		// Gaining focus clears the status and turns the watcher on; losing focus with an email set
		// schedules a check of the final text.
		nickEditor.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				params.minLength = View.GONE;
				nickChecker.setVisibility(View.GONE);
				setErrorMessage(null);
				watcher.enabled = true;
			} else if (Formatter.isNotEmpty(selectedEmail)) {
                nicknameManager.scheduleQuery(nickEditor.getText().toString(), selectedEmail);
			}
		});

		// Only the registration layout has the input layout, underline and error view wired here.
		if (registrationLayout) {
			DrawableTextInputLayout editorLayout = (DrawableTextInputLayout) findViewById(R.id.input_layout);
			editorLayout.setUnderlineView(findViewById(R.id.nicknameLine));
			editorLayout.setErrorView((TextView) findViewById(R.id.nickname_error));
		}
		titleView = (TextView) findViewById(R.id.nickTitle);
		// Styleable index 2 gives the title and index 0 the hint; both are skipped in the layout
		// editor.
		if (!isInEditMode()) {
			CharSequence tloc = a.getText(2);
			if (Formatter.isNotBlank(tloc)) {
				setTitle(tloc);
			}
			CharSequence nickHint = a.getText(0);
			if (Formatter.isNotBlank(nickHint)) {
				nickEditor.setHint(nickHint);
			}
		}
		a.recycle();
	}

	/**
	 * Runs for each enabled text change: schedules a query for the new text and clears the
	 * previous icon, error and dropdown; does nothing until a manager is set.
	 */
	public final void onTextEdited(Editable editable) {
		if (nicknameManager != null) {
			nicknameManager.scheduleQuery(editable.toString(), selectedEmail);
			params.minLength = View.GONE;
			nickChecker.setVisibility(View.GONE);
			setErrorMessage(null);
			nickEditor.dismissDropDown();
		}
	}

	/**
	 * Applies only when nick equals the current non-blank text: shows the ok icon, records its id
	 * in params for restore, sets nickValid and hides the spinner. For example, with "bob" typed,
	 * a result for "bo" is ignored.
	 */
	@Override
	public final void onMessage(String nick) {
		String currentNick = nickEditor.getText().toString();
		if (Formatter.isNotBlank(currentNick) && (nick.equals(currentNick))) {
			nickChecker.setImageResource(R.drawable.nick_ok);
			params.maxLength = R.drawable.nick_ok;
			nickChecker.setVisibility(View.VISIBLE);
			setErrorMessage(null);
			nickValid = true;
			findViewById(R.id.nickProgress).setVisibility(GONE);
			pendingRequests = 0;
			nickEditor.dismissDropDown();
		}
	}

	/**
	 * A query runs only while the field still holds the nick it asks about.
	 */
	@Override
	public final boolean accept(String nick) {
		return isCurrentNick(nick);
	}

	/**
	 * For a nick that matches the field, loads the proposals. The registration layout shows an
	 * error text chosen by isPublic or a bundled nick, and the other layout shows the nok icon. It
	 * then sets nickTaken, hides the spinner and filters the dropdown to the typed text.
	 */
	@Override
	public final void onNicknamesLoaded(String[] nicknames, String nick, boolean isPublic) {
		final String currentNick = nickEditor.getText().toString();
		if (Formatter.isNotBlank(currentNick) && nick.equals(currentNick)) {
			setNickProposals(nicknames);
			setTitle(R.string.wizard_fill_nick);
			nickChecker.setVisibility(View.GONE);
			if (registrationLayout) {
				setErrorMessage(getResources().getString(isPublic || bundledNick != null ? R.string.nickname_exists : R.string.nickname_forbidden));
			} else {
				nickChecker.setImageResource(R.drawable.nick_nok);
				params.maxLength = R.drawable.nick_nok;
				nickChecker.setVisibility(View.VISIBLE);
			}
			nickTaken = true;
			findViewById(R.id.nickProgress).setVisibility(GONE);
			pendingRequests = 0;
			nickEditor.filterNicks(nickEditor.getText());
		}
	}

	/**
	 * Counts one more request in flight, shows the spinner and clears both flags until a result
	 * arrives.
	 */
	@Override
	public final void onFinished() {
		nickChecker.setVisibility(View.GONE);
		++pendingRequests;
		findViewById(R.id.nickProgress).setVisibility(VISIBLE);
		nickValid = false;
		nickTaken = false;
	}

	/**
	 * For example, two started and one dismissed leaves 1 and keeps the spinner visible; the
	 * parent is told on every dismissal, not only the last.
	 */
	@Override
	public final void onDismissed() {
		--pendingRequests;
		if (pendingRequests <= 0) {
			findViewById(R.id.nickProgress).setVisibility(GONE);
			pendingRequests = 0;
		}
		if (parentListener != null) {
			parentListener.onRequestsDone();
		}
	}

	public void setTitle(int resId) {
		setTitle(this.getResources().getString(resId));
	}

	/**
	 * Enables the editor when no email was stored or the new one differs; repeating an equal email
	 * leaves the editor as it is.
	 */
	public void setSelectedEmail(String email) {
		if (!Formatter.isNotEmpty(selectedEmail) || !selectedEmail.equals(email)) {
			selectedEmail = email;
			nickEditor.setEnabled(true);
		}
	}

	/**
	 * Asks the server again, for the email, about the nick now typed, so fresh proposals come
	 * back through onNicknamesLoaded.
	 */
	public void requestProposals(String email) {
		setSelectedEmail(email);
		if (nicknameManager != null) {
			nicknameManager.scheduleQuery(getNickname(), email);
		}
	}

	public void setNicknameManager(SocialController nicknameManager) {
		this.nicknameManager = nicknameManager;
	}

	public void setEditorActionListener(EditorActionListener editorActionListener) {
		this.editorActionListener = editorActionListener;
	}

	public String getNickname() {
		return this.nickEditor.getText().toString();
	}

	/**
	 * Unregisters the manager from the job executor when both the service and the executor exist,
	 * then drops both listeners; nicknameManager itself stays set.
	 */
	public final void detachManager() {
		if (this.nicknameManager != null) {
			SocialController manager = this.nicknameManager;
			CoreService contextService = manager.activity.getContextService();
			if (contextService != null) {
				JobExecutor jobExecutor = contextService.jobExecutor;
				if (jobExecutor != null) {
					jobExecutor.unregister(manager);
				}
			}
		}

		this.setEditorActionListener(null);
		this.parentListener = null;
	}

	/**
	 * Fills the shared params object and returns it: nickname holds the selected email, verified
	 * holds nickValid, isPublic holds nickTaken, profile holds the inner field's state and contact
	 * holds the superclass state.
	 */
	@Override
    protected Parcelable onSaveInstanceState() {
		params.minLength = nickChecker.getVisibility();
		params.contact = super.onSaveInstanceState();
		params.editable = nickEditor.isEnabled();

		params.nickname = selectedEmail;
		params.verified = nickValid;
		params.isPublic = nickTaken;
		params.profile = nickEditor.onSaveInstanceState();
		return params;
    }

	/**
	 * Adopts the restored parcel as this view's params and rebuilds the adapter from the saved
	 * proposals. The icon is applied only if an id above 0 was saved, and the watcher follows the
	 * saved enabled state. Other parcels go straight to the superclass.
	 */
	@Override
    protected void onRestoreInstanceState(Parcelable state) {
		if(state instanceof NicknameEditorParams){
			NicknameEditorParams params = (NicknameEditorParams)state;
			this.params = params;

			String[] currentNickProposals = params.nicknames;
			if (currentNickProposals != null) {
				ArrayAdapter<String> filter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList(currentNickProposals)));
				nickEditor.setAdapter(filter);
			}
			if (params.maxLength > 0) {
				nickChecker.setImageResource(params.maxLength);
			}
			nickChecker.setVisibility(params.minLength);
			nickEditor.setEnabled(params.editable);
			watcher.enabled = params.editable;

			selectedEmail = params.nickname;
			nickValid = params.verified;
			nickTaken = params.isPublic;
			nickEditor.onRestoreInstanceState(params.profile);
			super.onRestoreInstanceState(params.contact);
		} else {
            super.onRestoreInstanceState(state);
        }
    }

	/**
	 * Removes the manager's scheduled query from its handler so it does not run; requires a
	 * manager to be set.
	 */
	public final void cancelPendingCheck() {
		if(nicknameManager.pendingQuery != null){
			nicknameManager.handler.removeCallbacks(nicknameManager.pendingQuery);
			nicknameManager.pendingQuery = null;
		}
	}

	/**
	 * Turns the watcher off around setText so clearing schedules no query; the finally block turns
	 * it back on even if setText throws.
	 */
	public final void clearNickname() {
		watcher.enabled = false;
		try {
			nickEditor.setText("");
		} finally {
			watcher.enabled = true;
		}
		// Also forgets the email and empties the proposals; the cast relies on the ArrayAdapter
		// set in the constructor.
		selectedEmail = null;
		((ArrayAdapter<String>) nickEditor.getAdapter()).clear();
	}


	public interface EditorActionListener {
		void onNicknameEditorAction(View v);
	}

	public interface ParentListener {
		void onRequestsDone();
	}

	/**
	 * Only afterTextChanged acts, and only while enabled is true.
	 */
	public final class NickTextWatcher implements TextWatcher {
        public boolean enabled;

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public final void afterTextChanged(Editable s) {
			if(enabled) {
				onTextEdited(s);
			}
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	public void setParent(ParentListener parent) {
		this.parentListener = parent;
	}

	/**
	 * The registration layout shows the title as the input layout's hint; the other layout shows
	 * it in titleView.
	 */
	public void setTitle(CharSequence title) {
		if (registrationLayout) {
			DrawableTextInputLayout editorLayout = (DrawableTextInputLayout) findViewById(R.id.input_layout);
			if (editorLayout != null) {
				editorLayout.setHint(title);
			}
		} else {
			titleView.setText(title);
		}
	}

	/**
	 * Also stores the array in params so onRestoreInstanceState can rebuild the adapter; null
	 * leaves the list empty.
	 */
	public void setNickProposals(String[] nicknames) {
		params.nicknames = nicknames;
		ListAdapter adapter = nickEditor.getAdapter();
		if (adapter instanceof ArrayAdapter) {
			@SuppressWarnings("unchecked")
			ArrayAdapter<String> array = ((ArrayAdapter<String>) adapter);
			array.clear();
			if (nicknames != null) {
				array.addAll(nicknames);
			}
		}
	}

	public void setEditorEnabled(boolean enabled) {
		nickEditor.setEnabled(enabled);
	}

	/**
	 * An empty field never matches, so queries and results for empty text are refused.
	 */
	public final boolean isCurrentNick(String nick) {
		String editorNick = getNickname();
		return Formatter.isNotEmpty(editorNick) && editorNick.equals(nick);
	}

	/**
	 * Only the registration layout contains input_layout, so in the other layout error messages
	 * are dropped.
	 */
	@Override
	public void setErrorMessage(String errorMessage) {
		DrawableTextInputLayout editorLayout = (DrawableTextInputLayout) findViewById(R.id.input_layout);
		if (editorLayout != null) {
			editorLayout.setErrorMessage(errorMessage);
		}
	}

	public void setErrorMessage(int resId) {
		setErrorMessage(getResources().getString(resId));
	}
	
	public void setBundledNick(String bundledNick){
		this.bundledNick = bundledNick;
	}

	/**
	 * Replaces the constructor's listener, so editorActionListener is no longer called.
	 */
	public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
		nickEditor.setOnEditorActionListener(listener);
	}

	public void setEditorAction(int imeOptions) {
		nickEditor.setImeOptions(imeOptions);
	}
}
