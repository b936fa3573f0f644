/*
 * Drives a map search panel. Typing runs hint searches through the adapter that the hints manager
 * attaches to the editor, and picking a hint shows that one point. Submitting copies the editor
 * text, and for shortcut tiles a category, into the shared QueryBuilder and starts a FreeSearchJob
 * through the service's job executor. The job listener either shows a no-results toast or hands
 * the points to the host activity, which must implement SearchHost. Views are bound in
 * onCreateView but wired only in onServiceAvailable. Query and job state move between onCreate and
 * onSaveInstanceState through the Bundle.
 */
package com.welrira.ui.activity.search;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.carrotsearch.naviexpert.cityhints.HintPoint;
import com.carrotsearch.naviexpert.cityhints.IHint;
import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.FreeSearchJob;
import com.welrira.search.results.Shortcut;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.HintsManager;
import com.welrira.services.remote.ErrorResponseHandler;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.SoftKeyboardHelper;
import com.welrira.ui.activity.core.VoiceAvailability;
import com.welrira.ui.activity.map.MapSearchResults;
import com.welrira.ui.activity.map.fragments.BaseMapFragment;
import com.welrira.ui.activity.search.fragments.SearchFragmentParams;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.graphics.icons.IconStoreKind;
import com.welrira.ui.utils.PointListItemFactory;
import com.welrira.ui.utils.SearchProgressText;
import com.welrira.ui.utils.hints.BaseHintsAdapter;
import com.welrira.ui.utils.jobdialogs.JobCallbackAdapter;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.utils.Formatter;
import com.welrira.utils.KeyEventUtils;
import com.welrira.utils.freesearch.QueryBuilder;
import com.welrira.utils.freesearch.QueryParams;

import java.util.Collections;
import java.util.List;

public class SearchFragment extends BaseMapFragment implements JobClient {

    /**
     * Kept in a field so that onDestroyView removes the same watcher instance that
     * onServiceAvailable added.
     */
    private TextWatcher textWatcher;
    public static final String EXTRA_DEFAULT_QUERY_PARAMS = "extra.query_params";
    private static final String SAVE_PARAMS = "state.params";
    private static final String SAVE_QUERY_PARAMS = "state.query_params";
    private static final String SAVE_SHORTCUTS_VISIBILITY = "state.shortcuts_visibility";
    public static final String EXTRA_RUN_SEARCH_ON_START = "extra.run_search";

    /**
     * Posted work runs later on the looper of the thread that constructed the fragment; the
     * landscape keyboard hide in the touch listener is deferred through it.
     */
    private final Handler handler = new Handler(Looper.myLooper());

	protected CoreService serviceHost;

	private SearchHost host;
    private VoiceAvailability styleHost;

	public MultiAutoCompleteTextView editor;
	private ImageButton searchButton;
	protected View listLayout;
	protected View clearButton;
    protected View voiceButton;

	protected QueryBuilder freeSearch;
	private SearchShortcutAdapter shortcutsAdapter;
	private View shortcutsLayout;
	protected View showListButton;
    private GridView shortcutsGrid;
	/**
	 * Starting or restored query. It is refreshed from freeSearch only in onSaveInstanceState, so
	 * between saves it can lag behind the form.
	 */
	private QueryParams queryParams;
	/**
	 * Job state that survives recreation: the query to rerun, the autoRefresh flag and any points
	 * already received.
	 */
	private SearchFragmentParams params;
	/**
	 * Holds a View visibility constant, not a boolean; onActivityCreated compares it with
	 * View.VISIBLE.
	 */
	private int shortcutsVisibility;
    private RouteToken route;
    /**
     * Counts landscape taps on the editor; onResume resets it, and so does back when it closes the
     * shortcuts.
     */
    private int clickCount;

