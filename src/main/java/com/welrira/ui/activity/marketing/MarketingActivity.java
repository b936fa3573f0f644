/*
 * Runs a swipeable series of marketing pages with a row of indicator dots, a skip button and a
 * next button, and closes itself once the last page is reached. The pager and its adapter are set
 * up in onCreate, and then onPageSelected is called by hand for page 0. Every page selection sends
 * an analytics event whose label text is the page position. Skip and back send their own labelled
 * events through trackEvent.
 */
package com.welrira.ui.activity.marketing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.welrira.Orange.R;
import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;
import com.welrira.services.tracker.EventHitBuilder;
import com.welrira.services.tracker.Label;
import com.welrira.utils.DeviceUtils;

public class MarketingActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private LinearLayout circleContainer;
    private View skipButton;
    private View nextButton;
    private MarketingPagerAdapter adapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marketing);
        circleContainer = (LinearLayout) findViewById(R.id.circle_container);
        skipButton = findViewById(R.id.skip_button);
        nextButton = findViewById(R.id.next_button);

        viewPager = (ViewPager) findViewById(R.id.vpPager);
        viewPager.setOnPageChangeListener(this);
        this.adapter = new MarketingPagerAdapter(getResources(), getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // Called directly so the first page is logged and its dot is shown without waiting for a
        // swipe; it must run after setAdapter because it reads adapter.getCount().
        onPageSelected(0);

        skipButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // On devices that DeviceUtils.isModernDevice accepts, the status and navigation bars are
        // drawn black; setting bar colours needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to be added
        // first.
        if (DeviceUtils.isModernDevice()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        new EventHitBuilder(this.getApplication()).withCategory(Category.REGISTRATION).withAction(Action.MARKETING_SCREEN).withLabelText(Integer.toString(position)).send();

        // Each child of circleContainer is expected to hold a circle_full view, and only the child
        // at the selected index shows it; for position 1, child 1 is visible and the rest are
        // GONE.
        for (int i = 0; i < circleContainer.getChildCount(); i++) {
            circleContainer.getChildAt(i).findViewById(R.id.circle_full).setVisibility(position == i ? View.VISIBLE : View.GONE);
        }
        // With getCount() returning 4, landing on index 3 finishes the activity, so the last page
        // is only seen briefly during the swipe onto it.
        if (position == adapter.getCount() - 1) {
            finish();
        }
    }

    private void trackEvent(Label label) {
        new EventHitBuilder(this.getApplication())
                .withCategory(Category.REGISTRATION)
                .withAction(Action.MARKETING_SCREEN).withLabel(label).send();
    }

    @Override
    public void onBackPressed() {
        // The superclass handles back first, which finishes the activity, and only then is the
        // GO_BACK event sent.
        super.onBackPressed();
        trackEvent(Label.GO_BACK);
    }

    @Override
    public void onClick(View view) {
        if (view == nextButton) {
            int nextPosition = viewPager.getCurrentItem() + 1;
            // From page 2 the next position is 3, which equals lastIndex, so the activity finishes
            // without moving; from page 0 it moves to page 1 instead.
            if (nextPosition == MarketingPagerAdapter.lastIndex) {
                finish();
            } else {
                viewPager.setCurrentItem(nextPosition);
            }
        } else if (view == skipButton) {
            // Skip finishes straight away, so no page-selected event is sent for the pages that
            // were skipped.
            finish();
            trackEvent(Label.SKIP);
        }
    }


    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MarketingActivity.class);
        activity.startActivity(intent);
    }
}
