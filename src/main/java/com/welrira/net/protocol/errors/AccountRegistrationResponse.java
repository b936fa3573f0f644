/*
 * Exposes a type-131073 response whose root record carries several strings, two optional flags and
 * three nested bags. Each accessor looks up one fixed key every time it is called, so nothing is
 * cached between calls. Strings and boxed flags are returned as stored. The nested bags become
 * protocol objects, two through fromStorage factories and one through a wrap that checks for null
 * first.
 */
package com.welrira.net.protocol.errors;

import com.welrira.model.storage.BagHolder;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.DialogInfo;
import com.welrira.net.protocol.objects.Greeting;
import com.welrira.net.protocol.objects.ProviderGroup;

public class AccountRegistrationResponse extends Packet
{
    public AccountRegistrationResponse()
    {
        // The accessors below assume the root record belongs to this type-131073 message, and
        // nothing in this class checks that.
        super(131073);
    }

    public final String getId()
    {
        return getRootRecord().getString("id");
    }

    /**
     * Reads the "pass" string from the root record.
     */
    public final String getPass()
    {
        return getRootRecord().getString("pass");
    }

    public final String getCert()
    {
        return getRootRecord().getString("cert");
    }

    public final String getXcgUrl()
    {
        return getRootRecord().getString("xcg.url");
    }

    public final String getUserInfoMsg()
    {
        return getRootRecord().getString("user.info.msg");
    }

    public final String getUserInfoMmMsg()
    {
        return getRootRecord().getString("user.info.mm.msg");
    }

    /**
     * Boxed Boolean, so an absent "user.info.mm.buy" flag comes back as null.
     */
    public final Boolean getUserInfoMmBuy()
    {
        return getRootRecord().getBoolean("user.info.mm.buy");
    }

    /**
     * Uses ProviderGroup.fromStorage, whereas PackagesRequest calls the ProviderGroup constructor.
     */
    public final ProviderGroup getAvailablePkgs()
    {
        // How an absent "available.pkgs" bag is handled is left to ProviderGroup.fromStorage, the
        // same as for the greeting data below.
        return ProviderGroup.fromStorage(getRootRecord().getBag("available.pkgs"));
    }

    /**
     * Returns null when "service.code.data" is absent.
     */
    public final DialogInfo getServiceCodeData()
    {
        BagHolder bh = getRootRecord().getBag("service.code.data");
        return bh != null ? new DialogInfo(bh.getBag()) : null;
    }

    public final Greeting getGreetingData()
    {
        return Greeting.fromStorage(getRootRecord().getBag("greeting.data"));
    }

    /**
     * Boxed Boolean, so an absent "confirmation.email.sent" flag comes back as null.
     */
    public final Boolean isConfirmationEmailSent()
    {
        return getRootRecord().getBoolean("confirmation.email.sent");
    }
}
