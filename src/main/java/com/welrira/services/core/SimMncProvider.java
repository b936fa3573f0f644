/*
 * Replaces operator collection with the network codes of active subscriptions from
 * SubscriptionManager, which needs API 22, each formatted with at least two digits.
 */
package com.welrira.services.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@TargetApi(22)
public final class SimMncProvider
        extends SimInfoCollector
{

    @Override
    protected final void collectOperators(Context context)
    {
        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
        Set set = new HashSet<String>();
        List<? extends SubscriptionInfo> subscriptionInfos = subscriptionManager.getActiveSubscriptionInfoList();
        if (subscriptionInfos != null)
        {
            for (SubscriptionInfo info : subscriptionInfos)
            {
                // %02d pads single digits, so an MNC of 1 becomes "01"; duplicate codes collapse
                // in the set.
                set.add(String.format("%02d", info.getMnc()));
            }
        }
        // No removeEmptyOperators pass runs here, so with no active subscriptions, operators stays
        // empty.
        this.operators.addAll(set);
    }
}
