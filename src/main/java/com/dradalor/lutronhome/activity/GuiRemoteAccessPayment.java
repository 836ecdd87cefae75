/*
 * Runs the in-app billing purchase of one-year remote access while a non-cancellable spinner is
 * shown. Setup leads to an inventory query. An owned item is reported straight away; otherwise the
 * purchase flow starts and its result returns through onActivityResult to
 * mPurchaseFinishedListener. SendPaymentInfoTask sends the order id and JSON to
 * RemoteAccessManager off the UI thread and forces a login. A successful send leads to consuming
 * the item, and the consume callback returns to the splash screen. The callbacks share mHelper and
 * mSpinner, and onDestroy disposes and nulls mHelper, which the task checks before consuming.
 */
package com.dradalor.lutronhome.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.InAppBilling.IabHelper;
import com.dradalor.lutronhome.InAppBilling.IabResult;
import com.dradalor.lutronhome.InAppBilling.Inventory;
import com.dradalor.lutronhome.InAppBilling.Purchase;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhomeplus.R;

/**
 * Activity that handles the in-app purchase of remote access
 * for the home control application.
 * 
 * @see GUIGlobalSettings
 */
public class GuiRemoteAccessPayment extends AbstractBaseActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    // SKUs for the remote access purchase and the test purchase item
    private static final String SKU_ONE_YEAR_REMOTE_ACCESS = "remote_access_one_year";
    /**
     * Test SKU chosen by getInappItemId when dev mode or demo mode is on.
     */
    private static final String SKU_TEST_PURCHASE_ITEM = "android.test.purchased";

    // No project needs to be loaded here
    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }

    private final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    // The helper object
    private IabHelper mHelper;
    /**
     * Stays visible through setup, inventory query, upload and consume, and is dismissed before
     * returning to the splash screen or showing the failure dialog.
     */
    private ProgressDialog mSpinner;

    @Override
    public void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Registering lets onSharedPreferenceChanged reapply the orientation lock while this
        // activity is open.
        prefs.registerOnSharedPreferenceChangeListener(this);

        // A true value locks portrait; false leaves the orientation untouched here, unlike
        // onSharedPreferenceChanged, which resets it to unspecified.
        boolean lockInPortrait = prefs
                .getBoolean("com.dradalor.lutronhome.auto_rotate_choice", false);
        if (lockInPortrait) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mSpinner = new ProgressDialog(this);
        // Both cancel paths are off so the user cannot close the spinner mid-purchase.
        mSpinner.setCancelable(false);
        mSpinner.setCanceledOnTouchOutside(false);
        mSpinner.setTitle(R.string.completing_purchase);
        mSpinner.show();

        // Every later billing call goes through this helper, so it must exist before setup starts.
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Setup is asynchronous, and the inventory query runs only after it succeeds.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    // IAB is fully set up, query the owned items
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper claims the result of the purchase flow launched with request code 10101; any
        // other result falls through to the superclass.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            mHelper.dispose();
        }
        // Nulling lets SendPaymentInfoTask see that the activity is gone and skip consuming.
        mHelper = null;
    }

    // Callback for when consuming an item is finished
    // Retries on failure, then returns to the splash screen
    private final IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // On success a thank-you toast is shown; on failure the consume is requested again with
        // this same listener.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                Toast.makeText(GuiRemoteAccessPayment.this, getString(R.string.thank_you_for_purchase),
                        Toast.LENGTH_LONG).show();
            } else {
                // consuming failed. Will try again
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }

            // The spinner is dismissed and the splash screen started after both outcomes.
            GUIHelper.safelyDismissDialog(mSpinner);
            finishAndGoToSplash();
        }
    };

    // Callback for when a purchase is finished
    private final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A failed purchase shows a dialog whose button returns to the splash screen.
            if (result.isFailure()) {
                GUIHelper.safelyDismissDialog(mSpinner);
                GUIHelper.makeGenericDialogWindow(GuiRemoteAccessPayment.this,
                        getString(R.string.remote_access_subscription_eol),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finishAndGoToSplash();
                            }
                        });
                return;
            } else if (!verifyDeveloperPayload(purchase)) {
                return;
            }

            // Only a purchase of the SKU for the current mode is reported, e.g. in dev mode only
            // the test item.
            if (purchase.getSku().equals(getInappItemId())) {
                new SendPaymentInfoTask().execute(purchase);
            }
        }
    };

    // Verify the developer payload
    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    private void finishAndGoToSplash() {
        Intent i = new Intent(this, GUISplashScreen.class);
        startActivity(i);
        this.finish();
    }

    // Listener that's called when we finish querying the items and
    // subscriptions we own
    private final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Is it a failure?
            if (result.isFailure()) {
                return;
            } else {

                // See if the user has an active item
                // If so, sends its payment info.
                // Otherwise, starts new purchase
                Purchase activeSubscription = inventory.getPurchase(getInappItemId());
                if (activeSubscription == null || !verifyDeveloperPayload(activeSubscription)) {
                    // The request code passed here is the one that later arrives in
                    // onActivityResult for handleActivityResult.
                    mHelper.launchPurchaseFlow(GuiRemoteAccessPayment.this, getInappItemId(),
                            10101, mPurchaseFinishedListener);
                } else {
                    // An item still in the inventory was bought but not consumed, so its payment
                    // info is resent without a new purchase.
                    new SendPaymentInfoTask().execute(activeSubscription);
                }
            }
        }
    };

    /**
     * The fields are written in doInBackground and read in onPostExecute; AsyncTask runs these in
     * that order.
     */
    private class SendPaymentInfoTask extends AsyncTask<Purchase, Void, Void> {
        boolean success = false;
        Purchase purchase;

        @Override
        protected Void doInBackground(Purchase... params) {
            purchase = params[0];
            // Runs off the UI thread; success holds whether the manager accepted the order id and
            // original JSON.
            success = RemoteAccessManager.getInstance(GuiRemoteAccessPayment.this)
                    .sendPaymentInfo(purchase.getOrderId(), purchase.getOriginalJson());

            // The login is forced whether or not the send succeeded.
            RemoteAccessManager.getInstance().forceLogin();

            return null;
        }

        @Override
        protected void onPostExecute(Void voidResult) {
            // The purchase is consumed only after the server took it, so an unsent purchase stays
            // in the inventory.
            if (success) {
                if (mHelper != null) {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } else {
                    GUIHelper.safelyDismissDialog(mSpinner);
                    finishAndGoToSplash();
                }
            } else {
                // The purchase is left unconsumed, so the next inventory query finds it and
                // resends its payment info.
                Toast.makeText(GuiRemoteAccessPayment.this,
                        getString(R.string.send_paymentinfo_failed), Toast.LENGTH_LONG).show();
                GUIHelper.safelyDismissDialog(mSpinner);
                finishAndGoToSplash();
            }
        }
    }
    
    // If development or demo mode is enabled, purchase a fake item
    // If not, purchase a real item for product use
    private String getInappItemId() {
        // Either dev mode or demo mode selects the test SKU; otherwise the real one-year SKU is
        // used.
        boolean developmentOrDemoMode = GUIGlobalSettings.isDevMode() 
        		|| RemoteAccessManager.getInstance().isDemo();
        String SKU_ONE_YEAR = developmentOrDemoMode ? SKU_TEST_PURCHASE_ITEM
                : SKU_ONE_YEAR_REMOTE_ACCESS;
        return SKU_ONE_YEAR;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the orientation key matters; other preference changes are ignored.
        if (key.equals("com.dradalor.lutronhome.auto_rotate_choice")) {
            boolean lockInPortrait = prefs.getBoolean("com.dradalor.lutronhome.auto_rotate_choice",
                    false);
            if (lockInPortrait) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }
}
