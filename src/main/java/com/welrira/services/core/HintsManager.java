/*
 * Offers autocomplete hints for address fields by pairing a city dictionary with the user's own
 * places. loadHints builds a Hints object from an optional compressed automaton and from hint
 * points taken from favorites and route history. It then hands that object to a plain adapter and
 * to a tokenized multi-entry adapter on the main thread. attachAdapter wires one of the two
 * adapters into a text view, and refreshAdapters rebuilds the personal points in place. The
 * constructor loads with no dictionary, so hints is set before any other call.
 */
package com.welrira.services.core;

import android.content.Context;
import android.os.Handler;
import android.widget.AutoCompleteTextView;
import android.widget.MultiAutoCompleteTextView;

import com.carrotsearch.naviexpert.cityhints.HintPoint;
import com.carrotsearch.naviexpert.cityhints.Hints;
import com.welrira.model.FavoritesService;
import com.welrira.model.stats.RouteHistoryManager;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.Orange.R;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.utils.hints.BaseHintsAdapter;
import com.welrira.ui.utils.hints.HintTokenizer;
import com.welrira.ui.utils.hints.HintsFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import morfologik.fsa.CFSA2;

public final class HintsManager {
	final BaseHintsAdapter adapter;
	final BaseHintsAdapter multiAdapter;
	/**
	 * Replaced by each loadHints call; refreshAdapters only swaps its hint points.
	 */
	Hints hints;

	private final HintTokenizer tokenizer;
	private final FavoritesService profile;
	private final RouteHistoryManager routeHistory;
	private final Handler handler;
	
	public HintsManager(Context context, FavoritesService profile, RouteHistoryManager routeHistory,
                        HintsFactory factory) {
		this.profile = profile;
		this.routeHistory = routeHistory;
		this.adapter = factory.createAdapter();
		this.tokenizer = new HintTokenizer();
		this.multiAdapter = factory.createFilteredAdapter(tokenizer);
		this.handler = new Handler(context.getMainLooper());
		this.loadHints(null);
	}

	public final void loadHints(byte[] fsa) {
		CFSA2 mainDictionary;
		try {
			// A null or empty array, or one that CFSA2 cannot read, leaves the hints without a
			// main dictionary.
			mainDictionary = fsa == null || fsa.length <= 0 ? null : new CFSA2(new ByteArrayInputStream(fsa));
		} catch (IOException e) {
			// A dictionary that cannot be read counts as none.
			mainDictionary = null;
		}
		hints = new Hints(mainDictionary, 20);
		hints.setHintPoints(buildHintPoints());
		// The posted task reads the hints field when it runs, so after two quick loads both tasks
		// give the adapters the newer object.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				adapter.setHints(hints);
				multiAdapter.setHints(hints);
			}
		});
	}
	
	public final void refreshAdapters() {
		hints.setHintPoints(buildHintPoints());
		adapter.notifyDataSetChanged();
		multiAdapter.notifyDataSetChanged();
	}

	/**
	 * Drops the hint searches still waiting for their delay in both adapters, so no hint list
	 * opens over a screen that has moved on.
	 */
	public final void cancelPendingSearches() {
		adapter.cancelPendingSearch();
		multiAdapter.cancelPendingSearch();
	}

	public final void attachAdapter(AutoCompleteTextView textView) {
		if (textView.getAdapter() == null) {
			// Multi-entry views get the filtered adapter plus the same tokenizer instance it was
			// built with, so both split entries alike; a view that already has an adapter is left
			// untouched.
			if (textView instanceof MultiAutoCompleteTextView) {
				textView.setAdapter(multiAdapter);
				((MultiAutoCompleteTextView)textView).setTokenizer(tokenizer);
			} else {
				textView.setAdapter(adapter);
			}
		}
	}

	private Iterable<HintPoint> buildHintPoints() {
		// Insertion order keeps favorites ahead of history entries, and a history entry equal to a
		// favorite is dropped.
		Set<FavoriteLocation> favoriteLocations = new LinkedHashSet<FavoriteLocation>();
		for (FavoriteLocation loc : this.profile.getAll()) {
			favoriteLocations.add(loc);
		}
		for (FavoriteLocation loc : this.routeHistory.listRoutes(this.profile)) {
			favoriteLocations.add(loc);
		}
		Collection<HintPoint> hintPoints = new ArrayList<HintPoint>(favoriteLocations.size());
		
		for (FavoriteLocation loc : favoriteLocations) {
			// Icon choice: a label means favorite, else message info means received, else last
			// used.
			hintPoints.add(new HintPoint(loc, DrawableKey.forDrawable(
					loc.label != null ? R.drawable.favorite : loc.messageInfo != null ? R.drawable.received : R.drawable.last_used)));
		}
		return hintPoints;
	}
}
