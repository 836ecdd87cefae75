/*
 * Runs the app's start end to end under Robolectric and prints the results rather than asserting
 * them. It sets up a processor server that answers login and two queries, and a remote-access
 * server whose URL and account go into preferences. It loads an HWQS system with one HVAC offering
 * EM_HEAT and one time-clock event. The splash screen then connects, and the test waits for the
 * monitoring command before printing permissions, HVAC modes and the event state. Last, it opens
 * the payment screen, presses OK on its dialog, waits for the screen to finish, and prints the
 * next screen and the payments the server recorded.
 */
package com.dradalor.lutronhome;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.dradalor.lutronhome.activity.GuiRemoteAccessPayment;
import com.dradalor.lutronhome.common.HVACHelper.HvacOperatingMode;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.standin.ProcessorServer;
import com.dradalor.lutronhome.standin.RemoteAccessServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * The app's start under Robolectric: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ProcessorServer processor = new ProcessorServer("admin", "secret", "QNET> ", "14.1.0", "0x00000102");
        // If the processor replies "~HVAC,1,18,2", the availability query returns false, because
        // only "1" counts as yes.
        processor.answers.put("HVAC,1,18", "2");
        // A reply "~TIMECLOCK,1,5,1,1" would set event 1 of clock 1 to enabled.
        processor.answers.put("TIMECLOCK,1,5,1", "1");
        RemoteAccessServer server = new RemoteAccessServer("home", false);
        // These keys are RemoteAccessManager's prefix plus url and account, so its posts reach
        // this server. commit writes them synchronously before any screen reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("com.dradalor.lutronhome.remote_access_url", server.getUrl())
                .putString("com.dradalor.lutronhome.remote_access_account", "home").commit();

        // What a project loader would hold: an HWQS system at app version 13.0
        SystemManager.getInstance().setDefaultSystem(new ProcessorSystem(SystemType.HWQS));
        // Version strings are read by the compatibility rules.
        Project.getInstance().setAppVersion("13.0");
        HVAC hvac = new HVAC(1);
        hvac.getAvailableOperatingModes().add(HvacOperatingMode.EM_HEAT);
        Project.getInstance().getHVACs().add(hvac);
        TimeClock timeClock = new TimeClock(1);
        TimeClockEvent event = new TimeClockEvent(timeClock, 1);
        timeClock.getAllTimeClockEvents().add(event);
        Project.getInstance().getTimeClockList().add(timeClock);

        System.out.println("== Splash screen: connecting to the processor on port " + processor.getPort());
        TestSupport.startSplash(processor, "admin", "secret");
        // Connection and login run on the telnet thread, so the test waits for this command before
        // reading shared state.
        TestSupport.waitUntil(() -> processor.received.contains("#MONITORING,14,1"));
        System.out.println("processor received: " + processor.received);
        System.out.println("zone edit permissions: " + Arrays.toString(TelnetManager.getInstance().getEditPermissions()));
        System.out.println("HVAC 1 modes (EM_HEAT refused): " + hvac.getAvailableOperatingModes());
        System.out.println("timeclock 1 event 1 enabled: " + event.isEnabled());

        System.out.println("== Remote access payment screen");
        GuiRemoteAccessPayment payment = Robolectric.buildActivity(GuiRemoteAccessPayment.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + shadowOf(dialog).getMessage() + " [OK]");
        // This is the only way the dialog closes, because it is not cancelable.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the screen is finishing before asking which screen it started.
        TestSupport.waitUntil(payment::isFinishing);
        System.out.println("next screen: " + shadowOf(payment).getNextStartedActivity().getComponent().getShortClassName());
        System.out.println("payments the remote-access server recorded: " + server.payments);
    }
}
