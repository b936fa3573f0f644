/*
 * Shows a titled screen whose body is the disclaimer HTML from a help page passed in the intent.
 * start writes the help page and title extras. onCreate reads them back, passes disclaimerHtml
 * through Formatter.fromHtml into the text view and sets the caption.
 */
package com.welrira.ui.activity.menus.stats;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.utils.Formatter;
import com.welrira.view.ScreenTitle;

public class PzuHtmlHelpActivity extends BaseActivity {

	public static final String HELP_PAGE = "help.page.data";
	private PzuUBIHelpPageParcelable helpPage;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		helpPage = intent.getParcelableExtra(HELP_PAGE);
		title = intent.getStringExtra("extra.title");
		setContentView(R.layout.pzu_html_info_layout);

		TextView disclaimer = findViewById(R.id.text_disclaimer_html);
		// helpPage is dereferenced here without a check, so it must be in the intent.
		disclaimer.setText(Formatter.fromHtml(helpPage.disclaimerHtml));

		ScreenTitle screenTitle = findViewById(R.id.info_title);
		screenTitle.setCaption(title);

	}

	/**
	 * Uses the same extra keys that onCreate reads.
	 */
	public static void start(Activity activity, PzuUBIHelpPageParcelable helpPage, String title)
	{
		Intent intent = new Intent(activity, PzuHtmlHelpActivity.class);
		intent.putExtra(HELP_PAGE, helpPage);
		intent.putExtra("extra.title", title);
		activity.startActivity(intent);
	}
}
