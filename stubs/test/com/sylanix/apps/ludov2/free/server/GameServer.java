// Stand-in for the game's server: the player server ("DO box", public/), the push server (push/),
// the avatar and flag host (avatars/, countries/) and the solitaire redirect (ludoredirect), as
// one small HTTP server on this machine at the address of the system property snl.server, where
// AppConstants points the app. It keeps players, push registrations and counts in memory and
// computes every answer from them and from the request; images are drawn per number.
// It also stands in for the public match server (public/joinroom, startmatch, getplayer, rolldice,
// playerchat): opponents are drawn from the stored players, dice rolled at random, a chat answered
// by the player addressed. It opens and shuts the Pusher stand-in (PusherServer) with itself and
// serves its channel auth (private/auth, private/reauth), deciding who may sign on to a room.
// It also stands in for the private room server (private/startmatch, pushasyncmessage,
// pushsyncmessage, pullsyncmessage): what it is sent goes to the room's channel, and the throws are
// kept per room for a player who rejoins.
// Start it alone with main(), or as a JUnit rule (started before each test, stopped after).
// More paths: handle("private/auth", request -> ...) before start(); `players` is the store.
package com.sylanix.apps.ludov2.free.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

public class GameServer extends ExternalResource {

    /** Answers one path: a JSONObject or JSONArray (sent as JSON), a byte[] (a PNG) or null (404). */
    public interface Endpoint {
        Object answer(Request request) throws Exception;
    }

    public static class Request {
        /** Below the server's base address, e.g. "public/checkin" or "avatars/7.png". */
        public final String path;
        public final String body;
        public final HttpExchange exchange;

        Request(String path, String body, HttpExchange exchange) {
            this.path = path;
            this.body = body;
            this.exchange = exchange;
        }

        public JSONObject json() throws JSONException {
            return body.isEmpty() ? new JSONObject() : new JSONObject(body);
        }
    }

    public static final int AVATARS = 100;
    public static final int FLAGS = 250;
    /** A player counts as online this long after a check-in. */
    public static final long ONLINE_MILLIS = 10 * 60 * 1000;
    public static final int LEADERBOARD_SIZE = 100;

    /** A player's fields as DOPlayer.setJson reads them (besides id and rank), with a new player's values. */
    private static final String NEW_PLAYER = "{name:'',country:0,profile:0,profileUri:'',wins:0,type:1,isIOS:false,gpgsId:''}";

    /** Players by id in DOPlayer's JSON keys, rank left out (it is computed per answer). */
    public final Map<String, JSONObject> players = new LinkedHashMap<>();
    /** Per player id: time of the last check-in and the wins then. */
    private final Map<String, long[]> checkIns = new HashMap<>();
    /** Push registrations (deviceId, token, appId, appVersion) by device id. */
    public final Map<String, JSONObject> devices = new LinkedHashMap<>();
    /** Push message ids acknowledged by the app, in order. */
    public final List<String> pushAcks = new ArrayList<>();
    public int solitaireRedirects;
    /** The start of each private room whose match has begun, by channel. */
    private final Map<String, JSONObject> starts = new HashMap<>();
    /** The throws pushed to each private room, by room id, in the order received. */
    public final Map<Integer, List<JSONObject>> cache = new HashMap<>();
    /** The Pusher stand-in, open while this server runs. */
    public PusherServer pusher;
    public final Random random = new Random();

    public final String base = System.getProperty("snl.server", "http://127.0.0.1:18080/");
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private HttpServer http;
    private int lastId, lastRoom;

