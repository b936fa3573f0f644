/*
 * Shows a help screen for driving statistics: a three-row color legend with percent ranges, two
 * driving descriptions, policy and partner links, and tappable phone and mail contacts. Callers
 * launch it through start or startCompact. Each puts the help page, the legend list, the title and
 * a mode flag into the intent. onCreate reads them back and fills the layout, hiding the contact
 * rows when the mode is 1. The link handlers read their URLs from the stored help page, while the
 * contact handlers use the tapped TextView's own text as the phone number or mail address.
 */
package com.welrira.ui.activity.menus.stats;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.view.ScreenTitle;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class PzuHelpActivity extends BaseActivity {

	/**
	 * Intent extra key for the help page; PzuHtmlHelpActivity uses the same key string.
	 */
	public static final String HELP_PAGE = "help.page.data";
	private static final String LEGEND_COLORS = "legend.colors";

	private PzuUBIHelpPageParcelable helpPage;
	private ArrayList<ColorMappingParcelable> legendColors;

	private String title;

	/**
	 * 0 shows the full layout and 1 the compact one; set from the intent in onCreate.
	 */
	private int mode = 0;
	private static final String MODE = "mode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		helpPage = intent.getParcelableExtra(HELP_PAGE);
		legendColors = intent.getParcelableArrayListExtra(LEGEND_COLORS);
		title = intent.getStringExtra("extra.title");
		mode = intent.getIntExtra(MODE,0);
		setContentView(R.layout.pzu_info_layout);

		ScreenTitle screenTitle = findViewById(R.id.info_title);
		screenTitle.setCaption(title);

		// Compact mode: hide the contact section and the legend header
		if (mode == 1) {
			findViewById(R.id.text_any_questions).setVisibility(View.GONE);
			findViewById(R.id.icon_receiver_1).setVisibility(View.GONE);
			findViewById(R.id.text_welrira_phone_number).setVisibility(View.GONE);
			findViewById(R.id.icon_envelope).setVisibility(View.GONE);
			findViewById(R.id.text_welrira_mail_address).setVisibility(View.GONE);
			findViewById(R.id.text_other_questions).setVisibility(View.GONE);
			findViewById(R.id.icon_receiver_2).setVisibility(View.GONE);
			findViewById(R.id.text_pzu_phone_number).setVisibility(View.GONE);
			findViewById(R.id.horizontal_line_2).setVisibility(View.GONE);
			findViewById(R.id.constrainLayout2).setVisibility(View.GONE);
			findViewById(R.id.text_legend).setVisibility(View.GONE);
		}

		List<View> icons = new ArrayList<View>();
		icons.add(findViewById(R.id.icon_red_circle));
		icons.add(findViewById(R.id.icon_yellow_circle));
		icons.add(findViewById(R.id.icon_green_circle));
		List<View> labels = new ArrayList<>();
		labels.add(findViewById(R.id.text_red_label));
		labels.add(findViewById(R.id.text_yellow_label));
		labels.add(findViewById(R.id.text_green_label));
		List<View> ranges = new ArrayList<>();
		ranges.add(findViewById(R.id.text_red_range));
		ranges.add(findViewById(R.id.text_yellow_range));
		ranges.add(findViewById(R.id.text_green_range));

		// Fills the three legend rows in order, with entry i styling row i, so legendColors must
		// hold at least three entries. Each entry's index is applied as a multiply tint on its
		// circle icon.
		for (int i=0; i<icons.size(); i++) {
			ColorMappingParcelable c = legendColors.get(i);
			((ImageView)icons.get(i)).setVisibility(View.VISIBLE);
			((ImageView)icons.get(i)).setColorFilter(c.index, PorterDuff.Mode.MULTIPLY);

			((TextView)labels.get(i)).setVisibility(View.VISIBLE);
			((TextView)labels.get(i)).setText(c.label);

			((TextView)ranges.get(i)).setVisibility(View.VISIBLE);
			float from = legendColors.get(i).weight;
			// A row ends one hundredth below the next entry's weight, and the last row ends at 1.
			// With weights 0, 0.5 and 0.8 the rows read 0-49%, 50-79% and 80-100%.
			float to = ((legendColors.size() > i+1) ? (legendColors.get(i+1).weight-0.01f) : 1f);
			((TextView)ranges.get(i)).setText(MessageFormat.format("{0}-{1}%",
					Math.round(100f*from), Math.round(100f*to)));
		}

		TextView lawfulDrive = findViewById(R.id.text_lawful_driving_description);
		TextView smoothDrive = findViewById(R.id.text_smooth_driving_description);

		// helpPage is dereferenced without a check, so it must be present in the intent.
		lawfulDrive.setText(helpPage.lawfulDrivingDescription);
		smoothDrive.setText(helpPage.smoothDrivingDescription);

	}

	public void onButtonPolicyClicked(View view) {
		openUrl(helpPage.policyUrl);
	}

	public void onButtonPzuPageClicked(View view) {
		openUrl(helpPage.pzuPageUrl);
	}

	/**
	 * Both phone handlers share dialNumber; which number is dialled depends only on the view
	 * tapped.
	 */
	public void onWelriRaPhoneNumberClicked(View view) {
		dialNumber(view);
	}

	public void onPzuPhoneNumberClicked(View view) {
		dialNumber(view);
	}

	/**
	 * Builds a mailto: URI from the tapped view's text and shows a short toast when no app can
	 * handle it.
	 */
	public void onWelriRaMailAddressClicked(View view) {
		String mailAddress = ((TextView)view).getText().toString();
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setType("message/rfc822");
		intent.setData(Uri.parse("mailto:" + mailAddress));
		try {
			startActivity(intent);
		}
		catch (ActivityNotFoundException exception) {
			Toast.makeText(this, R.string.pzu_no_mail_client_app, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A missing dialer app is caught here and the tap does nothing.
	 */
	private void dialNumber(View view)
	{
		// The tapped view's own text is the number; ACTION_DIAL opens the dialer with it filled in
		// and places no call.
		String phoneNumber = ((TextView)view).getText().toString();
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
		try {
			startActivity(intent);
		}
		catch (ActivityNotFoundException exception) {
			// No app can dial on this device.
		}
	}

	/**
	 * Parses the help page URL and hands it to any app that handles ACTION_VIEW.
	 */
	private void openUrl(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		startActivity(intent);
	}

	public static void start(Activity activity, PzuUBIHelpPageParcelable helpPage, ArrayList<ColorMappingParcelable> legendColors, String title) {
		Intent intent = new Intent(activity, PzuHelpActivity.class);
		intent.putExtra(HELP_PAGE, helpPage);
		intent.putExtra(LEGEND_COLORS, legendColors);
		intent.putExtra("extra.title", title);
		intent.putExtra(MODE,0);
		activity.startActivity(intent);
	}

	/**
	 * Differs from start only in writing mode 1.
	 */
	public static void startCompact(Activity activity, PzuUBIHelpPageParcelable helpPage, ArrayList<ColorMappingParcelable> legendColors, String title) {
		Intent intent = new Intent(activity, PzuHelpActivity.class);
		intent.putExtra(HELP_PAGE, helpPage);
		intent.putExtra(LEGEND_COLORS, legendColors);
		intent.putExtra("extra.title", title);
		intent.putExtra(MODE,1);
		activity.startActivity(intent);
	}
}
