package com.dradalor.lutronhome.InAppBilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app store's billing service. It answers unpaid: a purchase fails and nothing
 * is owned, unless a test has called setPaid for that item. A paid purchase is owned until consumed.
 */
public class IabHelper {
    private static final Set<String> paid = new HashSet<>();
    private static final Map<String, Purchase> owned = new HashMap<>();
    private static int orders;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    // For tests only: the items the user has paid for from now on; none clears them and what is owned
    public static synchronized void setPaid(String... skus) {
        paid.clear();
        owned.clear();
        paid.addAll(java.util.Arrays.asList(skus));
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(true));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        synchronized (IabHelper.class) {
            listener.onQueryInventoryFinished(new IabResult(true), new Inventory(new HashMap<>(owned)));
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            if (paid.contains(sku)) {
                purchase = new Purchase(sku, "order-" + ++orders);
                owned.put(sku, purchase);
            }
        }
        listener.onIabPurchaseFinished(new IabResult(purchase != null), purchase);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean consumed;
        synchronized (IabHelper.class) {
            consumed = owned.remove(purchase.getSku()) != null;
        }
        listener.onConsumeFinished(purchase, new IabResult(consumed));
    }

    public void dispose() {
    }
}
