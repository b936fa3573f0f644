/*
 * ViewFlipper that moves one child forward per click and writes the shown index back into a
 * NavigationStateModel. Clicks do nothing until setModel supplies a model holding more than one
 * item. setModel also restores the shown child from the model's selected value, falling back to
 * the first child when that value exceeds the child count.
 */
package com.welrira.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import com.welrira.ui.model.NavigationStateModel;

public class OdometerFlipper extends ViewFlipper {

	private enum ShowView {
		NEXT, PREVIOUS,
	}

    public Handler handler = new Handler();
    NavigationStateModel model;

    public OdometerFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);

	    setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    flip(ShowView.NEXT);
		    }
	    });
    }

    /**
     * Pauses auto-flipping during the step, resumes it only if it was running, then stores the new
     * index; for example, with 3 children at index 2, NEXT wraps to 0.
     */
    private void flip(ShowView showView) {
        if (model != null && hasItems(model)) {
            final boolean wasFlipping = this.isFlipping();
            stopFlipping();
            switch(showView) {
                case NEXT:
                    showNext();
                    break;
                case PREVIOUS:
                    showPrevious();
                    break;
            }
            if(wasFlipping){
            	startFlipping();
            }
            model.selected = getDisplayedChild();
        }
    }

	public void setModel(NavigationStateModel model) {
		if (model != null) {
			this.model = model;
            int selected = model.selected;
            if(selected > getChildCount() - 1){
            	setDisplayedChild(0);
            } else {
            	setDisplayedChild(selected);
            }
        }
    }

	private boolean hasItems(NavigationStateModel model) {
		return model.size() > 1;
	}
}
