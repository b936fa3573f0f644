/*
 * Confirmation panel with a question and deny and confirm buttons that slides in over a map's left
 * button column and out again. setMapButtonsContainer must be called before show or hide, because
 * it supplies the column and registers both views with the animator. Show and hide run paired
 * animations, set the shown flag and inform the map buttons. Button clicks and dismiss report a
 * WarningAction to the listener; the buttons themselves do not hide the panel.
 */
package com.welrira.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.utils.Formatter;

public class WarningConfirmationPanel extends LinearLayout {
    private final TextView question;
    private final ImageView denyButton;
    private final ImageView confirmButton;
    public MapButtonsContainer mapButtons;
    public LinearLayout leftColumn;
    /**
     * Set as soon as show or hide begins, not when the animation ends. isShown returns it in place
     * of the View visibility check.
     */
    public boolean shown;
    private ActionListener actionListener;
    public final ViewAnimator animator;

    public WarningConfirmationPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.warning_confirmation_panel_layout, this, true);

        this.animator = new ViewAnimator(context);

        this.question = (TextView) findViewById(R.id.question);
        this.denyButton = (ImageView) findViewById(R.id.deny);
        this.confirmButton = (ImageView) findViewById(R.id.confirm);

        this.denyButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                notifyAction(WarningAction.DENIED);
            }
        });
        this.confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                notifyAction(WarningAction.CONFIRMED);
            }
        });
    }

    public void setListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public void setMapButtonsContainer(MapButtonsContainer mapButtonsContainer) {
        this.mapButtons = mapButtonsContainer;
        this.leftColumn = (LinearLayout) mapButtonsContainer.findViewById(R.id.left_column);
        this.animator.track(this);
        this.animator.track(this.leftColumn);
    }

    public final void hide() {
        // Returns before changing any state while either tracked view is still animating, so a
        // repeated tap has no effect.
        if (this.animator.isAnimating())
            return;

        this.shown = false;
        final LinearLayout leftColumn = this.leftColumn;
        // The animator only prepares the animation and startAnimation on the view runs it; the
        // panel turns INVISIBLE when it ends.
        startAnimation(this.animator.animateWithVisibility(this, R.anim.slide_out_left, INVISIBLE));
        // The column is made visible before it slides in, since the previous show left it
        // INVISIBLE.
        leftColumn.setVisibility(VISIBLE);
        leftColumn.startAnimation(this.animator.animate(leftColumn, R.anim.slide_in_right));

        final MapButtonsContainer mapButtons = this.mapButtons;
        mapButtons.notifyWarningsHidden();
        mapButtons.warningsConfirmationShown = false;
    }

    /**
     * The mirror of hide: the panel slides in over the left column, which slides out.
     */
    public final void show() {
        // While any tracked view is animating, a show request is ignored rather than queued.
        if (this.animator.isAnimating())
            return;

        this.shown = true;
        final LinearLayout leftColumn = this.leftColumn;
        setVisibility(VISIBLE);
        startAnimation(this.animator.animate(this, R.anim.slide_in_left));
        // The column turns INVISIBLE only once its slide-out ends.
        leftColumn.startAnimation(this.animator.animateWithVisibility(leftColumn, R.anim.slide_out_right, INVISIBLE));

        final MapButtonsContainer mapButtons = this.mapButtons;
        mapButtons.notifyWarningsShown();
        mapButtons.warningsConfirmationShown = true;
    }

    /**
     * Returns true when the panel was shown, so callers can treat the request as handled. If an
     * animation is still running, CANCELLED is still reported, but hide returns early and shown
     * stays true.
     */
    public final boolean dismiss() {
        if (this.shown) {
            notifyAction(WarningAction.CANCELLED);
            hide();
            return true;
        }
        return false;
    }

    @Override
    public boolean isShown() {
        return this.shown;
    }

    public void setQuestion(String question) {
        setUpTexts(question);
    }

    private void setUpTexts(String question) {
        TextView questionView = this.question;
        // An empty question hides the text view entirely rather than showing a blank line.
        if (!Formatter.isEmpty((CharSequence) question)) {
            questionView.setText(question);
            questionView.setVisibility(VISIBLE);
        } else {
            questionView.setVisibility(GONE);
        }
    }

    private void notifyAction(WarningAction action) {
        if (actionListener != null)
            actionListener.onAction(action);
    }

    public enum WarningAction {
        DENIED,
        CONFIRMED,
        CANCELLED
    }

    public interface ActionListener {
        void onAction(WarningAction action);
    }
}
