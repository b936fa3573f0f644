/*
 * Lists the services of one provider group passed in the starting intent and handles purchases
 * made from that list. onCreate reads the group from the intent and adds a PageFragment once,
 * finding it again after recreation. The list adapter is built each time the context service
 * binds. A successful purchase shows a toast before the base class handles it.
 */
package com.welrira.ui.activity.menus.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.ProviderGroup;
import com.welrira.net.protocol.objects.PurchaseProduct;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.core.PaymentSupportedActivity;
import com.welrira.ui.activity.menus.fragments.PageFragment;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;

public class ProviderServiceActivity extends PaymentSupportedActivity {

    private ProviderGroup providerList;
    private PageFragment providerFragment;
    /**
     * True only for the first adapter build; every later bind passes false to buildServiceList.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab_listview);
        this.providerList = ProviderGroup.fromStorage(DataChunkParcelable.readFromIntent(getIntent(), "param.provider_list"));
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only on first creation; after recreation the fragment manager has
        // restored it into the container.
        if (savedInstanceState == null) {
            providerFragment = PageFragment.newInstance(0);
            fm.beginTransaction()
                            .add(R.id.container, providerFragment)
                            .commit();
        } else {
            providerFragment = (PageFragment) fm.findFragmentById(R.id.container);
        }
    }

    @Override
    protected void onServiceBound(boolean bindNow, ContextService contextService) {
        super.onServiceBound(bindNow, contextService);
        ListAdapter adapter = buildServiceList(providerList, false, firstLoad);
        firstLoad = false;
        providerFragment.setListAdapter(adapter);
    }

    /**
     * Serializes the group into the intent extra under the key onCreate reads back.
     */
    public static void start(Context from, ProviderGroup singleProviderList) {
        from.startActivity(new Intent(from, ProviderServiceActivity.class)
                        .putExtra("param.provider_list", DataChunkParcelable.fromBuilder(singleProviderList)));
    }

    @Override
    protected final void onPurchaseSucceeded(PurchaseProduct purchaseProduct, String message, boolean isTerminating) {
        // Without a message the product's success text is shown instead; a blank result skips
        // the toast.
        if (message == null) {
            message = purchaseProduct.success;
        }
        if (Formatter.isNotBlank(message)) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        finishPurchase(true, purchaseProduct, message, isTerminating);
    }

    @Override
    protected final void finishPurchase(boolean purchaseSucceeded, PurchaseProduct purchase, String message, boolean isTerminating) {
        if (purchaseSucceeded) {
            super.onPurchaseSucceeded(purchase, message, isTerminating);
        } else {
            super.onPurchaseFailed(purchase, null, message);
        }
    }
}
