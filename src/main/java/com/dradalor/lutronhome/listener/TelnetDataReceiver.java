/*
 * Callbacks for telnet events; QSLogin fires onBadLogin and onSystemVersionNotSupported on each
 * listener.
 */
package com.dradalor.lutronhome.listener;

public interface TelnetDataReceiver {
    void telnetDataReceived(String input);

    void onTelnetConnected();

    void onTelnetDisconnected();

    void onBadLogin();

    void onSystemVersionNotSupported();
}
