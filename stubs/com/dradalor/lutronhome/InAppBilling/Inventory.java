package com.dradalor.lutronhome.InAppBilling;

import java.util.Map;

/**
 * Stand-in billing inventory: the owned purchases by item.
 */
public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
