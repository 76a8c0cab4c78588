// Stand-in for Pusher, the hosted WebSocket service that pusher-java-client reaches: a small server
// speaking the Pusher protocol on this machine, at the system property snl.pusher ("host:port",
// plain ws), where AppConstants points the client. GameServer opens and shuts it with itself and
// serves its channel auth (private/auth, private/reauth). It keeps sockets, channels and presence
// members in memory: connection_established, ping/pong, subscribe (private and presence channels
// checked against the auth signature) and unsubscribe, member_added/member_removed (also when a
// socket closes), client-* events relayed to the other sockets of the channel, and events that the
// server side sends with trigger(channel, event, data). drop(userId) loses one player's sockets.
package com.sylanix.apps.ludov2.free.server;

import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PusherServer extends WebSocketServer {

    public static final String KEY = "stand-in", SECRET = "stand-in-secret";

    /** Presence members per channel: user_id to user_info, in order of joining. */
    private final Map<String, Map<String, JSONObject>> members = new HashMap<>();
    /** The sockets subscribed to each channel, with their user_id ("" off presence channels). */
    private final Map<String, Map<WebSocket, String>> channels = new HashMap<>();
    private final Map<WebSocket, String> socketIds = new HashMap<>();
    private int lastSocket;
    private boolean accepting;
    /**
     * One listener per JVM: java-websocket 1.4.1 binds without SO_REUSEADDR, so a stopped server's
     * port stays taken while its closed connections wait.
     */
    private static PusherServer running;

    private PusherServer() {
        super(address());
    }

    /** Listens (from the first call on) and accepts sockets until shut. */
    public static synchronized PusherServer open() {
        if (running == null) {
            running = new PusherServer();
            running.start();
        }
        synchronized (running) {
            running.accepting = true;
        }
        return running;
    }

    /** As if the service went away: closes every socket, forgets all, refuses sockets until open(). */
    public void shut() {
        List<WebSocket> sockets;
        synchronized (this) {
            accepting = false;
            sockets = new ArrayList<>(socketIds.keySet());
            socketIds.clear();
            channels.clear();
            members.clear();
        }
        // Outside the lock: a closing socket's thread may be waiting for it.
        for (WebSocket socket : sockets) {
            socket.close();
        }
    }

    private static InetSocketAddress address() {
        String[] server = System.getProperty("snl.pusher", "127.0.0.1:18081").split(":");
        return new InetSocketAddress(server[0], Integer.parseInt(server[1]));
    }

    /** Starts listening and returns once a socket can connect. */
    @Override
    public void start() {
        super.start();
        for (long end = System.currentTimeMillis() + 5000; ; ) {
            try (Socket probe = new Socket(getAddress().getAddress(), getPort())) {
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw new IllegalStateException("Pusher stand-in not listening", e);
            }
        }
    }

    /** The presence members of a channel now: user_id to user_info. */
    public synchronized Map<String, JSONObject> members(String channel) {
        return new LinkedHashMap<>(members.getOrDefault(channel, new HashMap<>()));
    }

    /** Sends an event to every socket on the channel, as Pusher's server API does. */
    public synchronized void trigger(String channel, String event, JSONObject data) throws JSONException {
        send(channel, null, frame(event, channel, data.toString()));
    }

    /** As if a player's network went away: the player's sockets leave their channels and close. */
    public void drop(String userId) {
        Set<WebSocket> sockets = new HashSet<>();
        synchronized (this) {
            for (Map<WebSocket, String> channel : channels.values()) {
                for (Map.Entry<WebSocket, String> socket : channel.entrySet()) {
                    if (socket.getValue().equals(userId)) {
                        sockets.add(socket.getKey());
                    }
                }
            }
            for (WebSocket socket : sockets) {
                onClose(socket, 0, "", false);
            }
        }
        for (WebSocket socket : sockets) {
            socket.close();
        }
    }

    /**
     * The auth endpoint, once the game's server admits the player: answers the signature and
     * channel_data that let this socket subscribe as the player the headers describe.
     */
    public synchronized JSONObject auth(GameServer.Request request) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : request.body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String channel = form.get("channel_name");
        com.sun.net.httpserver.Headers h = request.exchange.getRequestHeaders();
        JSONObject info = new JSONObject().put("playerName", h.getFirst("playername")).put("countryID", h.getFirst("countryid"))
                .put("profileID", h.getFirst("profileid")).put("profileURI", h.getFirst("profileuri"))
                .put("totalWins", h.getFirst("totalwins")).put("type", h.getFirst("type"))
                .put("isIOS", h.getFirst("isios")).put("isHost", h.getFirst("ishost"));
        String channelData = new JSONObject().put("user_id", h.getFirst("objectid")).put("user_info", info).toString();
        return new JSONObject().put("auth", KEY + ":" + sign(form.get("socket_id") + ":" + channel + ":" + channelData))
                .put("channel_data", channelData);
    }

    @Override
    public synchronized void onOpen(WebSocket socket, ClientHandshake handshake) {
        if (!accepting) {
            socket.close();
            return;
        }
        String id = (++lastSocket) + "." + socket.getRemoteSocketAddress().getPort();
        socketIds.put(socket, id);
        socket.send(frame("pusher:connection_established", null, "{\"socket_id\":\"" + id + "\",\"activity_timeout\":120}"));
    }

    @Override
    public synchronized void onMessage(WebSocket socket, String message) {
        try {
            JSONObject frame = new JSONObject(message);
            String event = frame.getString("event");
            JSONObject data = frame.optJSONObject("data");
            if (event.equals("pusher:ping")) {
                socket.send(frame("pusher:pong", null, "{}"));
            } else if (event.equals("pusher:subscribe")) {
                subscribe(socket, data.getString("channel"), data.optString("auth"), data.optString("channel_data", null));
            } else if (event.equals("pusher:unsubscribe")) {
                leave(socket, data.getString("channel"));
            } else if (event.startsWith("client-") && channels.getOrDefault(frame.optString("channel"), new HashMap<>()).containsKey(socket)) {
                send(frame.getString("channel"), socket, message);
            }
        } catch (Exception e) {
            socket.send(frame("pusher:error", null, "{\"message\":\"" + e + "\",\"code\":4200}"));
        }
    }

    @Override
    public synchronized void onClose(WebSocket socket, int code, String reason, boolean remote) {
        for (String channel : new ArrayList<>(channels.keySet())) {
            leave(socket, channel);
        }
        socketIds.remove(socket);
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
    }

    private void subscribe(WebSocket socket, String channel, String auth, String channelData) throws Exception {
        boolean presence = channel.startsWith("presence-");
        if ((presence || channel.startsWith("private-"))
                && !auth.equals(KEY + ":" + sign(socketIds.get(socket) + ":" + channel + (presence ? ":" + channelData : "")))) {
            socket.send(frame("pusher:error", null, "{\"message\":\"Invalid signature\",\"code\":4009}"));
            return;
        }
        Map<WebSocket, String> sockets = channels.computeIfAbsent(channel, c -> new HashMap<>());
        Map<String, JSONObject> present = members.computeIfAbsent(channel, c -> new LinkedHashMap<>());
        String userId = "";
        boolean added = false;
        if (presence) {
            JSONObject member = new JSONObject(channelData);
            userId = member.getString("user_id");
            added = !present.containsKey(userId);
            present.put(userId, member.optJSONObject("user_info"));
        }
        sockets.put(socket, userId);
        JSONObject hash = new JSONObject();
        for (Map.Entry<String, JSONObject> m : present.entrySet()) {
            hash.put(m.getKey(), m.getValue());
        }
        JSONObject presenceData = new JSONObject().put("ids", new JSONArray(present.keySet())).put("hash", hash).put("count", present.size());
        socket.send(frame("pusher_internal:subscription_succeeded", channel, presence ? new JSONObject().put("presence", presenceData).toString() : "{}"));
        if (added) {
            send(channel, socket, frame("pusher_internal:member_added", channel,
                    new JSONObject().put("user_id", userId).put("user_info", present.get(userId)).toString()));
        }
    }

    private void leave(WebSocket socket, String channel) {
        Map<WebSocket, String> sockets = channels.get(channel);
        if (sockets == null || !sockets.containsKey(socket)) {
            return;
        }
        String userId = sockets.remove(socket);
        if (channel.startsWith("presence-") && !sockets.containsValue(userId)) {
            members.get(channel).remove(userId);
            send(channel, socket, frame("pusher_internal:member_removed", channel, "{\"user_id\":\"" + userId + "\"}"));
        }
    }

    /** Sends a frame to the sockets on the channel, all but one (or none: null). */
    private void send(String channel, WebSocket except, String frame) {
        List<WebSocket> sockets = new ArrayList<>(channels.getOrDefault(channel, new HashMap<>()).keySet());
        for (WebSocket socket : sockets) {
            if (socket != except && socket.isOpen()) {
                socket.send(frame);
            }
        }
    }

    /** A frame as the client reads it: data is a JSON text inside the JSON. */
    private static String frame(String event, String channel, String data) {
        try {
            JSONObject frame = new JSONObject().put("event", event).put("data", data);
            return (channel == null ? frame : frame.put("channel", channel)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
