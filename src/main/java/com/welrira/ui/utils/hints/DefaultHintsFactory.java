/*
 * Builds the two hint adapters from one shared context, hint provider and drawable factory,
 * returning a new adapter on each call.
 */
package com.welrira.ui.utils.hints;

import android.content.Context;

import com.welrira.services.core.CityHintProvider;
import com.welrira.ui.DrawableFactory;

public final class DefaultHintsFactory implements HintsFactory {
	private final Context context;
	private final CityHintProvider settings;
	private final DrawableFactory uiResources;

	public DefaultHintsFactory(Context context, CityHintProvider settings, DrawableFactory uiResources) {
		this.context = context;
		this.settings = settings;
		this.uiResources = uiResources;
	}

	@Override
	public final BaseHintsAdapter createAdapter() {
		return new HintsAdapter(context, settings, uiResources);
	}

	@Override
	public final BaseHintsAdapter createFilteredAdapter(HintTokenizer tokenizer) {
		return new SearchHintsAdapter(context, settings, uiResources, tokenizer);
	}
}
