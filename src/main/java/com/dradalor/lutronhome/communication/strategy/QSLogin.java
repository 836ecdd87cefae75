/*
 * Runs a telnet login handshake one received chunk at a time: each login call matches the chunk
 * against known prompts and writes the reply to outBuffer. The expected order is username prompt,
 * then password prompt, then a NET> prompt that records the system type and sends the firmware
 * query. The firmware reply then gates the PCAP query, and the PCAP reply fills the permission
 * array. mSystemType is kept on the shared singleton between calls.
 */
package com.dradalor.lutronhome.communication.strategy;

import android.util.Log;

import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.listener.TelnetDataReceiver;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.model.SystemType;

import java.io.PrintWriter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QSLogin implements LoginStrategy {

    private final static String LOGIN_TOKEN = "login:";
    private final static String PASSWORD_TOKEN = "password:";
    private final static String FIRMWARE_RESPONSE_TOKEN = "OS Firmware Revision = ";
    private final static String BAD_LOGIN = "bad login";
    private static final String FIRMWARE_COMMAND = "FIRMWAREREV";
    private static final String PCAP_COMMAND = "PCAP";
    private static final String PCAP_BODY = "0x0000";
    private static final int PCAP_RESPONSE_LENGTH = 10;
    /**
     * Stays null unless a GNET> or QNET> prompt was seen, and isAppCompatible accepts any revision
     * when it is null.
     */
    private SystemType mSystemType = null;

    private QSLogin() {}

    public static QSLogin getInstance() {
        return QSLoginSingletonHolder.INSTANCE;
    }

    /**
     * Returns true only on the call that decoded a PCAP reply; every other branch returns false,
     * including a rejected revision.
     */
    @Override
    public boolean login(EditPermissionType[] editingPermission, String username, String password, byte[] input, PrintWriter outBuffer, List<TelnetDataReceiver> listeners) {
        boolean pcapFound = false;
        String msg = new String(input);
        Log.d("QSLogin", msg);
        // Bad login is tested before the prompts, and password before login, so a chunk holding
        // several of them gets only one answer.
        if (msg.contains(BAD_LOGIN)) {
            for (TelnetDataReceiver listener : listeners) {
                listener.onBadLogin();
            }
        } else if (msg.contains(PASSWORD_TOKEN)) {
            // A missing password is sent as an empty line so the prompt is still answered.
            if (password == null) {
                password = "";
            }
            outBuffer.print(password + "\r\n");
            outBuffer.flush();
        } else if (msg.contains(LOGIN_TOKEN)) {
            if (username == null)
                username = "itsthebishop";
            outBuffer.print(username + "\r\n");
            outBuffer.flush();
        } else if (msg.contains(PCAP_BODY) && msg.length() >= msg.indexOf(PCAP_BODY) + PCAP_RESPONSE_LENGTH) {
            int startIndexPCAP = msg.indexOf(PCAP_BODY);
            // Takes 10 characters starting at "0x0000". A message ending sooner is not taken as
            // the reply.
            setEditPermissions(msg.substring(startIndexPCAP, startIndexPCAP + PCAP_RESPONSE_LENGTH), editingPermission);
            pcapFound = true;
        } else if (msg.contains(FIRMWARE_RESPONSE_TOKEN)){
            // send PCAP command
            Pattern pattern = Pattern.compile("\\d+(\\.\\d+)+");
            // The first dotted number in the chunk, such as 14.98.2, is taken as the firmware
            // revision.
            Matcher matcher = pattern.matcher(msg);
            if (matcher.find()) {
                String rev = matcher.group();
                // A rejected revision returns before PCAP is sent, which ends the handshake; when
                // no revision is found, PCAP is sent anyway.
                if(!CompatibilityManager.isAppCompatible(rev, mSystemType)){
                    for (TelnetDataReceiver listener : listeners) {
                        listener.onSystemVersionNotSupported();
                    }
                    return pcapFound;
                }
            }
            outBuffer.print(PCAP_COMMAND + "\r\n");
            outBuffer.flush();
        } else if (msg.contains("NET>")) {
            // send firmware command (to retrieve version)
            outBuffer.print(FIRMWARE_COMMAND + "\r\n");
            outBuffer.flush();
            // The NET> test above also matches GNET> and QNET>; other prompts still get the
            // firmware query but leave the system type unchanged.
            if(msg.contains("GNET>")){
                mSystemType = SystemType.RADIORA2;
            } else if(msg.contains("QNET>")){
                mSystemType = SystemType.HWQS;
            }
        }
        return pcapFound;
    }


    // sets edit permissions for zones 1, 2, and 3
    public void setEditPermissions(String pcapResponse, EditPermissionType[] editingPermissions) {
        // For a reply of 0x00000A04 the tweak byte is 0A (characters 6 and 7) and the build byte
        // is 04 (characters 8 and 9).
        String tweakByte = getBinaryString(pcapResponse.substring(6, 8));
        String buildByte = getBinaryString(pcapResponse.substring(8, 10));

        // Build checks run after tweak checks, so a zone flagged in both ends as Build.
        editingPermissions[0] = EditPermissionType.None;
        editingPermissions[1] = EditPermissionType.None;
        editingPermissions[2] = EditPermissionType.None;

        if (GeneralHelper.isBitOn(tweakByte, 1))
            editingPermissions[0] = EditPermissionType.Tweak;
        if (GeneralHelper.isBitOn(tweakByte, 2))
            editingPermissions[1] = EditPermissionType.Tweak;
        if (GeneralHelper.isBitOn(tweakByte, 3))
            editingPermissions[2] = EditPermissionType.Tweak;
        if (GeneralHelper.isBitOn(buildByte, 1))
            editingPermissions[0] = EditPermissionType.Build;
        if (GeneralHelper.isBitOn(buildByte, 2))
            editingPermissions[1] = EditPermissionType.Build;
        if (GeneralHelper.isBitOn(buildByte, 3))
            editingPermissions[2] = EditPermissionType.Build;
    }

    // Returns a string representing the binary values of a hex string
    private String getBinaryString(String hexString) {
        // For example 0A becomes 10 and then 1010: leading zeros are dropped, and non-hex input
        // throws NumberFormatException.
        int num = Integer.parseInt(hexString, 16);
        return Integer.toBinaryString(num);
    }

    // Thread safe Singleton holder
    private static class QSLoginSingletonHolder {
        private static final QSLogin INSTANCE = new QSLogin();
    }

}
