/*
 * Fragment that shows one regulations string in a single TextView. newInstance stores the text
 * under the arguments key, onCreate reads it back, and onViewCreated puts it into the inflated
 * plain-text layout.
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

public final class RegulationsInfoFragment extends Fragment {
    private String regulationsText;

    public static RegulationsInfoFragment newInstance(String regulations) {
        RegulationsInfoFragment fragment = new RegulationsInfoFragment();
        Bundle args = new Bundle();
        // Arguments survive fragment re-creation, so the text comes back without a separate
        // saved-state entry.
        args.putString("extra.regulations", regulations);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments regulationsText stays null, and the TextView is then given null, which
        // it shows as empty text.
        if (getArguments() != null) {
            regulationsText = getArguments().getString("extra.regulations");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.regulations_plain_text_fragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        TextView textView = (TextView) view.findViewById(R.id.regulations_info_text);
        textView.setText(regulationsText);
    }
}
