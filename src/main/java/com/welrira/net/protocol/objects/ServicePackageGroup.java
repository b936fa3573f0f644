/*
 * A named, fixed array of ServicePackage items. It is built from a bag's name and packages list,
 * and toBag writes the name and then lets writeItems add the items under packages.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

/**
 * Named group of service packages.
 */
public final class ServicePackageGroup extends FixedArrayCollection<ServicePackage> {
	public final String name;

	private ServicePackageGroup(String name, ServicePackage[] theServicePackages) {
		super(theServicePackages);

		// A null name throws NullPointerException after the superclass has already been given the
		// array, so no group ever has a null name.
		if (name == null) {
			throw new NullPointerException();
		}

		this.name = name;
	}

	public ServicePackageGroup(PropertyBag data) {
		this(data.getString("name"), parsePackages(data.getBags("packages")));
	}

	private static ServicePackage[] parsePackages(PropertyBag[] featureBags) {
		// Makes one ServicePackage per bag, in the same order. An empty bag array gives an empty
		// group.
		final ServicePackage[] features = new ServicePackage[featureBags.length];
		for (int i = 0; i < features.length; ++i) {
			features[i] = new ServicePackage(featureBags[i]);
		}

		return features;
	}

	@Override
	public final PropertyBag toBag() {
		final PropertyBag out = new PropertyBag();
		out.putObject("name", name);
		return writeItems(out, "packages");
	}

	@Override
	public final String toString() {
		return name + "=" + super.toString();
	}
}
