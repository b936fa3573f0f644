/*
 * A menu button made of an image and a label, with trailer views on either side that join it
 * visually to its neighbours in a CircleButtonBar. Action id, target group, background, label and
 * trailer positions come from XML attributes. onFinishInflate inflates the inner layout, and the
 * enclosing bar then sets group, looks up the four trailer views and calls updateLabel and
 * updateTrailers. updateTrailers and setPosition need that wiring first, since they dereference
 * group and the trailer fields.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.controller.MenuActionSource;

public final class CircleButton extends LinearLayout implements MenuActionSource,
        VisibilityValues, ClickListenerHolder {

    public enum Position {
        ALONE, LEFT, CENTER, RIGHT
    }

    /**
     * Set by the enclosing bar; while null, updateLabel leaves the label untouched.
     */
    ButtonLayoutScope.GroupLayoutInfo group;
    private int actionId;
    private int targetGroupId;
    private int backgroundResId;
    private CharSequence label;
    /**
     * Index into VISIBILITIES that the bar applies to the left trailer after wiring; rightPosition
     * does the same for the right trailer.
     */
    int leftPosition;
    int rightPosition;
    /**
     * Point at either the horizontal or the vertical trailer pair, whichever updateTrailers picks
     * for the group's orientation.
     */
    View leftTrailer;
    View rightTrailer;
    View trailerVertLeft;
    View trailerVertRight;
    View trailerHorizRight;
    View trailerHorizLeft;

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by styleable index with 0 as the default for each value; a
        // background id of 0 keeps the layout's own background.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleButton);
        actionId = a.getInt(0, 0);
        targetGroupId = a.getInt(6, 0);
        backgroundResId = a.getResourceId(1, 0);
        label = a.getText(2);
        leftPosition = a.getInt(3, 0);
        rightPosition = a.getInt(5, 0);
        a.recycle();
    }

    @Override
    public int getActionID() {
        return actionId;
    }

    @Override
    public int getTargetGroupID() {
        return targetGroupId;
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        getButton().setOnClickListener(listener);
    }

    /**
     * Picks the trailer pair for the current orientation, then shows the trailers that face a
     * neighbour: none for ALONE, right for LEFT, both for CENTER, left for RIGHT. Hidden trailers
     * use INVISIBLE so the button keeps its width.
     */
    public void setPosition(Position pos) {
        updateTrailers();

        switch (pos) {
            case ALONE:
                leftTrailer.setVisibility(INVISIBLE);
                rightTrailer.setVisibility(INVISIBLE);
                break;

            case LEFT:
                leftTrailer.setVisibility(INVISIBLE);
                rightTrailer.setVisibility(VISIBLE);
                break;

            case CENTER:
                leftTrailer.setVisibility(VISIBLE);
                rightTrailer.setVisibility(VISIBLE);
                break;

            case RIGHT:
                leftTrailer.setVisibility(VISIBLE);
                rightTrailer.setVisibility(INVISIBLE);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inner layout is inflated into this view only now, after the attribute values are
        // stored. group is still null here, so updateLabel changes nothing until the bar calls it
        // again.
        LayoutInflater.from(getContext()).inflate(R.layout.component_circle_button, this);
        ImageButton buttonImage = (ImageButton)findViewById(R.id.circle_button_image);
        if (backgroundResId != 0) {
            buttonImage.setBackgroundResource(backgroundResId);
        }

        updateLabel();
    }

    private View getButton() {
        return findViewById(R.id.circle_button_image);
    }

    final void updateTrailers() {
        // The unused pair is set GONE; the chosen pair keeps its visibility until setPosition or
        // the bar sets it.
        if (group.isHorizontal()) {
            trailerVertRight.setVisibility(View.GONE);
            trailerVertLeft.setVisibility(View.GONE);
            leftTrailer = trailerHorizLeft;
            rightTrailer = trailerHorizRight;
        } else {
            trailerHorizRight.setVisibility(View.GONE);
            trailerHorizLeft.setVisibility(View.GONE);
            leftTrailer = trailerVertLeft;
            rightTrailer = trailerVertRight;
        }
    }

    final void updateLabel() {
        if (group != null) {
            TextView text = (TextView)findViewById(R.id.circle_button_label);
            if (group.areLabelsEnabled()) {
                text.setText(label);
                text.setVisibility(VISIBLE);
            } else {
                text.setVisibility(GONE);
            }
        }
    }

    interface ButtonLayoutScope {
        interface GroupLayoutInfo {
            boolean isHorizontal();
            boolean areLabelsEnabled();
        }
    }
}
