/*
 * Shows one marketing page: a title, a description and a background image. The values travel from
 * newInstance through the arguments Bundle, are read back into fields in onCreate, and are then
 * put into the inflated views in onCreateView, which the framework calls after onCreate.
 */
package com.welrira.ui.activity.marketing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;

public final class MarketingPageFragment extends Fragment {
    private TextView titleView;
    private TextView descView;
    private ImageView backImage;
    private String title;
    private String description;
    private int backResId;

    /**
     * The values go into the arguments Bundle rather than constructor fields because the framework
     * rebuilds fragments through the no-argument constructor and restores only their arguments.
     */
    public static MarketingPageFragment newInstance(String title, String desc, int backResId) {
        MarketingPageFragment f = new MarketingPageFragment();

        Bundle args = new Bundle();
        args.putString("extra.title", title);
        args.putString("extra.desc", desc);
        args.putInt("extra.back", backResId);
        f.setArguments(args);

        return f;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        title = args.getString("extra.title");
        description = args.getString("extra.desc");
        // getInt returns 0 when the key is missing.
        backResId = args.getInt("extra.back");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.marketing_fragment, container, false);

        titleView = (TextView) v.findViewById(com.facebook.R.id.title);
        descView = (TextView) v.findViewById(R.id.desc);
        backImage = (ImageView) v.findViewById(R.id.back);

        // The last pager page passes null for both title and description, so these views end up
        // empty.
        titleView.setText(title);
        descView.setText(description);
        backImage.setImageResource(backResId);

        return v;
    }
}
