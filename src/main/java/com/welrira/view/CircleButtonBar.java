/*
 * A LinearLayout holding CircleButtons that supplies their group id, a labels flag and an
 * orientation. After its children are inflated it makes itself each button's group, refreshes the
 * label, looks up the four trailer views, lets the button pick the pair for this orientation, and
 * sets the trailers from the button's position attributes.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welrira.Orange.R;
import com.welrira.ui.controller.MenuActionSource;

public final class CircleButtonBar extends LinearLayout implements MenuActionSource.GroupIdProvider,
        CircleButton.ButtonLayoutScope.GroupLayoutInfo {

    private int groupId;
    private boolean labelsEnabled;

    /**
     * Without attributes, groupId stays 0 and labelsEnabled stays false, unlike the true default
     * used by readAttributes.
     */
    public CircleButtonBar(Context context) {
        super(context);
    }

    public CircleButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CircleButtonBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        super.forceLayout();

        // In the layout editor the children are left unwired.
        if (isInEditMode()) {
            return;
        }

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);

            // Children that are not CircleButtons are skipped.
            if (view instanceof CircleButton) {
                CircleButton b = (CircleButton)view;
                b.group = this;
                b.updateLabel();

                if (b.group != null) {
                    // The trailers are found inside the button's inner layout, which its own
                    // onFinishInflate inflated earlier, since the inflater finishes children
                    // before their parent.
                    b.trailerVertLeft = b.findViewById(R.id.circle_button_trailer_vert_left);
                    b.trailerVertRight = b.findViewById(R.id.circle_button_trailer_vert_right);

                    b.trailerHorizRight = b.findViewById(R.id.circle_button_trailer_horiz_right);
                    b.trailerHorizLeft = b.findViewById(R.id.circle_button_trailer_horiz_left);

                    b.updateTrailers();

                    // leftPosition and rightPosition index VISIBILITIES, so values outside that
                    // array throw.
                    b.rightTrailer.setVisibility(CircleButton.VISIBILITIES[b.rightPosition]);
                    b.leftTrailer.setVisibility(CircleButton.VISIBILITIES[b.leftPosition]);
                }
            }
        }
    }

    @Override
    public int getGroupID() {
        return groupId;
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleButtonBar);
        groupId = a.getInt(0, 0);
        // Labels default to on when the attribute is absent.
        labelsEnabled = a.getBoolean(1, true);
        a.recycle();
    }

    @Override
    public boolean areLabelsEnabled() {
        return labelsEnabled;
    }

    @Override
    public boolean isHorizontal() {
        return getOrientation() == LinearLayout.HORIZONTAL;
    }
}
