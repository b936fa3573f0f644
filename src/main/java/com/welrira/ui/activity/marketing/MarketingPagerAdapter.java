/*
 * Supplies the four pages of the marketing pager. Each position maps to a fixed title, description
 * and image, and the page count is derived from lastIndex, which MarketingActivity also reads.
 */
package com.welrira.ui.activity.marketing;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welrira.Orange.R;

public final class MarketingPagerAdapter extends FragmentPagerAdapter {
    /**
     * With a value of 3, getCount() is 4; MarketingActivity's next button compares against this
     * value directly.
     */
    public static int lastIndex = 3;
    private final Resources resources;


    public MarketingPagerAdapter(Resources resources, FragmentManager fm) {
        super(fm);
        this.resources = resources;
    }

    @Override
    public final Fragment getItem(int pos) {
        switch (pos) {
            case 0:
                return MarketingPageFragment.newInstance(resources.getString(R.string.marketing_title_1),
                        resources.getString(R.string.marketing_desc_1), R.drawable.marketing_1);
            case 1:
                return MarketingPageFragment.newInstance(resources.getString(R.string.marketing_title_2),
                        resources.getString(R.string.marketing_desc_2), R.drawable.marketing_2);
            case 2:
                // Position 2 uses the resources numbered 4 for its title, description and image.
                return MarketingPageFragment.newInstance(resources.getString(R.string.marketing_title_4),
                        resources.getString(R.string.marketing_desc_4), R.drawable.marketing_4);
            case 3:
                // The final page shows only a background image, with no text.
                return MarketingPageFragment.newInstance(null, null, R.drawable.welcome_background);
        }

        // Any position outside 0 to 3 yields null.
        return null;
    }

    @Override
    public final int getCount() {
        return lastIndex + 1;
    }

}
