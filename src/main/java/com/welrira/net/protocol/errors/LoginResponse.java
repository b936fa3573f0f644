/*
 * Reads packet type 0x20003 field by field from its root record: strings such as "cert", "xcg.url"
 * and "email", the "servers" and "gcm.reg" string arrays, a "time" long, several Boolean flags and
 * three nested objects. Boxed results such as Boolean and Integer come back as null when their key
 * is missing. The nested "update" and "feature.customization" values arrive as a BagHolder, which
 * is unwrapped with getBag before wrapping, and each gives null when absent.
 */
package com.welrira.net.protocol.errors;

import com.welrira.model.storage.BagHolder;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.MessageList;
import com.welrira.net.protocol.objects.UpdateInfo;
import com.welrira.net.protocol.objects.UserPermissions;

public final class LoginResponse extends Packet {
    public LoginResponse() {
        super(0x20003);
    }

    public final String getCert() {
        return getRootRecord().getString("cert");
    }

    public final String[] getServers() {
        return getRootRecord().getStrings("servers");
    }

    public final long getTime() {
        // Unboxes the stored value into a primitive long, so "time" is expected to be present.
        return getRootRecord().getLong("time");
    }

    public final String getXcgUrl() {
        return getRootRecord().getString("xcg.url");
    }

    public final String getEmail() {
        return getRootRecord().getString("email");
    }

    public final Boolean getMarketingConsent() {
        return getRootRecord().getBoolean("mktg.consent");
    }

    public final UpdateInfo getUpdate() {
        BagHolder bagHolder = getRootRecord().getBag("update");
        // Only the inner bag is handed to UpdateInfo, not the holder itself.
        return bagHolder != null ? new UpdateInfo(bagHolder.getBag()) : null;
    }

    public final String getVariant() {
        return getRootRecord().getString("variant");
    }

    public final String[] getGcmRegistrations() {
        return getRootRecord().getStrings("gcm.reg");
    }

    public final boolean isGcmUnregistered() {
        // Checks for the key first, so an absent "gcm.unreg" yields false instead of unboxing
        // null.
        return getRootRecord().containsKey("gcm.unreg") ? getRootRecord().getBoolean("gcm.unreg").booleanValue() : false;
    }

    public final Boolean getIndividualCtAgreement() {
        return getRootRecord().getBoolean("individual.ct.agreement");
    }

    public final Boolean getValidEmail() {
        return getRootRecord().getBoolean("valid.email");
    }

    public final MessageList getMessageList() {
        return MessageList.fromStorage(getRootRecord().getBag("navi.message.list"));
    }

    public final Integer getLastLogLines() {
        return getRootRecord().getInt("last.log.lines");
    }

    public final UserPermissions getFeatureCustomization() {
        BagHolder bagHolder = getRootRecord().getBag("feature.customization");
        return bagHolder != null ? new UserPermissions(bagHolder.getBag()) : null;
    }
}
