package com.dradalor.lutronhome.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the lighting processor (a device): a loopback telnet server speaking the few
 * integration-protocol lines the app sends, answering from the values it was started with and
 * keeping every line it received.
 */
public class ProcessorServer extends Thread {
    public final List<String> received = new CopyOnWriteArrayList<>();
    // Answers to "?" queries: "HVAC,1,18" -> "1" is answered "~HVAC,1,18,1"
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    private final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    private final String username, password, prompt, firmware, pcap;

    public ProcessorServer(String username, String password, String prompt, String firmware, String pcap)
            throws IOException {
        this.username = username;
        this.password = password;
        this.prompt = prompt;
        this.firmware = firmware;
        this.pcap = pcap;
        setDaemon(true);
        start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        while (true) {
            try (Socket client = server.accept()) {
                serve(new BufferedReader(new InputStreamReader(client.getInputStream())),
                        new OutputStreamWriter(client.getOutputStream()));
            } catch (IOException e) {
                // the client went away; wait for the next one
            }
        }
    }

    private void serve(BufferedReader in, Writer out) throws IOException {
        String greeting = "login: ";
        while (!(username.equals(ask(out, greeting, in)) & password.equals(ask(out, "password: ", in)))) {
            greeting = "bad login\r\nlogin: ";
        }
        String line;
        send(out, "\r\n" + prompt);
        while ((line = in.readLine()) != null) {
            received.add(line);
            String reply = "";
            if (line.equals("FIRMWAREREV")) {
                reply = "OS Firmware Revision = " + firmware + "\r\n";
            } else if (line.equals("PCAP")) {
                reply = pcap + "\r\n";
            } else if (line.startsWith("?") && answers.containsKey(line.substring(1))) {
                reply = "~" + line.substring(1) + "," + answers.get(line.substring(1)) + "\r\n";
            }
            send(out, reply + prompt);
        }
    }

    private void send(Writer out, String text) throws IOException {
        out.write(text);
        out.flush();
    }

    // Sends the prompt and returns the line that answers it
    private String ask(Writer out, String text, BufferedReader in) throws IOException {
        send(out, text);
        String line = in.readLine();
        if (line == null) {
            throw new IOException("closed");
        }
        received.add(line);
        return line;
    }
}
