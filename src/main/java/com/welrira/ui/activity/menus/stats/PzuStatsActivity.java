/*
 * Loads driving statistics in the background and shows them as three swipeable tabs, with a row of
 * tab labels above the pager. Once the context service is bound, startStatsJob either shows data
 * already held or starts a PzuStatsJob through the job executor while a progress button spins. The
 * job's result becomes a PzuStatsData, which showStats turns into fragments and tab labels.
 * statsData and pageIndex go into the saved instance state, so a recreated activity reopens on the
 * same data and tab without a new request, and currentJob keeps a second job from starting while
 * one runs.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.configuration.PromoVariant;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.PzuStatsJob;
import com.welrira.net.protocol.errors.PzuStatsResponse;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.ImageWithHash;
import com.welrira.net.protocol.objects.LoyaltyCard;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.ConfigService;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.dialogs.MessageDialog;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.view.ProgressButton;
import com.welrira.view.ScreenTitle;

import java.util.ArrayList;
import java.util.List;

public class PzuStatsActivity extends BaseActivity implements MessageDialog.Listener {

	/**
	 * Intent extra giving the tab to open first; saved state overrides it.
	 */
	private static final String EXTRA_PAGE_INDEX = "extra.page_index";

	private static final String STATS_KEY = "state.stats_and_rankings_data";
	private static final String PAGE_INDEX_KEY = "state.page_index";

	private ProgressButton progressButton;
	/**
	 * Holds the cached barcode image and hash; set in onServiceBound and read by startStatsJob and
	 * by each job result.
	 */
	private ConfigService servicesRef;

	private PzuStatsData statsData;

	private PromoVariant promoVariant;
	/**
	 * Current tab, kept in step by pageChangeListener and written to the saved state.
	 */
	private int pageIndex;

	ViewPager viewPager;

	private ScreenTitle screenTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pzu_stats_layout);
		pageIndex = getIntent().getIntExtra(EXTRA_PAGE_INDEX, 0);

		if (savedInstanceState != null) {
			// Restored data lets onCreate show the pages at once, and startStatsJob then starts no
			// request.
			statsData = savedInstanceState.getParcelable(STATS_KEY);
			pageIndex = savedInstanceState.getInt(PAGE_INDEX_KEY);
		}

		// fromKey may give null, and every use of promoVariant checks for that.
		promoVariant = PromoVariant.fromKey(getAppVariant());

		screenTitle = findViewById(R.id.stats_title);
		if(getIntent().hasExtra("extra.title")) {
			screenTitle.setCaption(getIntent().getStringExtra("extra.title"));
		}
		screenTitle.setIconRight(R.drawable.pzu_variant_header_icon);

		progressButton = findViewById(R.id.progress);
		if(promoVariant != null) {
			progressButton.setBackground(promoVariant.otherSettings.buttonBackground);
		}

		viewPager = findViewById(R.id.stats_pager);

		if (statsData != null)
			showStats(statsData);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATS_KEY, statsData);
		outState.putInt(PAGE_INDEX_KEY, pageIndex);
	}

	@Override
	protected void onPause() {
		// Dropping currentJob lets a later startStatsJob call start a new job if no data has
		// arrived yet.
		currentJob = null;
		JobExecutor je = getJobExecutor();
		if (je != null) {
			je.unregister(jobCallback);
		}
		super.onPause();
	}

	@Override
	protected void onServiceBound(boolean wasBound, ContextService service) {
		super.onServiceBound(wasBound, service);
		// The callback is re-attached and servicesRef set before startStatsJob, which reads
		// servicesRef.storage when it starts a job.
		service.jobExecutor.resumeFor(jobCallback, true);
		servicesRef = service.navigationService.settings.driveImage;
		startStatsJob(getJobExecutor());
	}

	/**
	 * Button handler that only triggers a request while no statsData exists; once data is shown
	 * with an adapter set, neither branch of startStatsJob runs.
	 */
	public void onRefresh(View v) {
		startStatsJob(getJobExecutor());
	}

	/**
	 * Non-null while a stats job is in flight; cleared on result, success, failure and pause.
	 */
	private CancelableJob<PzuStatsResponse> currentJob;

	private final JobClient jobCallback = new JobClient() {

		@SuppressWarnings("unchecked")
		@Override
		public <V, T extends CancelableJob<V>> void showProgress(String message, boolean cancellable, T job) { }

		@SuppressWarnings("unchecked")
		@Override
		public <V, T extends CancelableJob<V>> JobListener<V, T> getListener(T job) {
			// Only PZU stats jobs get a listener; the null returned for other jobs means their
			// results are ignored.
			if (job instanceof PzuStatsJob)
				return (JobListener<V, T>) (JobListener) new JobCallback() {

					@Override
					public void onSuccess(CancelableJob job) {
						super.onSuccess(job);
						progressButton.hideProgress();
						currentJob = null;
					}

					@Override
					public void onResult(CancelableJob job, Object result) {

						PzuStatsResponse response = (PzuStatsResponse) result;
						currentJob = null;

						// Store a newly received barcode, otherwise reuse the cached one
						LoyaltyCard pzuCard = response.getCardPage();
						// When the response carries a barcode image, that image and its hash
						// replace the cached pair; otherwise the cached image is copied onto the
						// card so the card page still has one.
						if (pzuCard.barCodeImage != null)
							servicesRef.replace(pzuCard.barCodeImage, pzuCard.barCodeHash);
						else
							pzuCard.barCodeImage = servicesRef.storage.image;

						statsData = new PzuStatsData(getAppVariant(),
								response.getTripsPage(),
								response.getStatsPage(),
								response.getHelpPage(), pzuCard, response.getColorMappings());

						showStats(statsData);

					}

					@Override
					public void onFailure(CancelableJob job, JobException e) {
						super.onFailure(job, e);
						progressButton.hideProgress();
						currentJob = null;
					}
				};
			return null;
		}
	};

	private final List<TextView> viewsVector = new ArrayList<>();

	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < viewsVector.size(); i++)
				viewsVector.get(i).setSelected(i == position);
			pageIndex = position;
		}
	};

	/**
	 * Called from onCreate with restored data or from a job result. It attaches the pager adapter,
	 * builds one label per tab, selects the saved tab and hides the progress button.
	 */
	private void showStats(PzuStatsData statsData) {
		viewPager.addOnPageChangeListener(pageChangeListener);
		ViewPager pager = viewPager;

		FragmentManager fm = getSupportFragmentManager();
		final SparseArray<Bundle> bundles = new SparseArray<>();

		ArrayList<PageEntry> tabs = statsData.getTabs();
		// One argument bundle per tab, keyed by position. Every tab gets the same color mappings
		// and variant, and the help page is added only when present.
		for (int i = 0; i < statsData.getTabs().size(); i++) {
			Bundle args = new Bundle();
			args.putInt("arg.ubi.title", tabs.get(i).index);
			args.putParcelable("arg.ubi.page", tabs.get(i).payload);
			args.putParcelableArrayList("arg.ubi.color.mapping", statsData.colorMappings);
			args.putBoolean("arg.ubi.distance.label", tabs.get(i).highlighted);
			args.putString("arg.variant", statsData.variant);
			if (statsData.helpPage != null)
				args.putParcelable("arg.ubi.help.page", statsData.helpPage);
			bundles.put(i, args);
		}

		pager.setAdapter(new FragmentPagerAdapter(fm) {
			@Override
			public Fragment getItem(int position) {
				// Positions follow the order of PzuStatsData.getTabs: 0 is trips, 1 is statistics,
				// and any later position is the drive card.
				StatsFragment result = null;
				switch (position) {
					case 0:
						result = UbiTripsFragment.newInstance(bundles.get(position));
						break;
					case 1:
						result = PzuUbiStatsFragment.newInstance(bundles.get(position));
						break;
					default:
						result = PzuDriveCardFragment.newInstance(bundles.get(position));
						break;
				}
				return result;
			}

			@Override
			public int getCount() {
				return bundles.size();
			}
		});

		viewsVector.clear();

		LinearLayout container = findViewById(R.id.tabs_container);
		// A weight sum equal to the tab count, with weight 1 per label, splits the row evenly: a
		// third each for three tabs.
		container.setWeightSum(statsData.getTabs().size());
		for (PageEntry page : statsData.getTabs()) {
			PromoVariant promoVariant = this.promoVariant;
			View tabView = null;

			ViewGroup parentContainer = null;
			boolean attachToParent = false;
			tabView = getLayoutInflater().inflate(R.layout.stats_tab_text_view, parentContainer, attachToParent);

			tabView.setBackground(ContextCompat.getDrawable(PzuStatsActivity.this, R.drawable.pzu_stats_tab_selector));

			TextView tabText = tabView.findViewById(R.id.tab_text_view);
			tabText.setText(page.index);
			// promoVariant may be null, as onCreate allows, in which case the default text color is kept.
			if (promoVariant != null)
				tabText.setTextColor(ContextCompat.getColor(PzuStatsActivity.this, promoVariant.otherSettings.primaryColor));

			final int position = viewsVector.size();
			viewsVector.add(tabText);
			tabText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position, false);
				}
			});
			tabText.setSelected(false);

			container.addView(tabText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}

		// A saved index beyond the tab count falls back to 0; with three tabs, 2 stays 2 but 5
		// becomes 0.
		int tabIndex = pageIndex < viewsVector.size() ? pageIndex : 0;
		viewsVector.get(tabIndex).setSelected(true);
		pager.setCurrentItem(tabIndex);

		setTabsVisible(true);

		progressButton.hideProgress();
		progressButton.setVisibility(View.GONE);
	}

	private void startStatsJob(JobExecutor je) {

		// Existing data with no adapter yet is only displayed. A new job starts only when there is
		// no data, an executor exists and no job is running.
		if (statsData != null && viewPager.getAdapter() == null) {
			showStats(statsData);
		}else if (statsData == null && je != null && currentJob == null) {
			setTabsVisible(false);
			progressButton.setVisibility(View.VISIBLE);
			progressButton.showProgress();
			// The job is given the barcode width in pixels and the hash of the cached barcode
			// image.
			int imageSize = getResources().getDimensionPixelSize(R.dimen.pzu_card_barcode_width);
			ImageWithHash storedImage = servicesRef.storage;
			ContentHash barcodeHash = storedImage.hash;
			currentJob = new PzuStatsJob(getAppVariant(), barcodeHash, imageSize);
			je.executeFor(currentJob, jobCallback);
		}

	}

	private void setTabsVisible(final boolean visible) {

		findViewById(R.id.tabs_container).setVisibility(visible ? View.VISIBLE : View.GONE);
		findViewById(R.id.stats_pager).setVisibility(visible ? View.VISIBLE : View.GONE);

	}

	@Override
	public void onDismissed() {}
}
