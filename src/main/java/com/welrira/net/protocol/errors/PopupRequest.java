/*
 * Packet with type code 131084 whose getters read a popup's message, action, dialog, variant, info
 * link and agreements from the root record. Each call reads the record again, and the dialog and
 * agreements are built through static factories.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.AgreementsData;
import com.welrira.net.protocol.objects.PopupDialog;

public class PopupRequest extends Packet
{
    public PopupRequest()
    {
        super(131084);
    }

    public final String getMessage()
    {
        return getRootRecord().getString("message");
    }

    public final Integer getAction()
    {
        // The boxed Integer passes on whatever getInt returns unchanged.
        return getRootRecord().getInt("action");
    }

    /**
     * PopupDialog.from receives the bag even when it is absent.
     */
    public final PopupDialog getPopup()
    {
        return PopupDialog.from(getRootRecord().getBag("popup"));
    }

    public final String getVariant()
    {
        return getRootRecord().getString("variant");
    }

    public final String getInfoUrl()
    {
        return getRootRecord().getString("info.url");
    }

    public final AgreementsData getAgreements()
    {
        return AgreementsData.fromStorage(getRootRecord().getBag("agreements.data"));
    }
}
