/*
 * Loads acknowledgements.json from the app assets, parses its "acknowledgements" array into name
 * and content pairs, and shows them in a ListView through an ArrayAdapter subclass. Each row shows
 * the name as plain text and passes the content to DialogViews.setLinkifiedText. If reading or
 * parsing throws, the stack trace is printed and no adapter is set, so the list stays empty.
 */
package com.welrira.ui.activity.misc;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.dialogs.DialogViews;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcknowledgementsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acknowledgements_layout);
        final ListView acknowledgementsList = (ListView) findViewById(R.id.acknowledgements_list);
        List<Acknowledgement> acknowledgements = new ArrayList<>();

        try {
            final InputStream inputStream = getAssets().open("acknowledgements.json");
            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            final StringBuilder stringBuilder = new StringBuilder();
            String strLine;
            while ((strLine = reader.readLine()) != null) {
                // readLine drops line terminators, so each line gets a "\n" back before the text
                // is parsed.
                stringBuilder.append(strLine).append("\n");
            }

            final String json = stringBuilder.toString();

            final JSONObject jObject = new JSONObject(json);
            final JSONArray arrayOfAcknowledgements = jObject.getJSONArray("acknowledgements");

            // getString throws JSONException when an entry lacks "name" or "content"; that exits
            // the loop before setAdapter, so one bad entry leaves the whole list empty.
            for (int i = 0; i < arrayOfAcknowledgements.length(); i++) {
                final JSONObject acknowledgement = arrayOfAcknowledgements.getJSONObject(i);
                final String name = acknowledgement.getString("name");
                final String content = acknowledgement.getString("content");
                acknowledgements.add(new Acknowledgement(name, content));
            }

            acknowledgementsList.setAdapter(new AcknowledgementsAdapter(this, acknowledgements));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Binds one Acknowledgement per row using the acknowledgement_item layout.
     */
    private final class AcknowledgementsAdapter extends ArrayAdapter<Acknowledgement> {
        AcknowledgementsAdapter(@NonNull Context context, @NonNull List<Acknowledgement> objects) {
            super(context, R.layout.acknowledgement_item, objects);
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            Acknowledgement acknowledgement = getItem(position);
            // Reuses a recycled row when one is passed in; otherwise inflates a new one with no
            // parent.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.acknowledgement_item, null);
            }
            ((TextView) convertView.findViewById(R.id.name)).setText(acknowledgement.name);
            DialogViews.setLinkifiedText((TextView) convertView.findViewById(R.id.content), acknowledgement.content);
            return convertView;
        }
    }

    /**
     * Plain holder whose fields the adapter reads directly.
     */
    private final class Acknowledgement {
        String name;
        String content;

        Acknowledgement(String name, String content) {
            this.name = name;
            this.content = content;
        }
    }

}
