/*
 * Fragment that displays one regulations string. The factory puts the text into the fragment's
 * arguments, onCreate copies it into a field, and onViewCreated writes the field into the TextView
 * of the plain-text layout.
 */
package com.welrira.ui.activity.core;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrira.Orange.R;

public final class RegulationsPlainTextFragment extends Fragment {
    private String regulationsText;

    public static RegulationsPlainTextFragment newInstance(String regulations) {
        RegulationsPlainTextFragment fragment = new RegulationsPlainTextFragment();
        Bundle args = new Bundle();
        // This key must match the one read in onCreate; arguments are kept across fragment
        // re-creation.
        args.putString("extra.regulations", regulations);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            regulationsText = getArguments().getString("extra.regulations");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.regulations_plain_text_fragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        TextView textView = (TextView) view.findViewById(R.id.regulations_info_text);
        textView.setText(regulationsText);
    }
}