    @NonNull
    public static Bundle newArguments(QueryParams defaultQueryParams, boolean runSearchOnStart) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_DEFAULT_QUERY_PARAMS, defaultQueryParams);
        bundle.putBoolean(EXTRA_RUN_SEARCH_ON_START, runSearchOnStart);
        return bundle;
    }

    /**
     * Callbacks the activity must provide; onCreate casts the activity to this type, so any other
     * activity fails with a ClassCastException.
     */
    public interface SearchHost {

		public void showSearchResults(final QueryParams queryParams, final MapSearchResults points, final FavoriteLocation initialSelection);

		public void onShortcutsToggled(boolean visible);

        int getPanelBackground();

        boolean shouldShowGridEdge();

        void onSearchOpened();
    }

	@Override
	public void onCreate(final Bundle savedState) {
		super.onCreate(savedState);

        final FragmentActivity activity = getActivity();
		host = (SearchHost) activity;
        if (activity instanceof VoiceAvailability) {
            styleHost = (VoiceAvailability) activity;
        }

        if (savedState != null) {
			this.queryParams = savedState.getParcelable(SAVE_QUERY_PARAMS);
			this.params = savedState.getParcelable(SAVE_PARAMS);
			this.shortcutsVisibility = savedState.getInt(SAVE_SHORTCUTS_VISIBILITY);
		}
		else {
			this.queryParams = getArguments().getParcelable(EXTRA_DEFAULT_QUERY_PARAMS);
			this.params = new SearchFragmentParams();
		}

        // A non-null routeToken means a trip exists. It switches the editor hint and shortcut title
        // and is passed to every hint search.
        this.route = queryParams.routeToken;
        // freeSearch is the mutable form state; every submit path writes query and location into
        // it before calling toQueryParams.
        this.freeSearch = new QueryBuilder(this.queryParams);
    }

    @Override
    public void onDestroy() {
        // Dropping the hosts means any callback that runs after onDestroy and touches host would
        // throw.
        styleHost = null;
        host = null;
        super.onDestroy();
    }

    @Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {
		final View root = inflater.inflate(R.layout.search_fragment, container, false);
		setupViews(root);
		return root;
	}

	/**
	 * Binds the view fields only when host is set; otherwise they all stay null. The host's panel
	 * background is applied to both the editor bar and the shortcuts panel.
	 */
	protected final void setupViews(final View root) {
        if (host != null) {
            final int panelBackground = host.getPanelBackground();
            root.findViewById(R.id.editor_layout).setBackgroundResource(panelBackground);
            editor = (MultiAutoCompleteTextView) root.findViewById(R.id.editor);
            searchButton = (ImageButton) root.findViewById(R.id.search);
            clearButton = root.findViewById(R.id.clear);
            voiceButton = root.findViewById(R.id.voice);
            showListButton = root.findViewById(R.id.show_list);

            shortcutsLayout = root.findViewById(R.id.shortcuts_layout);
            shortcutsGrid = (GridView) shortcutsLayout.findViewById(R.id.shortcuts);

            final View shortcutsPanel = shortcutsLayout.findViewById(R.id.shortcuts_panel);
            shortcutsPanel.setBackgroundResource(panelBackground);

            final View gridEdge = shortcutsLayout.findViewById(R.id.grid_edge);
            gridEdge.setVisibility(host.shouldShowGridEdge() ? View.VISIBLE : View.GONE);

            listLayout = root.findViewById(R.id.list_layout);

            shortcutsAdapter = new SearchShortcutAdapter(getActivity());
            shortcutsGrid.setAdapter(shortcutsAdapter);

            // Voice is offered only when the activity implements VoiceAvailability and also
            // reports voice as available.
            final boolean enableVoiceSearch = styleHost != null && styleHost.isVoiceAvailable();
            voiceButton.setVisibility(enableVoiceSearch ? View.VISIBLE : View.GONE);
            clearButton.setVisibility(View.GONE);

            // Called from onCreateView, this is a no-op, because hideKeyboard acts only while the
            // fragment is resumed.
            hideKeyboard();

            this.initViews(root);
        }
	}

	/**
	 * Fills the editor from the form state, not from the raw arguments. A threshold of 1 makes
	 * hints drop down after the first character typed.
	 */
	private void initViews(final View root) {
		final QueryParams params = freeSearch.toQueryParams();
		editor.setText(params.query);
        editor.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editor.setHint(R.string.android_search_target);
		editor.setThreshold(1);
		updateClearButton(editor.getText());

        final boolean routeAvailable = params.routeToken != null;
        final TextView textView = (TextView) root.findViewById(R.id.shortcuts_title);
        textView.setText(routeAvailable ? R.string.poi_cats : R.string.android_shortcuts_title);
        // With a trip, the trip hint replaces the generic one set just above, and the shortcuts
        // are titled as POI categories.
        if (routeAvailable) {
            editor.setHint(R.string.search_along_trip);
        }
	}

    /**
     * Opens the shortcut grid only when it has tiles; otherwise it hides the grid.
     */
    public void onEditorTouched() {
        host.onSearchOpened();

        final boolean show = !this.shortcutsAdapter.isEmpty();
        setShortcutsVisible(show);
    }

    /**
     * Setting empty text fires the text watcher once it is attached, which runs a hint search for
     * "" and swaps the clear button for the voice button.
     */
    @SuppressWarnings("UnusedParameters")
    public void resetQuery(CoreService serviceHost) {
        host.onSearchOpened();
        editor.setText("");
    }

    /**
     * Does nothing unless the fragment is resumed, so calls made during view setup or while paused
     * leave the keyboard as it is.
     */
    protected final void hideKeyboard() {
		if (isResumed()) {
			final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
		}
	}

	/**
	 * Wraps one location as search results and sends it on with the current form query, bypassing
	 * the search job.
	 */
	private void showPointOnMap(FavoriteLocation currentSelectedObject) {
        PointListItemFactory factory = new PointListItemFactory(getActivity());
        showResults(
                serviceHost,
                freeSearch.toQueryParams(),
                new MapSearchResults(PointListItemFactory.fromPoints(Collections.singleton(currentSelectedObject))),
                null);
	}

	@Override
	public void onActivityCreated(final Bundle savedState) {
		super.onActivityCreated(savedState);

		// Whenever the tiles go empty, for example when reloadShortcuts finds no shortcuts, the
		// grid is hidden so an empty panel never shows.
		shortcutsAdapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public final void onChanged() {
				super.onChanged();
				if (shortcutsAdapter.isEmpty()) {
					setShortcutsVisible(false);
				}
			}
		});

        final boolean routeAvailable = hasTrip();
		// Restored visibility wins after recreation. On a fresh start the grid opens only when a
		// trip exists; for example, no saved state and a non-null route gives visible = true.
		final boolean visible = savedState != null ? this.shortcutsVisibility == View.VISIBLE : routeAvailable;
		setShortcutsVisible(visible);

        final ContextService contextService = ((BaseActivity) getActivity()).getContextService();
		// When the activity already holds a service, the listeners are wired immediately.
		if (contextService != null) {
			onServiceAvailable(contextService);
		}
	}

    public boolean hasTrip() {
        return this.route != null;
    }

    /**
     * The clear and voice buttons are mutually exclusive: with text only clear shows, and with
     * empty text only voice shows, provided voice is available.
     */
    private void updateClearButton(final CharSequence s) {
		final boolean hasText = s.length() > 0;
		clearButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
        final boolean voiceAvailable = styleHost != null && styleHost.isVoiceAvailable();
        voiceButton.setVisibility(hasText || !voiceAvailable ? View.GONE : View.VISIBLE);
    }

	@Override
	public void onServiceAvailable(final CoreService serviceHost) {
		super.onServiceAvailable(serviceHost);

		this.serviceHost = serviceHost;

		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public final void onClick(final View v) {
			    onExpanded();
			}
		});

        final HintsManager hintsManager = serviceHost.navigationService.tracker;
		final MultiAutoCompleteTextView query = this.editor;
		hintsManager.refreshAdapters();

		hintsManager.attachAdapter(query);

		query.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public final boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
                // Both the IME search action and a hardware Enter submit. Clearing location makes
                // this a free-text search rather than a category search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (KeyEventUtils.isEnterPressed(event))) {
                    QueryBuilder formState = SearchFragment.this.freeSearch;
                    formState.query = view.getText().toString();
                    formState.location = null;

                    onExpanded();
                    return true;
                }
				return false;
			}
		});
		query.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        final BaseHintsAdapter adapter = (BaseHintsAdapter) editor.getAdapter();
                        final IHint hint = adapter.getHint(position);
                        // Stops any hint search still running, so its results do not replace the
                        // list after the user has chosen.
                        adapter.cancelPendingSearch();

                        if (hint != null) {
                            final HintPoint hintPoint = hint.getHintPoint();
                            if (hintPoint != null) {
                                showPointOnMap(hintPoint.getLocation());
                                hideKeyboard();
                            }
                        }
					}
				});
		query.setOnTouchListener(new OnTouchListener() {

			@Override
			public final boolean onTouch(final View view, final MotionEvent event) {
			    // This is a bit test, so it matches every action code with the ACTION_UP bit set,
			    // not only ACTION_UP itself.
			    if ((event.getAction() & MotionEvent.ACTION_UP) != 0) {
			        onEditorTouched();
			    }

                // In landscape, the first tap hides the keyboard after the tap is handled, which
                // leaves the cursor placed. For example, clickCount goes 0 to 1 and the keyboard
                // is hidden; on the next tap it goes 1 to 2 and the keyboard stays. Returning
                // false lets the editor process the touch normally.
                boolean hideKeyboard = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        && event.getAction() == MotionEvent.ACTION_UP;
                if (hideKeyboard) {
                    clickCount++;
                    if (clickCount < 2) { // enable cursor, hide keyboard
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                new SoftKeyboardHelper(getActivity()).hideKeyboard(editor);
                            }
                        });
                    }
                }

                return false;
			}
		});
		textWatcher = new TextWatcher() {

			@Override
			public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}

			@Override
			public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

			@Override
			public final void afterTextChanged(final Editable s) {
				// Runs on every change, including setText from onMessage, reset and resetQuery,
				// and always passes the current trip token.
				final BaseHintsAdapter adapter = (BaseHintsAdapter) editor.getAdapter();
				adapter.search(s.toString(), route, serviceHost, serviceHost.jobExecutor);
				updateClearButton(s);
			}
		};
		this.editor.addTextChangedListener(textWatcher);

        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                host.onSearchOpened();
                styleHost.requestVoiceSearch();
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public final void onClick(final View v) {
				resetQuery(serviceHost);
			}
		});

        shortcutsGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // A tile keeps the typed text as the query, adds the tile's shortcut as the
                // category and searches at once.
                QueryBuilder formState = SearchFragment.this.freeSearch;
                formState.query = SearchFragment.this.editor.getText().toString();
                formState.location = shortcutsAdapter.getItem(position).place;
                runSearchFromState();
            }
		});

		reloadShortcuts(serviceHost);

        // resume search job if available
        final boolean live = !this.params.autoRefresh;
        if (!serviceHost.jobExecutor.resumeFor(this, live) && params.points == null) {
            final QueryParams queryParams = this.params.queryParams;
            final boolean runSearchOnStart = getArguments().getBoolean(EXTRA_RUN_SEARCH_ON_START, false);

            if (runSearchOnStart || queryParams != null) {
                startSearchJob(queryParams == null ? this.freeSearch.toQueryParams() : queryParams);
            }
        }
    }

    /**
     * Change notifications are off during clear and add so the grid redraws once. That single
     * notify also fires the empty-check observer. An icon is built only when both the icon id and
     * the store kind resolve; otherwise it is null.
     */
    private void reloadShortcuts(final CoreService service) {
		shortcutsAdapter.setNotifyOnChange(false);
		shortcutsAdapter.clear();
        if (service != null) {
            final DrawableFactory drawableFactory = service.drawableFactory;
            for (Shortcut shortcut : service.navigationService.settings.remoteData.storage.getSearchSort()) {
                final Integer iconId = shortcut.iconId;
                final IconStoreKind iconStoreKind = IconStoreKind.fromFileName(shortcut.iconStore);
                final Drawable icon;
                if (iconId != null && iconStoreKind != null) {
                    DrawableKey drawableKey = DrawableKey.forLayered(iconId, iconStoreKind);
                    icon = drawableFactory.createDrawable(drawableKey);
                }
                else {
                    icon = null;
                }

                shortcutsAdapter.add(new SearchShortcutAdapter.ShortcutItem(shortcut, icon));
            }
        }
		shortcutsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDetach() {
		super.onDetach();
        if (editor != null) {
            editor.setAdapter(null);
            editor.setTokenizer(null);
            editor = null;
        }
	}

    /**
     * The text is trimmed before it is checked. Blank input shows the search-target prompt as a
     * toast and starts no job. The host is notified only while the fragment is resumed.
     */
    private void onExpanded() {
        if (isResumed()) {
            host.onSearchOpened();
        }
        if (!isDetached()) {
            final String query = editor.getText().toString().trim();
            freeSearch.query = query;
            freeSearch.location = null;
            if (query.length() > 0) {
                runSearchFromState();
            }
            else {
                Toast.makeText(getActivity(), R.string.android_search_target, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Saving the query into params lets onServiceAvailable rerun it after recreation if no job
     * resumes.
     */
    public void runSearchFromState() {
        final QueryParams params = this.freeSearch.toQueryParams();
        this.params.queryParams = params;
        startSearchJob(params);
    }

    /**
     * Setting autoRefresh makes a later resumeFor pass live = false. The progress text is derived
     * from the query being run.
     */
    private void startSearchJob(QueryParams queryParams) {
        this.params.autoRefresh = true;
        BaseActivity activity = (BaseActivity) getActivity();
        final JobExecutor jobExecutor = serviceHost.jobExecutor;
        CharSequence progressText = SearchProgressText.buildProgressText(getResources(), queryParams);
        jobExecutor.executeForDialog(new FreeSearchJob(serviceHost, queryParams), this, activity, progressText.toString());
    }

    @Override
	public final void onMessage(final String m) {
		final String formatted = m.toLowerCase();
		editor.setText(formatted);
		freeSearch.query = formatted;
		freeSearch.location = null;
		onExpanded();
	}

	@Override
	public final void onObjectReceived(final FavoriteLocation location) {
		showPointOnMap(location);
	}

    @Override
	public final void reset() {
		editor.setText("");
	}

	/**
	 * The list and the shortcut grid never show together: showing the list hides the shortcuts.
	 */
	protected final void setListVisible(final boolean visible) {
		listLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			setShortcutsVisible(false);
		}
	}

	/**
	 * The host hears about the change only while the fragment is resumed; onResume resends the
	 * current state to cover changes made earlier.
	 */
	public void setShortcutsVisible(final boolean visible) {
		shortcutsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (isResumed()) {
			host.onShortcutsToggled(visible);
		}
	}

    /**
     * Returns whether the shortcuts were showing before this call hid them.
     */
    public boolean dismissShortcuts() {
        boolean visible = shortcutsLayout.getVisibility() == View.VISIBLE;
        setShortcutsVisible(false);
        hideKeyboard();
        return visible;
    }

    @Override
    public boolean isBackHandled() {
        // Anything other than GONE counts as shown. Resetting clickCount means the next landscape
        // tap hides the keyboard again.
        final boolean shortcutsVisible = this.shortcutsLayout.getVisibility() != View.GONE;
        if (shortcutsVisible) {
            clickCount = 0; // enables keyboard usage
            setShortcutsVisible(false);
            return true;
        }
        return super.isBackHandled();
    }

    @Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without a view, the values loaded in onCreate are saved unchanged.
		if (this.shortcutsLayout != null) {
			this.queryParams = this.freeSearch.toQueryParams();
			this.shortcutsVisibility = this.shortcutsLayout.getVisibility();
		}
		outState.putParcelable(SAVE_PARAMS, this.params);
		outState.putParcelable(SAVE_QUERY_PARAMS, this.queryParams);
		outState.putInt(SAVE_SHORTCUTS_VISIBILITY, this.shortcutsVisibility);
	}

	@Override
	public void onPause() {
		// Detaches from the executor while paused; onServiceAvailable reattaches through
		// resumeFor.
		if (serviceHost != null) {
            final JobExecutor jobExecutor = serviceHost.jobExecutor;
			if (jobExecutor != null) {
				jobExecutor.unregister(this);
			}
		}
		super.onPause();
	}

    @Override
    public void onDestroyView() {
        editor.removeTextChangedListener(textWatcher);
        super.onDestroyView();
    }

    @Override
	public final <V, T extends CancelableJob<V>> void showProgress(final String message, final boolean cancelable, final T job) {}

	@Override
	@SuppressWarnings("unchecked")
    public final <V, T extends CancelableJob<V>> JobListener<V, T> getListener(final T job) {
		// Only FreeSearchJob gets a listener; any other job gets null. Every outcome resets
		// params, so a finished query is not rerun on recreation.
		if (job instanceof FreeSearchJob) {
            return (JobListener<V, T>) new JobCallbackAdapter() {

				@Override
                public final void onSuccess(final CancelableJob job) {
					super.onSuccess((FreeSearchJob) job);
					params.reset();
				}

                @Override
                public final void onFailure(final CancelableJob job, final JobException exception) {
					ErrorResponseHandler.showError(exception, getActivity(), false);
					params.reset();
				}

				@Override
                public final void onResult(final CancelableJob j, final Object o) {
					final FreeSearchJob job = (FreeSearchJob) j;
					final List points = (List) o;
					// Storing the points after the reset marks the search as answered;
					// onServiceAvailable skips restarting while points are non-null.
					params.reset();
					params.points = points;

					serviceHost.navigationService.tracker.cancelPendingSearches();

					if (points.isEmpty()) {
                        final Resources resources = getResources();
                        final QueryParams actualQuery = job.queryParams;
                        final String message;
                        // Example: query "pizza" in a category labelled "Food" gives the
                        // empty-results text, then 'pizza', the category suffix, then Food and a
                        // period. A blank query gives the no-matching-POI text instead.
                        if (actualQuery == null || !Formatter.isNotBlank(actualQuery.query)) {
                            message = resources.getString(R.string.user_point_es_no_matching_poi);
                        } else {
                            final String actualQueryString = actualQuery.query;
                            final StringBuilder messageBuilder = new StringBuilder(resources.getString(R.string.empty_search_results));
                            messageBuilder.append(' ').append('\'').append(actualQueryString).append('\'');

                            final Shortcut category = actualQuery.location;
                            if (category != null) {
                                final String categoryValue = category.label;
                                if (Formatter.isNotBlank(categoryValue)) {
                                    messageBuilder.append(' ').append(resources.getString(R.string.search_progress_information_with_query_category_suffix)).append(' ').append(categoryValue);
                                }
                            }
                            messageBuilder.append('.');

                            message = messageBuilder.toString();
                        }
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					}
					else {
						// Passes the current form state rather than the job's own query params.
						showResults(serviceHost, freeSearch.toQueryParams(), new MapSearchResults(points), null);
					}
				}
			};
		}
		return null;
	}

    /**
     * The keyboard and the shortcuts are hidden in every case, but results are handed to the host
     * only while the fragment is resumed.
     */
    public void showResults(final CoreService service, final QueryParams queryParams, final MapSearchResults points, final FavoriteLocation initialSelection) {
		hideKeyboard();
		setShortcutsVisible(false);
		if (isResumed()) {
			host.showSearchResults(queryParams, points, initialSelection);
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the host with the grid's real visibility, since toggles made while not resumed
        // were not reported.
        clickCount = 0;
        host.onShortcutsToggled(shortcutsLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * Unlike hasTrip, this reads queryParams, which onSaveInstanceState replaces from the form,
     * while route is fixed in onCreate.
     */
    public final boolean hasRoute() {
        return this.queryParams.routeToken != null;
    }
}
