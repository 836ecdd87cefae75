/*
 * Gives the Robolectric tests two helpers. waitUntil pumps the main looper while background work,
 * such as a loopback server's replies, catches up. startSplash stores the processor's connection
 * settings and builds the splash screen that connects with them. Callers start the splash screen
 * first and then use waitUntil to wait for what the connection produces.
 */
package com.dradalor.lutronhome;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.standin.ProcessorServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

public final class TestSupport {
    private TestSupport() {
    }

    // Runs the main looper until done, for ten seconds at most
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // When the deadline passes, the method returns without an error, so the caller's next
        // assertion is what reports the timeout.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // idle runs the tasks already posted to the main looper, which delivers callbacks that
            // background threads queued. The 10 ms sleep gives those threads time to progress
            // between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One final idle lets tasks posted just as the condition became true still run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Points the settings at the processor and starts the launcher screen, which connects to it
    public static ActivityController<GUISplashScreen> startSplash(ProcessorServer processor, String username,
            String password) {
        // The address is the loopback host string, where ProcessorServer listens, and the port is
        // the one the OS gave its socket. commit stores both before the activity is built and
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("com.dradalor.lutronhome.processor_address", InetAddress.getLoopbackAddress().getHostAddress())
                .putInt("com.dradalor.lutronhome.processor_port", processor.getPort())
                .putString("com.dradalor.lutronhome.processor_username", username)
                .putString("com.dradalor.lutronhome.processor_password", password).commit();
        return Robolectric.buildActivity(GUISplashScreen.class).setup();
    }
}