    public GameServer() {
        handle("public/onlineplayers", r -> new JSONObject().put("count", online()));
        handle("public/getavatarscount", r -> new JSONObject().put("count", AVATARS));
        handle("public/checkin", r -> checkIn(r.json().optString("playerId")));
        handle("public/saveplayer", r -> new JSONObject().put("success", true).put("player", answer(newPlayer(r.json()))));
        handle("public/editplayer", r -> {
            JSONObject player = players.get(r.json().optString("playerId"));
            if (player != null) {
                copy(r.json(), player);
            }
            return new JSONObject().put("success", player != null);
        });
        handle("public/findgpgsplayer", r -> found(find("gpgsId", r.json().optString("gpgsId"))));
        handle("public/findfbplayer", r -> found(find("profileUri", r.json().optString("facebookId"))));
        handle("public/leaderboard", r -> leaderboard());
        handle("ludoredirect", r -> new JSONObject().put("redirects", ++solitaireRedirects));
        handle("push/savefcmtoken", r -> {
            devices.put(r.json().optString("deviceId"), r.json());
            return new JSONObject().put("success", true).put("devices", devices.size());
        });
        handle("push/pushAnalytics", r -> {
            pushAcks.add(r.json().optString("messageId"));
            return new JSONObject().put("success", true).put("acks", pushAcks.size());
        });
        handle("avatars/", r -> image(r.path, AVATARS, false));
        handle("countries/", r -> image(r.path, FLAGS, true));
        handle("private/auth", r -> admits(r, false) ? pusher.auth(r) : null);
        handle("private/reauth", r -> admits(r, true) ? pusher.auth(r) : null);
        handle("private/startmatch", r -> {
            starts.put(r.json().getString("channel"), r.json().getJSONObject("message"));
            return relay(r.json());
        });
        handle("private/pushasyncmessage", r -> relay(r.json()));
        handle("private/pushsyncmessage", r -> {
            JSONObject message = r.json().getJSONObject("message");
            List<JSONObject> room = cache.computeIfAbsent(r.json().getInt("roomId"), id -> new ArrayList<>());
            // A push retried after its answer was lost is kept and sent once.
            for (JSONObject cached : room) {
                if (cached.getInt("messageId") == message.getInt("messageId")) {
                    return new JSONObject().put("success", true);
                }
            }
            room.add(message);
            return relay(r.json());
        });
        handle("private/pullsyncmessage", r -> {
            JSONArray missed = new JSONArray();
            for (JSONObject message : cache.getOrDefault(r.json().getInt("roomId"), new ArrayList<>())) {
                if (message.getInt("messageId") > r.json().getInt("messageId")) {
                    missed.put(message);
                }
            }
            return new JSONObject().put("cache", missed);
        });
        handle("public/joinroom", r -> new JSONObject().put("roomId", ++lastRoom).put("channel", "presence-public-" + lastRoom));
        handle("public/startmatch", r -> opponents(r.json()));
        handle("public/getplayer", r -> {
            JSONObject player = players.get(r.json().optString("objectId"));
            return player == null ? null : opponent(player);
        });
        handle("public/rolldice", r -> new JSONObject().put("dice", 1 + random.nextInt(6)));
        handle("public/playerchat", r -> {
            // The first player addressed answers on the room's channel with the same words.
            JSONObject chat = r.json(), player = players.get(chat.getJSONArray("to").optString(0));
            if (player != null) {
                pusher.trigger(chat.getString("channel"), "sendChat", new JSONObject().put("playerId", player.getString("id"))
                        .put("name", player.getString("name")).put("message", chat.getString("message")));
            }
            return new JSONObject().put("success", player != null);
        });
    }

