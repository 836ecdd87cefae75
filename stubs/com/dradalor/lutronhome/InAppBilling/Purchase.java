package com.dradalor.lutronhome.InAppBilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in billing purchase, whose JSON holds its order id and item.
 */
public class Purchase {
    private final String sku;
    private final String orderId;

    Purchase(String sku, String orderId) {
        this.sku = sku;
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Holds only orderId and productId; the store's purchase JSON has more fields.
     */
    public String getOriginalJson() {
        try {
            return new JSONObject().put("orderId", orderId).put("productId", sku).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
