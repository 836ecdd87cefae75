package com.dradalor.lutronhome.communication.strategy;

import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.listener.TelnetDataReceiver;

import java.io.PrintWriter;
import java.util.List;

/**
 * Answers the processor during login; returns true once login is complete.
 */
public interface LoginStrategy {
    boolean login(EditPermissionType[] editingPermission, String username, String password, byte[] input,
            PrintWriter outBuffer, List<TelnetDataReceiver> listeners);
}
