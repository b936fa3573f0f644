/*
 * Picks which stats activity to open from a promo variant key. LINK4_CASHBACK goes to
 * UBIStatsActivity and PZU goes to PzuStatsActivity; any other key goes to NicknameStatsActivity
 * or StatsActivity depending on AppConfig.nicknameStatsEnabled. The intent carries the title, page
 * index and raw variant name as extras.
 */
package com.welrira.ui.activity.menus.stats;

import android.content.Context;
import android.content.Intent;

import com.welrira.AppConfig;
import com.welrira.configuration.PromoVariant;
import com.welrira.ui.activity.core.ListIconActivity;

public abstract class StatsActivityBase extends ListIconActivity {
    /**
     * Package-private, so only classes in this package can subclass it.
     */
    StatsActivityBase() {
    }

    public static Intent createIntent(Context context, String title, int pageIndex, String messageVariantName) {
        PromoVariant variant = PromoVariant.fromKey(messageVariantName);
        Class<?> clazz;

        if(variant == PromoVariant.LINK4_CASHBACK){
            clazz = UBIStatsActivity.class;
        } else if(variant == PromoVariant.PZU){
            clazz = PzuStatsActivity.class;
        } else {
            clazz = AppConfig.nicknameStatsEnabled ? NicknameStatsActivity.class : StatsActivity.class;
        }

        return new Intent(context, clazz).putExtra("extra.title", title).putExtra("extra.page_index", pageIndex).putExtra("extra.variant", messageVariantName);
    }

    /**
     * Always opens the first page, index 0.
     */
    public static void start(Context context, String title, String messageVariantName) {
        context.startActivity(createIntent(context, title, 0, messageVariantName));
    }
}
