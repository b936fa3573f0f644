/*
 * Fixed list of prompts read from the bag list under "prompts" and written back under that same
 * key, so toBag output can be fed to the public constructor again.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class PromptList extends FixedArrayCollection<Prompt> {

	private PromptList(Prompt[] items) {
		super(items);
	}
	
	
	public PromptList(PropertyBag bag) {
		this(parsePrompts(bag.getBags("prompts")));
	}


	private static Prompt[] parsePrompts(PropertyBag[] bags) {
		final Prompt[] prompts = new Prompt[bags.length];
		
		for(int i = 0; i < prompts.length; i++) {
			prompts[i] = new Prompt(bags[i]);
		}
		
		return prompts;
	}

	@Override
	public final PropertyBag toBag() {
		return writeItems(new PropertyBag(), "prompts");
	}

}
