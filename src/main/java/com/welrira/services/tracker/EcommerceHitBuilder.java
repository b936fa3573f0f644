/*
 * Analytics builder for purchase hits, sent to the e-commerce tracker, that adds one product and
 * an optional product action to the event.
 */
package com.welrira.services.tracker;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

public final class EcommerceHitBuilder extends AnalyticsHitBuilder<EcommerceHitBuilder> {
    /**
     * Public so callers can fill in product details; it is attached to the event builder once, in
     * the constructor.
     */
    public final Product product;
    private ProductAction productAction;

    @Override
    public final EcommerceHitBuilder self() {
        return this;
    }

    public EcommerceHitBuilder(android.app.Application application) {
        super(application);

        product = new Product();
        eventBuilder.addProduct(product);
    }

    public final EcommerceHitBuilder setProductAction(String productAction) {
        // Each call replaces both the stored action and the one set on the event builder.
        this.productAction = new ProductAction(productAction);
        eventBuilder.setProductAction(this.productAction);
        return this;
    }


    @Override
    public final com.welrira.Application.TrackerType getTrackerType() {
        return com.welrira.Application.TrackerType.APP_E_COMMERCE_TRACKER;
    }

    @Override
    public final String toString() {
        // The product action prints as null until setProductAction has been called.
        return super.toString()
                + ", [PRODUCT]: " + product
                + ", [PRODUCT_ACTION]: " + productAction;
    }
}
