package com.dradalor.lutronhome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.communication.strategy.QSLogin;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.standin.ProcessorServer;
import com.dradalor.lutronhomeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final EditPermissionType None = EditPermissionType.None, Tweak = EditPermissionType.Tweak,
            Build = EditPermissionType.Build;

    @Test
    public void goodLoginReadsZonePermissions() throws Exception {
        ProcessorServer processor = new ProcessorServer("admin", "secret", "QNET> ", "14.1.0", "0x00000102");
        ActivityController<GUISplashScreen> splash = TestSupport.startSplash(processor, "admin", "secret");
        EditPermissionType[] expected = {Tweak, Build, None};
        TestSupport.waitUntil(() -> Arrays.equals(expected, TelnetManager.getInstance().getEditPermissions()));
        assertArrayEquals(expected, TelnetManager.getInstance().getEditPermissions());
        assertTrue(processor.received.containsAll(Arrays.asList("admin", "secret", "FIRMWAREREV", "PCAP")));
        splash.destroy();
    }

    @Test
    public void badLoginShowsDialog() throws Exception {
        ProcessorServer processor = new ProcessorServer("admin", "secret", "QNET> ", "14.1.0", "0x00000102");
        ActivityController<GUISplashScreen> splash = TestSupport.startSplash(processor, "admin", "wrong");
        assertEquals(splash.get().getString(R.string.bad_login), waitForDialogMessage());
        splash.destroy();
    }

    @Test
    public void firmwareAtCutoffIsNotSupportedAndSendsNoPcap() throws Exception {
        ProcessorServer processor = new ProcessorServer("admin", "secret", "GNET> ", "12.1.0", "0x00000102");
        ActivityController<GUISplashScreen> splash = TestSupport.startSplash(processor, "admin", "secret");
        assertEquals(splash.get().getString(R.string.system_version_not_supported), waitForDialogMessage());
        assertTrue(processor.received.contains("FIRMWAREREV"));
        assertFalse(processor.received.contains("PCAP"));
        splash.destroy();
    }

    @Test
    public void pcapBytesSetZonePermissionsWithBuildOverTweak() {
        EditPermissionType[] zones = {Build, Build, Build};
        QSLogin.getInstance().setEditPermissions("0x00000000", zones);
        assertArrayEquals(new EditPermissionType[] {None, None, None}, zones);
        QSLogin.getInstance().setEditPermissions("0x00000507", zones);
        assertArrayEquals(new EditPermissionType[] {Build, Build, Build}, zones);
        QSLogin.getInstance().setEditPermissions("0x00000601", zones);
        assertArrayEquals(new EditPermissionType[] {Build, Tweak, Tweak}, zones);
    }

    private static CharSequence waitForDialogMessage() throws InterruptedException {
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf((AlertDialog) dialog).getMessage();
    }
}
