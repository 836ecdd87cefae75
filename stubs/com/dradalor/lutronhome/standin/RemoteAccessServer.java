package com.dradalor.lutronhome.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the remote-access server (sign-in and payment record): a loopback HTTP server for
 * one account. "/payment" records the order id when the purchase JSON carries it; "/login" answers
 * the account's demo flag. Anything else, or another account, is refused.
 */
public class RemoteAccessServer implements HttpHandler {
    public final List<String> payments = new CopyOnWriteArrayList<>();
    private final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    private final String account;
    private final boolean demo;

    public RemoteAccessServer(String account, boolean demo) throws IOException {
        this.account = account;
        this.demo = demo;
        server.createContext("/", this);
        server.start();
    }

    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String reply = null;
        try (Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A")) {
            JSONObject body = new JSONObject(in.hasNext() ? in.next() : "{}");
            String path = exchange.getRequestURI().getPath();
            if (account.equals(body.optString("account")) && path.equals("/login")) {
                reply = new JSONObject().put("demo", demo).toString();
            } else if (account.equals(body.optString("account")) && path.equals("/payment")
                    && new JSONObject(body.getString("purchase")).getString("orderId").equals(body.getString("orderId"))) {
                payments.add(body.getString("orderId"));
                reply = "OK";
            }
        } catch (JSONException e) {
            // refused below
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 403 : 200, bytes.length > 0 ? bytes.length : -1);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
