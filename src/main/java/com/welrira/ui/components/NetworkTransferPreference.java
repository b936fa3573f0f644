/*
 * Shows network transfer statistics as a table. A header row is followed by current, average and
 * all-time rows, each with sent, received and total columns. A TransferDataReceiver subclass calls
 * notifyHierarchyChanged when data arrives, which leads to a rebind. onBindView rebuilds the table
 * from the latest TransferStats, using zeros until any have arrived. The receiver is unregistered
 * when the preference is prepared for removal.
 */
package com.welrira.ui.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.TransferStats;
import com.welrira.utils.Formatter;

public class NetworkTransferPreference extends Preference {
	private TransferDataReceiver stats;
		
	public NetworkTransferPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initStats(context);
	}

	public NetworkTransferPreference(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initStats(context);
	}

	private void initStats(final Context context) {
		this.stats = new TransferDataReceiver(context) {
			@Override
			protected final void onDataReceived() {
				notifyHierarchyChanged();
			}
		};
	}
	
	@Override
	protected View onCreateView(final ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(R.layout.preference_container, null);
	}
	
	@Override
	public void onBindView(final View view) {
		super.onBindView(view);

		// The local variable shadows the field and holds the receiver's latest snapshot.
		TransferStats stats = this.stats.transferData;
		if (stats == null)
			stats = new TransferStats(0, 0, 0);
		
		final long transferOut, transferIn;
		final long sessionOut, sessionIn;
		final long totalOut, totalIn;

		sessionOut = stats.getSessionOutput();
		sessionIn = stats.getSessionInput();

		Long averageOut = stats.getAverageOutput();
		Long averageIn = stats.getAverageInput();

		// When the stats carry no average, the session value is used instead. For example, 2048
		// bytes sent with no average makes the average row match the current row.
		if(averageOut != null)
			transferOut = averageOut;
		else
			transferOut = sessionOut;

		if(averageIn != null)
			transferIn = averageIn;
		else
			transferIn = sessionIn;

		totalOut = stats.getTotalOutput();
		totalIn = stats.getTotalInput();

		final Resources res = getContext().getResources();
		
		final LinearLayout layout = (LinearLayout) view.findViewById(R.id.preferenceContainer);
		// The table is rebuilt on every bind, so old rows are cleared first.
		layout.removeAllViews();
		
		// The header is sent, received, total, and the rows below follow the same order.
		addRow(layout, true, "", res.getString(R.string.settings_menu_transfer_sent), res.getString(R.string.settings_menu_transfer_recv), res.getString(R.string.settings_menu_transfer_total));
		// The total column is received plus sent for the same row.
		addPlainRow(layout, res.getString(R.string.settings_menu_transfer_curr), formatBytes(sessionOut), formatBytes(sessionIn), formatBytes(sessionIn + sessionOut));
		addPlainRow(layout, res.getString(R.string.settings_menu_transfer_avg), formatBytes(transferOut), formatBytes(transferIn), formatBytes(transferIn + transferOut));
		addPlainRow(layout, res.getString(R.string.settings_menu_transfer_all), formatBytes(totalOut), formatBytes(totalIn), formatBytes(totalOut + totalIn));
	}
	
	@Override
	protected void onPrepareForRemoval() {
		super.onPrepareForRemoval();
		final TransferDataReceiver stats = this.stats;
		stats.broadcastManager.unregisterReceiver(stats);
	}
		
	private String formatBytes(final long bytes) {
		// The separator comes from the resources so byte sizes use the localized decimal mark. It
		// is read again on each call.
		final String decimalSeparator = getContext().getResources().getString(R.string.decimal_separator);
		return Formatter.appendByteSize(new StringBuilder(), bytes, decimalSeparator).toString();
	}
	
	private void addPlainRow(final LinearLayout container, final String title, final String sent, final String recv, final String total) {
		addRow(container, false, title, sent, recv, total);
	}
	
	/**
	 * s0 is the row title and s1 to s3 fill the left, centre and right columns. bold applies the
	 * bold typeface to all four.
	 */
	private void addRow(final LinearLayout container, final boolean bold, final String s0, final String s1, final String s2, final String s3) {
		LinearLayout row = (LinearLayout) View.inflate(getContext(), R.layout.property_tools_row, null);
		TextView textView = ((TextView) row.findViewById(R.id.title));
		textView.setText(s0);
		TextView textView2 = ((TextView) row.findViewById(R.id.left));
		textView2.setText(s1);
		TextView textView3 = ((TextView) row.findViewById(R.id.center));
		textView3.setText(s2);
		TextView textView4 = ((TextView) row.findViewById(R.id.right));
		textView4.setText(s3);

		if (bold) {
			textView.setTypeface(Typeface.DEFAULT_BOLD);
			textView2.setTypeface(Typeface.DEFAULT_BOLD);
			textView3.setTypeface(Typeface.DEFAULT_BOLD);
			textView4.setTypeface(Typeface.DEFAULT_BOLD);
		}

		container.addView(row);
	}
}
