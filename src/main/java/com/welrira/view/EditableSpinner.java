/*
 * Builds a combo box: an EditText inside a DrawableTextInputLayout, opened by tapping the locked
 * editor or the dropdown button into a ListPopupWindow backed by an ExtraItemArrayAdapter. Picking
 * a normal item writes its text and locks the editor. Picking the adapter's extra position unlocks
 * the editor for free typing with email-address input. Each text change is passed to
 * adapter.setResult, whose callback reports validity to the SpinnerListener. Error, underline and
 * error-view calls are forwarded to the inner input layout.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.utils.Formatter;

public class EditableSpinner extends LinearLayout implements ErrorMessageHolder {

    /**
     * When false, neither click opens the popup, and empty text does not report validity.
     */
    private boolean dropDownEnabled = true;

    private final DrawableTextInputLayout inputLayout;

    /**
     * Integer.MAX_VALUE marks "nothing chosen" for setSelection and getText. It starts at 0.
     */
    int selectedPosition;

    ExtraItemArrayAdapter adapter;

    private EditText editor;

    SpinnerListener spinnerListener;

    public EditableSpinner(Context context) {
        this(context, null);
    }

    public EditableSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.editable_spinner, this, true);

        editor = (EditText)findViewById(R.id.spinner_editor);
        editor.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {
                // A focusable editor is in free-typing mode, so the tap goes to typing and does
                // not open the list.
                if (view.isFocusable()) {
                    return;
                }
                if(dropDownEnabled) {
                    final ListPopupWindow listPopupWindow = new ListPopupWindow(getContext());
                    listPopupWindow.setAnchorView(findViewById(R.id.dropdown_anchor));
                    listPopupWindow.setAdapter(adapter);
                    listPopupWindow.setAnimationStyle(-1);
                    listPopupWindow.setModal(true);
                    listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Computed before the overwrite, so it compares the old selection with
                            // the new one.
                            boolean changed = selectedPosition != position;
                            selectedPosition = position;
                            listPopupWindow.dismiss();
                            if (adapter.isExtraPosition(position)) {
                                // Switching into the extra position clears the text. Picking it
                                // again passes null, which keeps what was typed.
                                applyEditorState(changed ? "" : null, true);
                                // Called on this spinner so that focus can move into the
                                // now-editable field.
                                requestFocus();
                            } else {
                                applyEditorState(adapter.getItemText(position), false);
                            }
                            // Read once into a local, so a listener swapped during the call is not
                            // half-used.
                            final SpinnerListener listener = spinnerListener;
                            if (listener != null) {
                                listener.onItemClick(parent, view, position, id);
                            }
                        }
                    });
                    listPopupWindow.show();
                }
            }
        });

        // Styleable index 0 is the hint and index 1 is the left drawable.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditableSpinner);
        Drawable leftDrawable = ta.getDrawable(1);
        CharSequence hint = ta.getText(0);
        ta.recycle();

        this.inputLayout = (DrawableTextInputLayout) findViewById(R.id.input_layout);

        if(hint != null) {
            this.inputLayout.setHint(hint);
        }

        editor.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);

        // Performs the same popup handling as the editor's click, but without the focusable check,
        // so the button also opens the list while typing.
        findViewById(R.id.spinner_dropdown).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {
                if(dropDownEnabled) {
                    final ListPopupWindow listPopupWindow = new ListPopupWindow(getContext());
                    listPopupWindow.setAnchorView(findViewById(R.id.dropdown_anchor));
                    listPopupWindow.setAdapter(adapter);
                    listPopupWindow.setAnimationStyle(-1);
                    listPopupWindow.setModal(true);
                    listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            boolean changed = selectedPosition != position;
                            selectedPosition = position;
                            listPopupWindow.dismiss();
                            if (adapter.isExtraPosition(position)) {
                                applyEditorState(changed ? "" : null, true);
                                requestFocus();
                            } else {
                                applyEditorState(adapter.getItemText(position), false);
                            }
                            final SpinnerListener listener = spinnerListener;
                            if (listener != null) {
                                listener.onItemClick(parent, view, position, id);
                            }
                        }
                    });
                    listPopupWindow.show();
                }
            }
        });

        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // With no adapter, text changes are not matched and no validity is reported.
                if (adapter != null) {
                    adapter.setResult(editable.toString(), new ExtraItemArrayAdapter.ResultCallback() {
                        @Override
                        public void onResult(final boolean matched) {
                            SpinnerListener listener = spinnerListener;
                            if (listener != null && (dropDownEnabled || !editable.toString().isEmpty())) {
                                // Valid when the adapter matched the text, or when the extra
                                // position is not selected and the text is empty.
                                listener.onValidityChanged(matched || (!hasValidSelection() && Formatter.isEmpty(editable.toString())));
                            }
                        }
                    });
                }
            }
        });

        this.editor.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                final SpinnerListener listener = spinnerListener;
                if (listener != null) {
                    listener.onFocusChanged(hasFocus);
                }
            }
        });
    }

    /**
     * Sets the editor's lock state; a null text leaves the current text untouched. Locking also
     * removes the input type and hides the soft keyboard, so the field only reacts as a tappable
     * list.
     */
    final void applyEditorState(final String text, final boolean editable) {
        if (text != null) {
            editor.setText(text);
        }
        editor.setFocusable(editable);
        editor.setFocusableInTouchMode(editable);
        editor.setInputType(editable ? EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS : EditorInfo.TYPE_NULL);
        if (!editable) {
            final InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editor.getWindowToken(), 0);
        }
    }

    public void setAdapter(final ExtraItemArrayAdapter adapter) {
        // Uses the incoming adapter before it is stored. The editor stays editable when there is
        // no adapter, when the adapter is empty, or when the current selection is its extra
        // position.
        final boolean editable = adapter == null || adapter.getCount() == 0 || adapter.isExtraPosition(selectedPosition);
        applyEditorState(null, editable);
        this.adapter = adapter;
    }

    public ExtraItemArrayAdapter getAdapter() {
        return this.adapter;
    }

    public void setSpinnerListener(final SpinnerListener listener) {
        spinnerListener = listener;
    }

    /**
     * Requires an adapter. Selecting the extra position keeps the typed text, and
     * Integer.MAX_VALUE clears the text.
     */
    public void setSelection(final int position) {
        selectedPosition = position;
        if (!adapter.isExtraPosition(position)) {
            editor.setText(Integer.MAX_VALUE == position ? null : adapter.getItemText(position));
        }
    }

    /**
     * True only when the adapter exists and the selection is its extra position, meaning the text
     * is free-typed.
     */
    public final boolean hasValidSelection() {
        return adapter != null && adapter.isExtraPosition(selectedPosition);
    }

    /**
     * With "nothing chosen" and a non-empty adapter this returns "". In extra mode it returns the
     * typed text, otherwise the adapter's item text, and "" when there is no adapter.
     */
    public String getText() {
        if (selectedPosition == Integer.MAX_VALUE && adapter.getCount() > 0) {
            return "";
        }
        return hasValidSelection() ? editor.getText().toString() : adapter != null ? adapter.getItemText(selectedPosition) : "";
    }

    @Override
    public void setErrorMessage(final String msg) {
        this.inputLayout.setErrorMessage(msg);
    }

    public void setUnderlineView(final View underlineView) {
        this.inputLayout.setUnderlineView(underlineView);
    }

    public void setErrorView(final TextView errorView) {
        this.inputLayout.setErrorView(errorView);
    }

    public void setOnEditorActionListener(final TextView.OnEditorActionListener listener) {
        this.editor.setOnEditorActionListener(listener);
    }

    public void setEditorAction(final int action) {
        // Sets the IME options, which control the keyboard action button.
        this.editor.setImeOptions(action);
    }

    /**
     * Writes the text only in free-typing mode, so it never overwrites a chosen item's text.
     */
    public void setEmail(final String email) {
        if (hasValidSelection()) {
            editor.setText(email);
        }
    }

    public void setDropDownEnabled(final boolean newDropDownEnabled) {
        this.dropDownEnabled = newDropDownEnabled;
    }

    /**
     * onItemClick is called after the editor state has been applied for the chosen position.
     */
    public interface SpinnerListener extends AdapterView.OnItemClickListener {

        public void onFocusChanged(boolean hasFocus);

        public void onValidityChanged(boolean validity);

    }
}
