/*
 * Lists the thanks a user has received. Each data chunk in the "extra.received.thanks" argument is
 * decoded into a UserFeedback, and an ArrayAdapter shows its date, nickname and reason per row.
 * When the argument is missing, a null adapter is set, so the list shows no rows. Item clicks do
 * nothing.
 */
package com.welrira.ui.activity.menus.stats;

import android.support.annotation.Nullable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.UserFeedback;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;
import com.welrira.ui.activity.menus.fragments.StyledListFragment;

public class ThanksListFragment extends StyledListFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DataChunkParcelable[] thanksArray = (DataChunkParcelable[]) getArguments().getParcelableArray("extra.received.thanks");

        ArrayAdapter<UserFeedback> arrayAdapter = null;

        if (thanksArray != null) {
            UserFeedback[] userFeedbacks = new UserFeedback[thanksArray.length];
            // Every chunk is decoded once up front, so row binding only reads already-built
            // objects.
            for (int i = 0; i < thanksArray.length; i++)
                userFeedbacks[i] = new UserFeedback(thanksArray[i].chunk);

            arrayAdapter = new ArrayAdapter<UserFeedback>(getActivity(), R.layout.received_thanks_layout, userFeedbacks)
            {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A recycled row is reused as is; that is correct only because all three text
                    // fields are overwritten below.
                    if (convertView == null) {
                        convertView = View.inflate(getActivity(), R.layout.received_thanks_layout, null);
                    }

                    // The date is formatted according to the device's 24-hour setting.
                    UserFeedback thanks = getItem(position);

                    ((TextView) convertView.findViewById(R.id.date_box)).setText(
                            Formatter.formatDateOrTime(thanks.date, DateFormat.is24HourFormat(getActivity())));
                    ((TextView) convertView.findViewById(R.id.name_box)).setText(thanks.nickname);
                    ((TextView) convertView.findViewById(R.id.reason_box)).setText(thanks.reason);

                    return convertView;
                }

            };

        }

        setListAdapter(arrayAdapter);
    }

    /**
     * Empty override, so tapping a row has no effect.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    }
}
