/*
 * Singleton that owns the telnet socket to the processor. connect closes any earlier socket and
 * starts a "telnet" thread. That thread opens the socket, publishes its writer, tells receivers it
 * has connected, and reads until the stream ends. Until login finishes, each raw chunk goes to
 * QSLogin together with the shared permission array, writer and receivers. After login, bytes are
 * cut into CRLF lines, and each line's part from "~" goes to the HVAC reply queue, every time
 * clock and every receiver. sendCommands can write from any thread. The HVAC query blocks its
 * caller on a queue that only the reader thread fills.
 */
package com.dradalor.lutronhome.manager;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.communication.strategy.QSLogin;
import com.dradalor.lutronhome.listener.TelnetDataReceiver;
import com.dradalor.lutronhome.model.TimeClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The telnet connection to the processor: logs in, then hands each line the processor reports
 * to the registered receivers.
 */
public class TelnetManager {
    // Action of the HVAC command that asks whether emergency heat is available (1 = yes)
    private static final int EM_HEAT_AVAILABILITY_ACTION = 18;
    /**
     * Three seconds to wait for the HVAC answer.
     */
    private static final long QUERY_TIMEOUT_MS = 3000;
    private static final TelnetManager INSTANCE = new TelnetManager();

    /**
     * Copy-on-write lets receivers and clocks be added or removed while the reader thread iterates
     * them.
     */
    private final List<TelnetDataReceiver> receivers = new CopyOnWriteArrayList<>();
    private final List<TimeClock> timeClocks = new CopyOnWriteArrayList<>();
    /**
     * The reader thread offers HVAC lines here and the query caller polls them.
     */
    private final BlockingQueue<String> hvacReplies = new LinkedBlockingQueue<>();
    // Edit permissions of zones 1-3, as read at login
    private final EditPermissionType[] editPermissions = {EditPermissionType.None, EditPermissionType.None,
            EditPermissionType.None};
    /**
     * Both fields are set on the connection thread and read from others, hence volatile.
     */
    private volatile Socket socket;
    private volatile PrintWriter out;

    public static TelnetManager getInstance() {
        return INSTANCE;
    }

    public void addReceiver(TelnetDataReceiver receiver) {
        receivers.add(receiver);
    }

    public void removeReceiver(TelnetDataReceiver receiver) {
        receivers.remove(receiver);
    }

    public void addTimeClockUpdateReceiver(TimeClock timeClock) {
        timeClocks.add(timeClock);
    }

    public EditPermissionType[] getEditPermissions() {
        return editPermissions;
    }

    // Closes any earlier connection, then connects and reads on a thread of its own
    public void connect(String host, int port, String username, String password) {
        // Closing the old socket makes its blocked read throw, so the old thread reports
        // disconnection and ends.
        Socket old = socket;
        if (old != null) {
            try {
                old.close();
            } catch (IOException e) {
                DebugLog.getInstance().logException(e);
            }
        }
        new Thread(() -> {
            // Try-with-resources closes the socket when reading ends or fails.
            try (Socket s = new Socket(host, port)) {
                // The socket and writer are published before receivers hear of the connection, so
                // they can send commands right away.
                socket = s;
                out = new PrintWriter(s.getOutputStream());
                for (TelnetDataReceiver receiver : receivers) {
                    receiver.onTelnetConnected();
                }
                try {
                    read(s.getInputStream(), username, password);
                } finally {
                    // Disconnection is reported even when reading throws. If the socket never
                    // opens, receivers get neither callback and the error is only logged.
                    for (TelnetDataReceiver receiver : receivers) {
                        receiver.onTelnetDisconnected();
                    }
                }
            } catch (IOException e) {
                DebugLog.getInstance().logException(e);
            }
        }, "telnet").start();
    }

    private void read(InputStream in, String username, String password) throws IOException {
        // Reads come in chunks of up to 4096 bytes; a line may be split across chunks.
        byte[] buffer = new byte[4096];
        StringBuilder pending = new StringBuilder();
        boolean loggedIn = false;
        int length;
        while ((length = in.read(buffer)) != -1) {
            if (!loggedIn) {
                // Each chunk goes in as an exact-length copy. The strategy returns true only once
                // login is complete, so a reply cut short by a read returns false and the next
                // chunk is tried.
                loggedIn = QSLogin.getInstance().login(editPermissions, username, password,
                        Arrays.copyOf(buffer, length), out, receivers);
                if (loggedIn) {
                    // The HVAC query waits for this thread to read its answer
                    new Thread(SystemVerificationManager::verifySystem, "verification").start();
                }
                // Chunks consumed by login are not added to the pending line buffer.
                continue;
            }
            pending.append(new String(buffer, 0, length));
            // Each pass handles one complete line and deletes it with its CRLF, leaving a partial
            // line for the next read. For example, "QNET> ~TIMECLOCK,1,5,1,1\r\n~HV" gives end 24
            // and start 6. The line "~TIMECLOCK,1,5,1,1" is forwarded and "~HV" is kept.
            for (int end; (end = pending.indexOf("\r\n")) >= 0; pending.delete(0, end + 2)) {
                // Reports start with "~"; a prompt may stand before one
                int start = pending.indexOf("~");
                // A line with no "~" before its CRLF, such as a bare prompt, is dropped. The check
                // start < end stops a tilde in a later line from being taken.
                if (start >= 0 && start < end) {
                    lineReceived(pending.substring(start, end));
                }
            }
        }
    }

    private void lineReceived(String line) {
        // HVAC lines are queued even when no query waits; the next query clears them.
        if (line.startsWith("~HVAC,")) {
            hvacReplies.offer(line);
        }
        // Every clock sees every line and filters for its own id.
        for (TimeClock timeClock : timeClocks) {
            timeClock.timeClockUpdateReceived(line);
        }
        for (TelnetDataReceiver receiver : receivers) {
            receiver.telnetDataReceived(line);
        }
    }

    /**
     * Before the first connection this does nothing. Each command gets a CRLF, and the batch is
     * flushed once.
     */
    public void sendCommands(String... commands) {
        PrintWriter writer = out;
        if (writer != null) {
            for (String command : commands) {
                writer.print(command + "\r\n");
            }
            writer.flush();
        }
    }

    // Asks the processor whether the HVAC can use emergency heat; no answer in time counts as no
    public boolean sendHVACEmergencyModeAvailabilityQueryCommand(int integrationId) {
        // For id 1 the expected prefix is "~HVAC,1,18,", so "~HVAC,1,18,1" returns true.
        String reply = "~HVAC," + integrationId + "," + EM_HEAT_AVAILABILITY_ACTION + ",";
        // Clearing before sending keeps an earlier answer from being taken for this one.
        hvacReplies.clear();
        sendCommands("?HVAC," + integrationId + "," + EM_HEAT_AVAILABILITY_ACTION);
        long deadline = System.currentTimeMillis() + QUERY_TIMEOUT_MS;
        try {
            String line;
            // The remaining time is recomputed on each poll, and other HVAC lines are skipped
            // without resetting it. Once the deadline passes, poll returns null at once and the
            // loop ends.
            while ((line = hvacReplies.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                if (line.startsWith(reply)) {
                    // Only an exact "1" means available; any other value is false.
                    return line.substring(reply.length()).equals("1");
                }
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller, and the query answers false.
            Thread.currentThread().interrupt();
        }
        return false;
    }
}
