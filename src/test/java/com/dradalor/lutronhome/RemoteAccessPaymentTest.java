/*
 * Tests the remote-access payment screen under Robolectric for four cases: an unpaid purchase, a
 * paid purchase recorded by a loopback HTTP server, a paid purchase with no server set up, and the
 * portrait lock. Each payment test calls IabHelper.setPaid before it builds the activity, because
 * that call also empties the purchases already owned. The tests then wait, through waitForSplash,
 * until the screen finishes and starts the splash screen. They check the dialog or toast the
 * screen showed on the way.
 */
package com.dradalor.lutronhome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

import com.dradalor.lutronhome.InAppBilling.IabHelper;
import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.activity.GuiRemoteAccessPayment;
import com.dradalor.lutronhome.standin.RemoteAccessServer;
import com.dradalor.lutronhomeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoteAccessPaymentTest {
    /**
     * The paid tests pass this item id to setPaid. IabHelper.launchPurchaseFlow succeeds only for
     * items named there.
     */
    private static final String SKU = "remote_access_one_year";
    /**
     * This preference key holds a boolean that decides whether the screen locks itself to
     * portrait, as the last test checks.
     */
    private static final String ROTATE = "com.dradalor.lutronhome.auto_rotate_choice";
    /**
     * The tests write settings into this default preference store before they build the activity.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Pumps the main looper until the screen is finishing, then checks that the last activity it
     * started is the splash screen and returns that intent. waitUntil does not fail when it times
     * out. A screen that never finishes therefore shows up here, as a missing started activity, so
     * getNextStartedActivity gives null.
     */
    private static Intent waitForSplash(GuiRemoteAccessPayment screen) throws InterruptedException {
        TestSupport.waitUntil(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GUISplashScreen.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void unpaidShowsSubscriptionEndedAndOkReturnsToSplash() throws Exception {
        // Calling setPaid with no items empties both the paid and the owned sets, so the purchase
        // flow reports failure and the inventory owns nothing.
        IabHelper.setPaid();
        GuiRemoteAccessPayment screen = Robolectric.buildActivity(GuiRemoteAccessPayment.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.remote_access_subscription_eol), shadowOf(dialog).getMessage());
        // Only after OK is clicked is the screen expected to finish and start the splash screen,
        // which waitForSplash then checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSplash(screen);
    }

    @Test
    public void paidIsRecordedByTheServerThenThanked() throws Exception {
        // This server serves the account "home" with demo off. It records a payment only when the
        // posted account is "home" and the orderId inside the posted purchase JSON equals the
        // posted orderId.
        RemoteAccessServer server = new RemoteAccessServer("home", false);
        // The URL and account must be stored before the activity is built, since it posts the
        // payment while it sets up. The next test leaves them out and expects a failure toast.
        prefs.edit().putString("com.dradalor.lutronhome.remote_access_url", server.getUrl())
                .putString("com.dradalor.lutronhome.remote_access_account", "home").commit();
        // Naming SKU here makes launchPurchaseFlow succeed with order id "order-N". The counter is
        // static and is never reset, so N depends on the purchases made by earlier tests.
        IabHelper.setPaid(SKU);
        GuiRemoteAccessPayment screen = Robolectric.buildActivity(GuiRemoteAccessPayment.class).setup().get();
        waitForSplash(screen);
        // One recorded order id means the server accepted exactly one /payment request with a
        // matching order id.
        assertEquals(1, server.payments.size());
        assertEquals(screen.getString(R.string.thank_you_for_purchase), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentNotRecordedWithoutServer() throws Exception {
        // This test stores no remote-access URL or account. The screen is expected to show the
        // failure toast and still return to the splash screen.
        IabHelper.setPaid(SKU);
        GuiRemoteAccessPayment screen = Robolectric.buildActivity(GuiRemoteAccessPayment.class).setup().get();
        waitForSplash(screen);
        assertEquals(screen.getString(R.string.send_paymentinfo_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void portraitLockFollowsThePreference() {
        prefs.edit().putBoolean(ROTATE, true).commit();
        GuiRemoteAccessPayment screen = Robolectric.buildActivity(GuiRemoteAccessPayment.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        // No lifecycle step runs between this change and the check below. The check therefore
        // passes only if the activity applies the preference when it changes, not just when the
        // activity is created.
        prefs.edit().putBoolean(ROTATE, false).commit();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, screen.getRequestedOrientation());
    }
}
