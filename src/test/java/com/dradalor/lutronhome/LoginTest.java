/*
 * Tests the processor login through the launcher screen and QSLogin directly. The login helper
 * starts a processor server with a given prompt and firmware, opens the splash screen with the
 * stored credentials, and waits until a dialog appears or login has finished. It then destroys the
 * screen and returns the dialog's message. Direct calls check how PCAP values set the three zone
 * permissions and that a PCAP reply cut short is not taken.
 */
package com.dradalor.lutronhome;

import static com.dradalor.lutronhome.common.EditPermissionType.Build;
import static com.dradalor.lutronhome.common.EditPermissionType.None;
import static com.dradalor.lutronhome.common.EditPermissionType.Tweak;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.communication.strategy.QSLogin;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.standin.ProcessorServer;
import com.dradalor.lutronhomeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private ProcessorServer processor;

    // Logs in through the launcher screen; returns the message of the dialog it shows, if any
    private String login(String prompt, String firmware, String password) throws Exception {
        // The processor accepts only its own username and password, and always answers PCAP with
        // the same value.
        processor = new ProcessorServer("admin", "secret", prompt, firmware, "0x00000102");
        ActivityController<GUISplashScreen> splash = TestSupport.startSplash(processor, "admin", password);
        // Because && binds tighter than ||, the wait ends on any dialog, or once PCAP was sent and
        // the permissions equal Tweak, Build, None.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || processor.received.contains("PCAP")
                && Arrays.equals(new EditPermissionType[] {Tweak, Build, None}, TelnetManager.getInstance().getEditPermissions()));
        // Destroying the screen removes it from TelnetManager's receivers before the next test
        // starts another one.
        splash.destroy();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void goodLoginReadsZonePermissions() throws Exception {
        // A null message means no dialog was shown. The processor received the credentials, the
        // firmware query and PCAP.
        assertEquals(null, login("QNET> ", "14.1.0", "secret"));
        assertArrayEquals(new EditPermissionType[] {Tweak, Build, None}, TelnetManager.getInstance().getEditPermissions());
        assertTrue(processor.received.containsAll(Arrays.asList("admin", "secret", "FIRMWAREREV", "PCAP")));
    }

    @Test
    public void badLoginShowsDialog() throws Exception {
        // A wrong password makes the splash screen show the bad-login message.
        assertEquals(getString(R.string.bad_login), login("QNET> ", "14.1.0", "wrong"));
    }

    @Test
    public void firmwareAtCutoffIsNotSupportedAndSendsNoPcap() throws Exception {
        // With firmware 12.1.0 the login stops after the firmware query, shows the
        // unsupported-version message and never sends PCAP.
        assertEquals(getString(R.string.system_version_not_supported), login("GNET> ", "12.1.0", "secret"));
        assertTrue(processor.received.contains("FIRMWAREREV"));
        assertFalse(processor.received.contains("PCAP"));
    }

    @Test
    public void pcapBytesSetZonePermissionsWithBuildOverTweak() {
        EditPermissionType[] zones = {Build, Build, Build};
        // An all-zero value sets all three zones to None, overwriting earlier values.
        QSLogin.getInstance().setEditPermissions("0x00000000", zones);
        assertArrayEquals(new EditPermissionType[] {None, None, None}, zones);
        // This value sets zone 1 to Build and zones 2 and 3 to Tweak.
        QSLogin.getInstance().setEditPermissions("0x00000601", zones);
        assertArrayEquals(new EditPermissionType[] {Build, Tweak, Tweak}, zones);
    }

    @Test
    public void pcapReplyCutShortByTheReadIsNotTaken() {
        EditPermissionType[] zones = {Build, Build, Build};
        // Input ending partway through a PCAP reply returns false and leaves the zones unchanged,
        // so login waits for more bytes. A null writer and an empty receiver list are enough for
        // this path.
        assertFalse(QSLogin.getInstance().login(zones, "admin", "secret", "\r\n0x0000".getBytes(), null, Arrays.asList()));
        assertArrayEquals(new EditPermissionType[] {Build, Build, Build}, zones);
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
