/*
 * Shows a pager of tutorial layouts whose ids come in the launch intent, with a row of indicator
 * images made visible when there is more than one page. farthestPage records the highest page
 * reached by swiping or advancing, and it survives recreation. The close button and the back key
 * both advance from it, and the activity finishes with RESULT_OK after the last page.
 */
package com.welrira.ui.activity.misc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrira.Orange.R;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.SoftKeyboardHelper;
import com.welrira.view.TutorialPagerAdapter;

public class UserTutorialActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private ViewGroup checkboxContainer;
    private int farthestPage;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tutorials);

        this.pager = (ViewPager)findViewById(R.id.tutorial_pager_view);
        checkboxContainer = (ViewGroup)findViewById(R.id.tutorial_cheboxes_container);

        pager.setOnPageChangeListener(this);        

        if (savedInstanceState != null) {
        	this.farthestPage = savedInstanceState
					.getInt("state.farthest_page_index", 0);
		}
        
        // The intent must carry this array, as launch puts it, before the length check below reads
        // it.
        int [] pages = getIntent().getIntArrayExtra("param.layout_ids");

        TutorialPagerAdapter adapter = new TutorialPagerAdapter(pager
				.getContext(), checkboxContainer,
                new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}, pages);
        
        pager.setAdapter(adapter);
        if (pages.length > 1) {
            checkboxContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("state.farthest_page_index", this.farthestPage);
	}

	/**
	 * Lights the indicator at the new position and dims the rest. Each child of the container is
	 * taken to be an ImageView.
	 */
	@Override
	public void onPageSelected(int position) {

		this.farthestPage = Math.max(this.farthestPage, position);

		int childCount = this.checkboxContainer.getChildCount();

		for (int i = 0; i < childCount; i++) {
			ImageView peggedView = (ImageView) this.checkboxContainer
					.getChildAt(i);

			if (i == position) {
				peggedView
						.setImageResource(R.drawable.switcher_checked);
			} else {
				peggedView
						.setImageResource(R.drawable.switcher_unchecked);
			}
		}
	}

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    
    @Override
    protected void onServiceBound(boolean firstTimeInstance, ContextService service) {
    	super.onServiceBound(firstTimeInstance, service);
    	SoftKeyboardHelper helper = new SoftKeyboardHelper(this);
		helper.setAdjustResize();
    }

    public void onCloseClicked(View v) {
    	showNextPage();
    }
    
    /**
     * Back does not leave directly; like the close button it moves on.
     */
    @Override
    public void onBackPressed() {
    	showNextPage();
    }
    
    /**
     * Raises farthestPage first, then finishes or jumps. With 3 pages and farthestPage 0, three
     * presses show page 1, page 2, then finish, since 3 reaches the count. Swiping back and
     * pressing again goes to one page beyond the farthest reached, not to the next page.
     */
    private void showNextPage() {
    	this.farthestPage += 1;
    	
    	if (this.farthestPage >= this.pager.getAdapter().getCount()) {
			setResult(RESULT_OK);
			finish();
		} else {
			this.pager.setCurrentItem(Math.max(this.pager.getCurrentItem(),
					this.farthestPage));
		}
    }

    /**
     * Starts the tutorial with the given layout ids; no result is requested here.
     */
    public static void launch(Context context, int[] resId) {
        context.startActivity(
                new Intent(context, UserTutorialActivity.class)
                        .putExtra("param.layout_ids", resId));
    }

}
