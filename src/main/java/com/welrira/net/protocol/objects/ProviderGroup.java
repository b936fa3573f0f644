/*
 * Titled, fixed-size collection of NamedPackageList providers, with an optional TrialPackage.
 * fromStorage unwraps a BagHolder, the bag constructor parses the provider lists and the trial
 * package, and toBag writes the title and trial package before writeItems adds the providers under
 * the key the constructor reads.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class ProviderGroup extends FixedArrayCollection<NamedPackageList> {

	private final String title;
	public final TrialPackage trialPackage;

	private ProviderGroup(String title, NamedPackageList[] providers, TrialPackage trialPackage) {
		super(providers);
		this.title = title;
		this.trialPackage = trialPackage;
	}

	/**
	 * The providers are parsed inside the super call because it must come first. The trial package
	 * is optional and stays null when the "trial.package" bag is absent.
	 */
	public ProviderGroup(PropertyBag bag) {
		super(parseProviders(bag.getBags("providers")));
		this.title = bag.getString("title");
		BagHolder trialPackageBag = bag.getBag("trial.package");
		this.trialPackage = trialPackageBag != null ? new TrialPackage(trialPackageBag.getBag()) : null;
	}

	/**
	 * A null holder yields null.
	 */
	public static ProviderGroup fromStorage(BagHolder holder) {
		return holder != null ? new ProviderGroup(holder.getBag()) : null;
	}

	/**
	 * Each provider bag must be non-null, since it goes straight to the NamedPackageList
	 * constructor.
	 */
	private static NamedPackageList[] parseProviders(PropertyBag[] bags) {
		NamedPackageList[] providers = new NamedPackageList[bags.length];
		for (int x = 0; x < bags.length; x++) {
			providers[x] = new NamedPackageList(bags[x]);
		}
		return providers;
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putObject("title", title);
		bag.putBag("trial.package", trialPackage);
		return writeItems(bag, "providers");
	}

	@Override
	public final String toString() {
		// The output is "title:" plus the title, a newline and the collection text; a trial
		// package line is added only when one is present.
		StringBuilder builder = new StringBuilder("title:").append(title).append("\n").append(super.toString());
		if (trialPackage != null) {
			builder.append("\ntrialPackage: ").append(trialPackage).append("\n");
		}
		return builder.toString();
	}
}
