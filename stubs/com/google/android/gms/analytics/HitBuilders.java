/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics for Android). The
 * builders build the map of hit fields under the analytics parameter names ("&t", "&ec", "&ea",
 * "&el", "&pa", "&pr1id", ...), as the real library does.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> map = new HashMap<>();
        private final List<Product> products = new ArrayList<>();
        private ProductAction productAction;

        public final T set(String paramName, String paramValue) {
            if (paramName != null) {
                map.put(paramName, paramValue);
            }
            return self();
        }

        public T addProduct(Product product) {
            if (product != null) {
                products.add(product);
            }
            return self();
        }

        public T setProductAction(ProductAction action) {
            this.productAction = action;
            return self();
        }

        @SuppressWarnings("unchecked")
        protected T self() {
            return (T) this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>(map);
            if (productAction != null) {
                hit.putAll(productAction.build());
            }
            // Products are numbered from 1 in the order they were added; each is read when the
            // hit is built, so fields set after addProduct are included.
            int index = 1;
            for (Product product : products) {
                hit.putAll(product.build("&pr" + index));
                index++;
            }
            return hit;
        }
    }

    /**
     * This EventBuilder lacks the library's setValue and its constructor that takes a category and
     * an action.
     */
    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }
    }
}
