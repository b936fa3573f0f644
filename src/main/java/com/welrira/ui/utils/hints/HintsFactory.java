/*
 * Creates hint adapters, either a plain one or one driven by a tokenizer.
 */
package com.welrira.ui.utils.hints;

public interface HintsFactory {
	BaseHintsAdapter createAdapter();
	BaseHintsAdapter createFilteredAdapter(HintTokenizer tokenizer);
}