    /** A path ending in "/" answers every file directly in that folder. */
    public void handle(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public void start() throws IOException {
        URI uri = URI.create(base);
        final String root = uri.getPath();
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        http.createContext(root, exchange -> serve(exchange, exchange.getRequestURI().getPath().substring(root.length())));
        http.start();
        pusher = PusherServer.open();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (pusher != null) {
            pusher.shut();
        }
    }

    @Override
    protected void before() throws IOException {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer();
        server.start();
        System.out.println("The game's server stand-in answers on " + server.base + ", Pusher's on " + server.pusher.getAddress());
    }

    /** Stores a new player under a new id, with the given fields over a new player's values. */
    public synchronized JSONObject newPlayer(JSONObject fields) throws JSONException {
        JSONObject player = new JSONObject(NEW_PLAYER);
        copy(fields, player);
        player.put("id", "P" + (++lastId));
        players.put(player.getString("id"), player);
        return player;
    }

    /** The player with the given value under key, or null; an empty value finds nobody. */
    public synchronized JSONObject find(String key, String value) {
        for (JSONObject player : players.values()) {
            if (!value.isEmpty() && value.equals(player.optString(key))) {
                return player;
            }
        }
        return null;
    }

    /** 1 + the number of players with more wins. */
    public synchronized int rank(JSONObject player) {
        int rank = 1;
        for (JSONObject other : players.values()) {
            if (other.optInt("wins") > player.optInt("wins")) {
                rank++;
            }
        }
        return rank;
    }

    public synchronized int online() {
        int count = 0;
        for (long[] checkIn : checkIns.values()) {
            if (System.currentTimeMillis() - checkIn[0] < ONLINE_MILLIS) {
                count++;
            }
        }
        return count;
    }

    private synchronized void serve(HttpExchange exchange, String path) throws IOException {
        byte[] reply;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                endpoint = endpoints.get(path.substring(0, path.lastIndexOf('/') + 1));
            }
            Object answer = endpoint == null ? null : endpoint.answer(new Request(path, body.toString("UTF-8"), exchange));
            if (answer instanceof byte[]) {
                reply = (byte[]) answer;
                type = "image/png";
            } else {
                reply = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
                status = answer == null ? 404 : 200;
            }
        } catch (Exception e) {
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            status = 400;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private JSONObject checkIn(String playerId) throws JSONException {
        JSONObject player = players.get(playerId);
        JSONObject reply = new JSONObject().put("success", player != null);
        if (player != null) {
            int wins = player.optInt("wins");
            long[] last = checkIns.get(playerId);
            checkIns.put(playerId, new long[] {System.currentTimeMillis(), wins});
            // The streak is what the player won since the check-in before.
            reply.put("wins", wins).put("winningStreak", last == null ? 0 : wins - last[1]);
        }
        return reply.put("count", online());
    }

    /**
     * Who may sign on to a room's channel: a member already in it (the client signs again after
     * reconnecting by itself); the host (mode 0) while nobody is in it; a friend (mode 1) while it
     * has members, fewer than four, and no match has started; on reauth, a player of the started
     * match.
     */
    private boolean admits(Request request, boolean reauth) throws Exception {
        String channel = URLDecoder.decode(request.body.replaceAll(".*channel_name=([^&]*).*", "$1"), "UTF-8");
        String id = request.exchange.getRequestHeaders().getFirst("objectid");
        Map<String, JSONObject> present = pusher.members(channel);
        JSONObject start = starts.get(channel);
        if (present.containsKey(id)) {
            return true;
        } else if (reauth) {
            return start != null && Arrays.asList(start.optString("greenPlayerId"), start.optString("redPlayerId"),
                    start.optString("bluePlayerId"), start.optString("yellowPlayerId")).contains(id);
        }
        return "0".equals(request.exchange.getRequestHeaders().getFirst("mode")) ? present.isEmpty()
                : !present.isEmpty() && present.size() < 4 && start == null;
    }

    /** Sends the message on the channel as the event, to every member. */
    private JSONObject relay(JSONObject push) throws JSONException {
        pusher.trigger(push.getString("channel"), push.getString("event"), push.getJSONObject("message"));
        return new JSONObject().put("success", true);
    }

    /**
     * totalPlayers - 1 opponents for the player asking, at random; type 8 puts the players of
     * countryId first, 9 the newest, 10 those with most wins. Too few players: 404.
     */
    private JSONArray opponents(JSONObject request) throws JSONException {
        List<JSONObject> pool = new ArrayList<>(players.values());
        pool.remove(players.get(request.optString("playerId")));
        Collections.shuffle(pool, random);
        int type = request.optInt("type"), country = request.optInt("countryId");
        pool.sort((a, b) -> type == 8 ? Boolean.compare(b.optInt("country") == country, a.optInt("country") == country)
                : type == 9 ? Integer.parseInt(b.optString("id").substring(1)) - Integer.parseInt(a.optString("id").substring(1))
                : type == 10 ? b.optInt("wins") - a.optInt("wins") : 0);
        int wanted = request.optInt("totalPlayers") - 1;
        if (pool.size() < wanted) {
            return null;
        }
        JSONArray opponents = new JSONArray();
        for (JSONObject player : pool.subList(0, wanted)) {
            opponents.put(opponent(player));
        }
        return opponents;
    }

    /** A player in the keys of DOPlayer.setObject(JSONObject). */
    private static JSONObject opponent(JSONObject player) throws JSONException {
        return new JSONObject().put("objectID", player.getString("id")).put("playerName", player.getString("name"))
                .put("countryID", player.getInt("country")).put("profileID", player.getInt("profile"))
                .put("profileURI", player.getString("profileUri")).put("totalWins", player.getInt("wins"))
                .put("type", player.getInt("type")).put("isIOS", player.getBoolean("isIOS"));
    }

    private JSONObject found(JSONObject player) throws JSONException {
        JSONObject reply = new JSONObject().put("success", player != null);
        return player == null ? reply : reply.put("player", answer(player));
    }

    private JSONObject answer(JSONObject player) throws JSONException {
        return new JSONObject(player.toString()).put("rank", rank(player));
    }

    private JSONObject leaderboard() throws JSONException {
        List<JSONObject> ranked = new ArrayList<>(players.values());
        ranked.sort((a, b) -> b.optInt("wins") - a.optInt("wins"));
        JSONArray scores = new JSONArray();
        for (JSONObject player : ranked.subList(0, Math.min(LEADERBOARD_SIZE, ranked.size()))) {
            String avatar = player.optInt("profile") > 0 || player.optString("profileUri").isEmpty()
                    ? base + "avatars/" + player.optInt("profile") + ".png"
                    : "https://graph.facebook.com/" + player.optString("profileUri") + "/picture?height=100&width=100";
            scores.put(new JSONObject().put("name", player.optString("name")).put("wins", player.optInt("wins"))
                    .put("rank", rank(player)).put("avatarURI", avatar));
        }
        return new JSONObject().put("scores", scores);
    }

    private static void copy(JSONObject from, JSONObject player) throws JSONException {
        for (Iterator<String> keys = new JSONObject(NEW_PLAYER).keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (from.has(key)) {
                player.put(key, from.get(key));
            }
        }
    }

    /** "<n>.png" for n from 1 to count: a disc (avatar) or three bands (flag) in colours drawn from n. */
    private static byte[] image(String path, int count, boolean flag) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int n = name.matches("\\d+\\.png") ? Integer.parseInt(name.substring(0, name.length() - 4)) : 0;
        if (n < 1 || n > count) {
            return null;
        }
        int size = 64;
        int first = Color.HSBtoRGB(n * 0.618f, 0.7f, 0.9f);
        int second = Color.HSBtoRGB(n * 0.618f + 0.5f, 0.7f, 0.6f);
        BufferedImage image = new BufferedImage(size, flag ? size * 2 / 3 : size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < size; x++) {
                int dx = x - size / 2, dy = y - size / 2;
                int rgb = flag ? (y * 3 / image.getHeight() == 1 ? 0xffffff : y < image.getHeight() / 3 ? first : second)
                        : (dx * dx + dy * dy < size * size / 9 ? first : second);
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
