// Stand-in for Strava's REST API v3, which can't be had here: a real HTTP server on localhost
// that answers the five requests of the app's Strava client (JStravaV3) from the data file
// stubs/strava.json. It pages the routes, filters the activities by their start time, encodes
// the full and the summary polylines from each item's points, answers 404 for an unknown id and
// 401 for a token other than the one it is given.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.maps.internal.PolylineEncoding;
import com.google.maps.model.LatLng;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StravaApiStandIn {

    private final JsonObject data;
    private final String token;
    private final HttpServer server;

    public StravaApiStandIn(Path dataFile, String token) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile)) {
            this.data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        this.token = token;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        final String athleteId = data.getAsJsonObject("athlete").get("id").getAsString();
        final String[] parts = path.split("/");
        JsonElement answer = null;
        if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, message("Authorization Error"));
            return;
        } else if (path.equals("/athlete")) {
            answer = data.get("athlete");
        } else if (path.equals("/athlete/activities")) {
            final long after = Long.parseLong(query.getOrDefault("after", "0"));
            final long before = Long.parseLong(query.getOrDefault("before", String.valueOf(Long.MAX_VALUE)));
            final List<JsonObject> found = new ArrayList<>();
            for (JsonElement activity : data.getAsJsonArray("activities")) {
                final long start = startTime(activity.getAsJsonObject());
                if (start > after && start < before) {
                    found.add(activity(activity.getAsJsonObject(), false));
                }
            }
            answer = page(found, query);
        } else if (parts.length == 4 && parts[1].equals("athletes") && parts[2].equals(athleteId) && parts[3].equals("routes")) {
            final List<JsonObject> found = new ArrayList<>();
            for (JsonElement route : data.getAsJsonArray("routes")) {
                found.add(route(route.getAsJsonObject(), false));
            }
            answer = page(found, query);
        } else if (parts.length == 3 && parts[1].equals("routes")) {
            final JsonObject route = find("routes", parts[2]);
            if (route != null && !route.has("deleted")) {
                answer = route(route, true);
            }
        } else if (parts.length == 3 && parts[1].equals("activities")) {
            final JsonObject activity = find("activities", parts[2]);
            if (activity != null) {
                answer = activity(activity, true);
            }
        }
        if (answer == null) {
            send(exchange, 404, message("Record Not Found"));
        } else {
            send(exchange, 200, answer);
        }
    }

    private JsonObject find(String list, String id) {
        for (JsonElement item : data.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray page(List<JsonObject> items, Map<String, String> query) {
        // There is no upper limit on per_page here, whereas Strava caps it at 200.
        final int perPage = Integer.parseInt(query.getOrDefault("per_page", "30"));
        final int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        final JsonArray answer = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(items.size(), page * perPage); i++) {
            answer.add(items.get(i));
        }
        return answer;
    }

    private static JsonObject route(JsonObject route, boolean detailed) {
        final JsonObject answer = summary(route, detailed);
        answer.add("description", route.get("description"));
        return answer;
    }

    /**
     * An activity starts at 08:00 UTC of the day that lies days_ago before today.
     */
    private static long startTime(JsonObject activity) {
        final long today = Instant.now().getEpochSecond() / 86400 * 86400;
        return today - activity.get("days_ago").getAsLong() * 86400 + 8 * 3600;
    }

    private static JsonObject activity(JsonObject activity, boolean detailed) {
        final JsonObject answer = summary(activity, detailed);
        final String start = Instant.ofEpochSecond(startTime(activity)).toString();
        answer.addProperty("start_date", start);
        // Here the local start time is the same UTC instant, with its Z suffix. Strava gives
        // start_date_local in the athlete's local time.
        answer.addProperty("start_date_local", start);
        answer.add("elapsed_time", activity.get("elapsed_time"));
        if (detailed) {
            answer.add("description", activity.get("description"));
        }
        return answer;
    }

    /**
     * Id, name, distance along the points and the map; the summary polyline keeps every third
     * point and the last, the full one (detailed form only) all of them.
     */
    private static JsonObject summary(JsonObject item, boolean detailed) {
        final List<LatLng> points = new ArrayList<>();
        for (JsonElement point : item.getAsJsonArray("points")) {
            points.add(new LatLng(point.getAsJsonArray().get(0).getAsDouble(), point.getAsJsonArray().get(1).getAsDouble()));
        }
        final List<LatLng> summary = new ArrayList<>();
        double distance = 0;
        for (int i = 0; i < points.size(); i++) {
            if (i % 3 == 0 || i == points.size() - 1) {
                summary.add(points.get(i));
            }
            if (i > 0) {
                distance += DirectionsApiStandIn.metres(points.get(i - 1), points.get(i));
            }
        }
        final JsonObject map = new JsonObject();
        map.addProperty("id", "m" + item.get("id").getAsString());
        map.addProperty("summary_polyline", PolylineEncoding.encode(summary));
        if (detailed) {
            map.addProperty("polyline", PolylineEncoding.encode(points));
        }
        final JsonObject answer = new JsonObject();
        answer.add("id", item.get("id"));
        answer.add("name", item.get("name"));
        answer.addProperty("distance", Math.round(distance * 10) / 10.0);
        answer.add("map", map);
        return answer;
    }

    private static JsonObject message(String text) {
        final JsonObject answer = new JsonObject();
        answer.addProperty("message", text);
        return answer;
    }

    static Map<String, String> query(String rawQuery) {
        final Map<String, String> answer = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                final int equals = pair.indexOf('=');
                if (equals > 0) {
                    answer.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return answer;
    }

    static void send(HttpExchange exchange, int code, JsonElement answer) throws IOException {
        final byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

}
