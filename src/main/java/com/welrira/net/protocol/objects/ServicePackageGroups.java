/*
 * Top-level list of ServicePackageGroup items stored under package.groups. fromStorage builds it
 * from a holder and returns null when the holder is null.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

/**
 * Collection of service package groups.
 */
public final class ServicePackageGroups extends FixedArrayCollection<ServicePackageGroup> {
	private ServicePackageGroups(ServicePackageGroup[] theGroups) {
		super(theGroups);
	}

	public ServicePackageGroups(PropertyBag data) {
		this(parseGroups(data.getBags("package.groups")));
	}

	public final static ServicePackageGroups fromStorage(BagHolder holder) {
			return holder != null ? new ServicePackageGroups(holder.getBag()) : null;
	}

	/**
	 * Builds each group from its bag in order. One group that fails, such as one with no name,
	 * aborts the whole parse.
	 */
	private static ServicePackageGroup[] parseGroups(PropertyBag[] bags) {
		ServicePackageGroup[] groups = new ServicePackageGroup[bags.length];
		for (int i = 0; i < groups.length; ++i) {
			groups[i] = new ServicePackageGroup(bags[i]);
		}

		return groups;
	}

	@Override
	public final PropertyBag toBag() {
		// Only the groups are written, so this bag holds the single key package.groups.
		return writeItems(new PropertyBag(), "package.groups");
	}
}
