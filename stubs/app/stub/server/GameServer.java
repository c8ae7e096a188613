// Stand-in for the game's server (and ad zone host) for running and testing the app here.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the app's calls on /global, /player and /match (the "method" parameter, in the query or
 * the form body, picks the call; signature and Token are ignored) and GET /ads/zone/<zone>. The
 * fixed data comes from the resource stub/server/game-data.json; what the app sends is kept in
 * memory. Requests run one at a time on the server's dispatcher thread.
 */
public final class GameServer {
    private static final int PAGE_SIZE = 10;
    private static final int STATUS_OPEN = 0, STATUS_PLAYED = 1, STATUS_DONE = 2, STATUS_CANCELLED = 3;

    private final HttpServer http;
    private final JSONObject data;
    private final long startTime = System.currentTimeMillis();
    private final Map<String, JSONObject> players = new LinkedHashMap<>();
    private final Map<String, JSONObject> matches = new HashMap<>();
    private final Map<String, List<JSONObject>> notifies = new HashMap<>();
    private final Map<String, Set<String>> devices = new HashMap<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private final List<JSONObject> scoreEvents = new ArrayList<>();
    private int nextId = 1;

    private GameServer(int port) throws Exception {
        data = new JSONObject(readResource("game-data.json"));
        JSONArray seed = data.getJSONArray("players");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject p = seed.getJSONObject(i);
            players.put(p.getString("id"), p);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String path : new String[] {"/global", "/player", "/match", "/ads/zone/"}) {
            http.createContext(path, this::handle);
        }
    }

    public static GameServer start(int port) throws Exception {
        GameServer server = new GameServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Changes a value of config_app (e.g. update_version) for the calls that follow. */
    public void setConfig(String key, Object value) throws Exception {
        data.getJSONObject("config_app").put(key, value);
    }

    /** The device tokens the player has registered (addPlayerDevice) and not removed. */
    public Set<String> devices(String playerId) {
        return new HashSet<>(devices.getOrDefault(playerId, new HashSet<>()));
    }

    /** A copy of the match as stored now, or null when there is none (never started or deleted). */
    public JSONObject match(String id) throws Exception {
        return matches.containsKey(id) ? new JSONObject(matches.get(id).toString()) : null;
    }

    /** The reportSentence calls received, oldest first. */
    public List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    /** Starts on the port given (default 0 = a free one), prints the base URL and runs until killed. */
    public static void main(String[] args) throws Exception {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/ads/zone/")) {
                // a zone the data lacks answers with an error code
                JSONArray ads = data.getJSONObject("ads").optJSONArray(path.substring("/ads/zone/".length()));
                body = ads == null ? new JSONObject().put("code", 1).toString()
                        : new JSONObject().put("code", 0).put("data", new JSONObject().put("item", ads)).toString();
            } else {
                Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
                if ("POST".equals(ex.getRequestMethod())) {
                    params.putAll(parseForm(new String(readAll(ex.getRequestBody()), "UTF-8")));
                }
                Object result = call(params.get("method"), params);
                body = new JSONObject().put("error_code", result == null ? 1 : 0)
                        .put("data", result == null ? JSONObject.NULL : result).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = "";
        }
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Returns the "data" value, or null for an unknown method or a failed call (error_code 1). */
    private Object call(String method, Map<String, String> p) throws Exception {
        if (method == null) {
            return null;
        }
        switch (method) {
            // /global
            case "getAppConfig":     return new JSONObject().put("config_app", data.get("config_app"));
            case "getGameLanguage":  return new JSONObject().put("game_language", data.get("game_language"));
            case "getGameLevel":     return new JSONObject().put("game_level", data.get("game_level"));
            case "getGameMoney":     return new JSONObject().put("game_money", data.get("game_money"));
            case "getGameItem":      return new JSONObject().put("game_item", data.get("game_item"));
            case "buyGameItem":      return buyItem(players.get(p.get("player")), findItem(p.get("item")));
            case "useGameItem":      return useItems(players.get(p.get("player")), p.get("items"));
            case "reportSentence":
                reports.add(new JSONObject(p));
                return true;

            // /player
            case "getPlayerInfo":    return signIn(p.get("id"), p.get("name"), p.get("avatar"));
            case "getPlayerInfos": {
                JSONArray list = new JSONArray();
                for (String id : String.valueOf(p.get("ids")).split(",")) {
                    if (players.containsKey(id.trim())) list.put(players.get(id.trim()));
                }
                return new JSONObject().put("player_info", list);
            }
            case "getPlayerTopWeek":  return new JSONObject().put("top_week", top(p));
            case "getPlayerTopMonth": return new JSONObject().put("top_month", top(p));
            case "getPlayerTopYear":  return new JSONObject().put("top_year", top(p));
            case "getPlayerChallengeWorld":   return new JSONObject().put("player_info", opponents(p.get("id"), null, p));
            case "getPlayerChallengeSimilar": return new JSONObject().put("player_info", opponents(p.get("id"), p.get("level"), p));
            case "getPlayerNotify": {
                List<JSONObject> list = notifies.get(p.get("id"));
                return new JSONObject().put("player_notify", page(list == null ? new ArrayList<Object>() : list, p));
            }
            case "deletePlayerNotify": {
                List<JSONObject> list = notifies.get(p.get("id"));
                if (list != null) {
                    for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
                        if (it.next().getString("id").equals(p.get("notify"))) it.remove();
                    }
                }
                return true;
            }
            case "getPlayerMessage":  return new JSONObject().put("player_message", page(messages(p.get("id")), p));
            case "addPlayerDevice":
                devices.computeIfAbsent(p.get("id"), k -> new HashSet<>()).add(p.get("device"));
                return true;
            case "removePlayerDevice":
                devices.computeIfAbsent(p.get("id"), k -> new HashSet<>()).remove(p.get("device"));
                return true;
            case "getPlayerScoreWeek":  return new JSONObject().put("score_week", scoreSeries(p, "week"));
            case "getPlayerScoreMonth": return new JSONObject().put("score_month", scoreSeries(p, "month"));

            // /match
            case "startTrialMatch":     return new JSONObject().put("trial_match", newMatch(1, p.get("guest"), null));
            case "startSingleMatch":    return new JSONObject().put("single_match", newMatch(1, p.get("player"), null));
            case "startChallengeMatch": return new JSONObject().put("challenge_match", newMatch(2, p.get("player_1"), p.get("player_2")));
            case "joinChallengeMatch":  return wrap("challenge_match", matches.get(p.get("match")));
            case "endTrialMatch":       return wrap("trial_match", endRound(p, "round_1", null));
            case "endSingleMatch":      return wrap("single_match", endRound(p, "round_1", "single_score"));
            case "endChallengeMatch1": {
                JSONObject match = endRound(p, "round_1", "challenge_score");
                if (match != null) notify(match, 1);
                return wrap("challenge_match", match);
            }
            case "endChallengeMatch2": {
                JSONObject match = endRound(p, "round_2", "challenge_score");
                if (match != null) finishChallenge(match);
                return wrap("challenge_match", match);
            }
            case "cancelChallengeMatch": {
                JSONObject match = matches.get(p.get("match"));
                if (match == null) return null;
                match.put("status", STATUS_CANCELLED).put("finished", System.currentTimeMillis());
                add(p.get("player_2"), "cancel_num", 1);
                notify(match, 3);
                return new JSONObject().put("challenge_match", match);
            }
            case "deleteTrialMatch":
            case "deleteSingleMatch":
            case "deleteChallengeMatch":
                matches.remove(p.get("match"));
                return true;
            default:
                return null;
        }
    }

    // ---- players and items

    private JSONObject signIn(String id, String name, String avatar) throws Exception {
        if (id == null || id.length() == 0) {
            return null;
        }
        JSONObject player = players.get(id);
        if (player == null) {
            player = new JSONObject(data.getJSONObject("new_player").toString()).put("id", id);
            players.put(id, player);
        }
        player.put("name", name).put("avatar", avatar).put("status", 1);
        return new JSONObject().put("player_info", player);
    }

    private JSONObject findItem(String id) throws Exception {
        JSONArray items = data.getJSONArray("game_item");
        for (int i = 0; i < items.length(); i++) {
            if (String.valueOf(items.getJSONObject(i).getInt("id")).equals(id)) return items.getJSONObject(i);
        }
        return null;
    }

    /** Money is the single plus challenge score (taken from the single score first). */
    private boolean buyItem(JSONObject player, JSONObject item) throws Exception {
        if (player == null || item == null) {
            return false;
        }
        long price = item.getLong("price");
        String type = item.getString("type");
        if (type.equals("money")) {
            long single = player.getLong("single_score");
            if (single + player.getLong("challenge_score") < price) return false;
            player.put("single_score", Math.max(0, single - price));
            player.put("challenge_score", player.getLong("challenge_score") - Math.max(0, price - single));
        } else if (type.equals("diamond")) {
            if (player.getLong("diamond") < price) return false;
            player.put("diamond", player.getLong("diamond") - price);
        }
        add(player.getString("id"), item.getString("tag"), item.getInt("quantity"));
        return true;
    }

    /** items is e.g. "help_50_50-2,help_audience-1". */
    private boolean useItems(JSONObject player, String items) throws Exception {
        if (player == null || items == null) {
            return false;
        }
        for (String part : items.split(",")) {
            int dash = part.lastIndexOf('-');
            if (dash <= 0) continue;
            String tag = part.substring(0, dash);
            player.put(tag, Math.max(0, player.optInt(tag) - Integer.parseInt(part.substring(dash + 1))));
        }
        return true;
    }

    private void add(String playerId, String field, long amount) throws Exception {
        JSONObject player = players.get(playerId);
        if (player != null) {
            player.put(field, player.optLong(field) + amount);
        }
    }

    private JSONArray top(Map<String, String> p) throws Exception {
        List<JSONObject> sorted = new ArrayList<>(players.values());
        Collections.sort(sorted, (a, b) -> Long.compare(total(b), total(a)));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject player : sorted) {
            list.add(new JSONObject().put("id", player.getString("id")).put("name", player.optString("name"))
                    .put("avatar", player.optString("avatar")).put("score", total(player)));
        }
        return page(list, p);
    }

    private JSONArray opponents(String me, String level, Map<String, String> p) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject player : players.values()) {
            if (player.optString("id").equals(me)) continue;
            if (level != null && !String.valueOf(player.optInt("level", 1)).equals(level)) continue;
            list.add(player);
        }
        return page(list, p);
    }

    private List<JSONObject> messages(String playerId) throws Exception {
        JSONArray seed = data.getJSONArray("messages");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < seed.length(); i++) {
            list.add(new JSONObject(seed.getJSONObject(i).toString()).put("id", i + 1)
                    .put("player", playerId).put("created", startTime - i * 3600000L));
        }
        return list;
    }

    /** Sums the player's match scores per ISO week or per month of the year asked. */
    private JSONArray scoreSeries(Map<String, String> p, String unit) throws Exception {
        Map<Integer, Long> sums = new java.util.TreeMap<>();
        for (JSONObject e : scoreEvents) {
            if (!e.getString("player").equals(p.get("id"))) continue;
            LocalDate date = Instant.ofEpochMilli(e.getLong("time")).atZone(ZoneId.systemDefault()).toLocalDate();
            if (!String.valueOf(date.getYear()).equals(p.get("year"))) continue;
            int key = unit.equals("week") ? date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) : date.getMonthValue();
            sums.put(key, sums.getOrDefault(key, 0L) + e.getLong("score"));
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Long> entry : sums.entrySet()) {
            list.put(new JSONObject().put(unit, entry.getKey()).put("score", entry.getValue()));
        }
        return list;
    }

    private void addScore(String playerId, String field, long score) throws Exception {
        JSONObject player = players.get(playerId);
        if (player == null || score <= 0) {
            return;
        }
        player.put(field, player.optLong(field) + score);
        JSONArray levels = data.getJSONArray("game_level");
        for (int i = 0; i < levels.length(); i++) {
            if (total(player) >= levels.getJSONObject(i).getLong("score_min")) {
                player.put("level", levels.getJSONObject(i).getInt("id"));
            }
        }
        scoreEvents.add(new JSONObject().put("player", playerId).put("time", System.currentTimeMillis()).put("score", score));
    }

    private static long total(JSONObject player) {
        return player.optLong("single_score") + player.optLong("challenge_score");
    }

    // ---- matches

    /** type 1 = single or trial (round_1 only), 2 = challenge (round_1 = player_1, round_2 = player_2). */
    private JSONObject newMatch(int type, String player1, String player2) throws Exception {
        if (player1 == null || player1.length() == 0) {
            return null;
        }
        long now = System.currentTimeMillis();
        int id = nextId++;
        // 5 questions of each level 1..3 in order, then one spare of each level
        List<JSONObject> regular = new ArrayList<>();
        List<JSONObject> spares = new ArrayList<>();
        JSONArray all = data.getJSONArray("questions");
        for (int level = 1; level <= 3; level++) {
            List<JSONObject> ofLevel = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getInt("level") == level) ofLevel.add(all.getJSONObject(i));
            }
            Collections.shuffle(ofLevel);
            regular.addAll(ofLevel.subList(0, 5));
            spares.add(ofLevel.get(5));
        }
        regular.addAll(spares);
        JSONObject match = new JSONObject().put("id", "m-" + id).put("type", type).put("status", STATUS_OPEN)
                .put("created", now).put("finished", 0)
                .put("round_1", round(player1))
                .put("questions", new JSONObject().put("id", id).put("created", now).put("questions", new JSONArray(regular)));
        if (player2 != null) {
            match.put("round_2", round(player2));
        }
        matches.put(match.getString("id"), match);
        return match;
    }

    private static JSONObject round(String player) throws Exception {
        return new JSONObject().put("player", player).put("right", -1).put("stop", false).put("score", -1).put("bonus", -1);
    }

    /** Stores right/stop in the round, scores it from the money ladder and adds that to the player's field. */
    private JSONObject endRound(Map<String, String> p, String roundKey, String scoreField) throws Exception {
        JSONObject match = matches.get(p.get("match"));
        if (match == null || !match.has(roundKey)) {
            return null;
        }
        int right = Integer.parseInt(p.get("right"));
        long score = 0;
        JSONArray ladder = data.getJSONArray("game_money");
        for (int i = 0; i < ladder.length(); i++) {
            if (ladder.getJSONObject(i).getInt("num") == right) score = ladder.getJSONObject(i).getLong("money");
        }
        JSONObject round = match.getJSONObject(roundKey);
        round.put("right", right).put("stop", "true".equals(p.get("stop"))).put("score", score).put("bonus", 0);
        boolean challenge = match.getInt("type") == 2;
        match.put("status", challenge && roundKey.equals("round_1") ? STATUS_PLAYED : STATUS_DONE);
        if (!challenge || roundKey.equals("round_2")) {
            match.put("finished", System.currentTimeMillis());
        }
        if (scoreField != null) {
            addScore(round.getString("player"), scoreField, score);
        }
        return match;
    }

    /** The winner (more right answers) gets a bonus equal to their score; counts win/tie/lose; tells player_1. */
    private void finishChallenge(JSONObject match) throws Exception {
        JSONObject r1 = match.getJSONObject("round_1");
        JSONObject r2 = match.getJSONObject("round_2");
        int diff = Integer.compare(r1.getInt("right"), r2.getInt("right"));
        if (diff == 0) {
            add(r1.getString("player"), "tie_num", 1);
            add(r2.getString("player"), "tie_num", 1);
        } else {
            JSONObject winner = diff > 0 ? r1 : r2;
            JSONObject loser = diff > 0 ? r2 : r1;
            winner.put("bonus", winner.getLong("score"));
            addScore(winner.getString("player"), "challenge_score", winner.getLong("score"));
            add(winner.getString("player"), "win_num", 1);
            add(loser.getString("player"), "lose_num", 1);
        }
        notify(match, 2);
    }

    /**
     * Adds a notification: type 1 (new) goes to player_2, types 2 (completed) and 3 (cancelled) to
     * player_1. info_1/round_1 is player_1 and info_2/round_2 player_2 in every type.
     */
    private void notify(JSONObject match, int type) throws Exception {
        JSONObject r1 = match.getJSONObject("round_1");
        JSONObject r2 = match.getJSONObject("round_2");
        String to = type == 1 ? r2.getString("player") : r1.getString("player");
        JSONObject notify = new JSONObject().put("id", "n-" + (nextId++)).put("who", to)
                .put("match", match.getString("id")).put("type", type).put("visible", true)
                .put("created", System.currentTimeMillis())
                .put("info_1", playerOrId(r1.getString("player"))).put("info_2", playerOrId(r2.getString("player")))
                .put("round_1", new JSONObject(r1.toString())).put("round_2", new JSONObject(r2.toString()));
        notifies.computeIfAbsent(to, k -> new ArrayList<>()).add(0, notify);
    }

    private JSONObject playerOrId(String id) throws Exception {
        JSONObject player = players.get(id);
        return player != null ? player : new JSONObject().put("id", id);
    }

    // ---- helpers

    private static JSONObject wrap(String key, JSONObject match) throws Exception {
        return match == null ? null : new JSONObject().put(key, match);
    }

    private static JSONArray page(List<?> list, Map<String, String> p) {
        int page = p.get("page") == null ? 0 : Integer.parseInt(p.get("page"));
        JSONArray result = new JSONArray();
        for (int i = page * PAGE_SIZE; i < Math.min(list.size(), (page + 1) * PAGE_SIZE); i++) {
            result.put(list.get(i));
        }
        return result;
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (text == null || text.length() == 0) {
            return result;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return result;
    }

    private static String readResource(String name) throws IOException {
        try (InputStream in = GameServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("stub/server/" + name + " is not on the class path");
            }
            return new String(readAll(in), "UTF-8");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
