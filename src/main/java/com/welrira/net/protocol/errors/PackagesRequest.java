/*
 * Packet with type code 131083 that reads three root-record keys: two package bags and a EULA
 * flag.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ProviderGroup;
import com.welrira.net.protocol.objects.ServicePackageGroups;

public class PackagesRequest extends Packet
{
    public PackagesRequest()
    {
        super(131083);
    }

    public final ProviderGroup getAvailablePkgs()
    {
        // Each call wraps the bag in a new ProviderGroup, so repeated calls return distinct
        // objects.
        return new ProviderGroup(getRootRecord().getBag("available.pkgs"));
    }

    public final ServicePackageGroups getGrantedPkgs()
    {
        return new ServicePackageGroups(getRootRecord().getBag("granted.pkgs"));
    }

    public final Boolean getEulaRequired()
    {
        return getRootRecord().getBoolean("eula.required");
    }
}
