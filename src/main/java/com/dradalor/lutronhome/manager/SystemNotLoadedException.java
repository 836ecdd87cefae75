/*
 * Checked exception thrown when the system is requested before one is set.
 */
package com.dradalor.lutronhome.manager;

public class SystemNotLoadedException extends Exception {
    public SystemNotLoadedException() {
        super("No system is loaded");
    }
}
