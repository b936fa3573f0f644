/*
 * Shared base for registration form screens. It holds a progress flag tied to the forward button,
 * shows errors on fields, and moves focus using a hidden focus_thief view inside the
 * RegistrationLayout. setInProgress updates both the flag and the button. showProgress and
 * hideProgress swap the button's progress display against the visibility of the views from
 * getProgressTargets. The flag is kept across recreation in the saved-state bundle under
 * "in.progress".
 */
package com.welrira.ui.activity.registration;

import android.os.Bundle;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.SoftKeyboardHelper;
import com.welrira.view.ErrorMessageHolder;
import com.welrira.view.ProgressButton;
import com.welrira.view.RegistrationLayout;

import java.util.Collections;
import java.util.List;

public abstract class BaseRegistrationActivity extends RegistrationRequestActivity {
    private boolean inProgress;
    protected SoftKeyboardHelper activityHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activityHelper = new SoftKeyboardHelper(this);
    }

    /**
     * Installs a listener so that whenever focus_thief loses focus, the root layout's focusView is
     * set to null.
     */
    protected void retryOrFinish() {
        findViewById(R.id.focus_thief).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ((RegistrationLayout) BaseRegistrationActivity.this.findViewById(R.id.registration_root_layout)).focusView = null;
                }
            }
        });
    }

    /**
     * A resource id of zero or less gives null, which is passed on to clear the field's error
     * instead of showing text.
     */
    protected final void showErrorResource(int viewId, int text) {
        this.showError(viewId, text > 0 ? getString(text) : null);
    }

    /**
     * Views that are not an ErrorMessageHolder are skipped without effect.
     */
    protected final void showError(int viewId, String text) {
        View view = this.findViewById(viewId);
        if (view instanceof ErrorMessageHolder) {
            ((ErrorMessageHolder) view).setErrorMessage(text);
        }

    }

    protected void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
        ((ProgressButton) this.findViewById(R.id.forward_button)).setInProgress(inProgress);
    }

    @Override
    protected boolean isInProgress() {
        return this.inProgress;
    }

    public void onFormReady() {
    }

    /**
     * The layout recomputes its focus view first, then focus is moved onto focus_thief, away from
     * any input field.
     */
    protected final void resetFocus() {
        ((RegistrationLayout) this.findViewById(R.id.registration_root_layout)).updateFocusView();
        View focusForcer = this.findViewById(R.id.focus_thief);
        focusForcer.setFocusableInTouchMode(true);
        focusForcer.requestFocusFromTouch();
    }

    public final void showProgress() {
        ((ProgressButton) this.findViewById(R.id.forward_button)).showProgress();
        for (View target : this.getProgressTargets()) {
            target.setVisibility(View.GONE);
        }

    }

    public final void hideProgress() {
        ((ProgressButton) this.findViewById(R.id.forward_button)).hideProgress();
        for (View target : this.getProgressTargets()) {
            target.setVisibility(View.VISIBLE);
        }

    }

    /**
     * By default only registration_root is hidden during progress; subclasses override this to
     * hide other views.
     */
    protected List<View> getProgressTargets() {
        return Collections.singletonList(this.findViewById(R.id.registration_root));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("in.progress", this.isInProgress());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the field is restored here; the forward button is changed only through
        // setInProgress.
        this.inProgress = savedInstanceState.getBoolean("in.progress", false);
    }
}
