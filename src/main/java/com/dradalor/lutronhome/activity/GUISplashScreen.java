/*
 * Launcher screen that opens the processor connection. It skips the loaded-system check, registers
 * itself with TelnetManager and, when an address is stored under its preference prefix, connects
 * with the stored port (23 if none), username and password. All callbacks arrive from
 * TelnetManager. Only a bad login and an unsupported system version do anything, each showing a
 * dialog on the UI thread. The screen unregisters itself when destroyed.
 */
package com.dradalor.lutronhome.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.listener.TelnetDataReceiver;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhomeplus.R;

/**
 * Launcher screen: connects to the processor named in the settings.
 */
public class GUISplashScreen extends AbstractBaseActivity implements TelnetDataReceiver {
    private static final String PREFIX = "com.dradalor.lutronhome.processor_";

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        // This screen is where AbstractBaseActivity sends screens that lack a loaded system, so
        // requiring one here would send it back to itself without end.
        return false;
    }

    @Override
    public void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        // Registering before connecting means callbacks raised by the new connection thread reach
        // this screen.
        TelnetManager.getInstance().addReceiver(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String address = prefs.getString(PREFIX + "address", null);
        // With no stored address no connection is started, and the screen only waits.
        if (address != null) {
            TelnetManager.getInstance().connect(address, prefs.getInt(PREFIX + "port", 23),
                    prefs.getString(PREFIX + "username", null), prefs.getString(PREFIX + "password", null));
        }
    }

    @Override
    public void onDestroy() {
        // The receiver list is copy-on-write, so this removal is allowed while the connection
        // thread is iterating it.
        TelnetManager.getInstance().removeReceiver(this);
        super.onDestroy();
    }

    @Override
    public void telnetDataReceived(String input) {
    }

    @Override
    public void onTelnetConnected() {
    }

    @Override
    public void onTelnetDisconnected() {
    }

    @Override
    public void onBadLogin() {
        showMessage(R.string.bad_login);
    }

    @Override
    public void onSystemVersionNotSupported() {
        showMessage(R.string.system_version_not_supported);
    }

    private void showMessage(final int message) {
        // These callbacks come from the connection thread, and a dialog must be built on the UI
        // thread. The null listener makes OK just close the dialog.
        runOnUiThread(new Runnable() {
            public void run() {
                GUIHelper.makeGenericDialogWindow(GUISplashScreen.this, getString(message), null);
            }
        });
    }
}
