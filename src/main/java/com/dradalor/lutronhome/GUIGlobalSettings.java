package com.dradalor.lutronhome;

/**
 * Build-time settings of the application.
 */
public class GUIGlobalSettings {
    // Development mode buys the test item; off in this build
    private static final boolean DEV_MODE = false;

    public static boolean isDevMode() {
        return DEV_MODE;
    }
}
