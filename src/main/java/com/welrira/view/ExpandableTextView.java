/*
 * Shows either a short or a full text and swaps between them on each tap, optionally appending a
 * clickable label that performs the same swap. The first global layout triggers the first display
 * and then unregisters itself. After that, a touch down followed by an up, or a click on the label
 * span, calls updateText again, and the mode field decides which text comes next.
 */
package com.welrira.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.welrira.utils.Formatter;

public final class ExpandableTextView extends AppCompatTextView implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Names the text that the next updateText call will show. Each call flips it, so successive
     * calls alternate, starting with the short text.
     */
    private Mode mode = Mode.SHORT;
    private CharSequence expandLabel;
    private CharSequence collapseLabel;
    private CharSequence shortText;
    private CharSequence fullText;

    public final void setShortText(final String text) {
        this.shortText = text;
    }

    public final void setFullText(final String text) {
        this.fullText = text;
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        // Waits for the first layout before setting text, and the listener is removed on its first
        // call.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public final void onGlobalLayout() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        updateText();
    }

    private void updateText() {
        String shortText = getShortText();
        String fullText = getFullText();
        // Does nothing, and leaves the mode unflipped, until both texts are non-blank.
        if (!Formatter.isNotBlank(shortText) || !Formatter.isNotBlank(fullText)) {
            return;
        }

        // Lets the ClickableSpan in the label receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());

        switch (mode) {
            case FULL:
                mode = Mode.SHORT;
                setText(buildText(fullText, collapseLabel), BufferType.SPANNABLE);
                break;
            case SHORT:
                mode = Mode.FULL;
                setText(buildText(shortText, expandLabel), BufferType.SPANNABLE);
                break;
        }
    }

    private SpannableStringBuilder buildText(String text, CharSequence suffix) {
        SpannableStringBuilder result = new SpannableStringBuilder(text);

        if (Formatter.isNotBlank(suffix)) {
            result.append(suffix);
            // The span covers only the appended label. For example, with a 10-character text and a
            // 5-character label, it spans characters 10 to 15.
            result.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    updateText();
                }
            }, text.length(), text.length() + suffix.length(), 0);
        }

        return result;
    }

    private boolean clickPending;

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        // An up event swaps the text only after a down event was seen, so each press-release pair
        // toggles once.
        if (event.getAction() == MotionEvent.ACTION_UP && clickPending) {
            updateText();
            clickPending = false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickPending = true;
        }

        return super.onTouchEvent(event);
    }

    public final String getShortText() {
        // Blank text is reported as null, which is what makes updateText skip.
        return Formatter.isNotBlank(shortText) ? shortText.toString() : null;
    }

    public final String getFullText() {
        return Formatter.isNotBlank(fullText) ? fullText.toString() : null;
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected ExpandableTextView() {
        super(null);
    }

    private enum Mode {
        SHORT,
        FULL;
    }
}
