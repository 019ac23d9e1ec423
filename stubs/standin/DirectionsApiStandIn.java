// Stand-in for Google's Directions API, which can't be had here: a real HTTP server on localhost
// that answers /maps/api/directions/json for an origin "lat,lng" and a destination that is either
// "lat,lng" or a place of the file stubs/places.csv ("name" or "name,area"). It computes a route
// along the meridian of the origin, then along the parallel of the destination: a step for each,
// with instructions, manoeuvre and polylines, and the overview polyline. A destination that it
// can't place gets NOT_FOUND.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.maps.internal.PolylineEncoding;
import com.google.maps.model.LatLng;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DirectionsApiStandIn {

    private final List<String[]> places = new ArrayList<>();
    private final HttpServer server;

    public DirectionsApiStandIn(Path placesFile) throws IOException {
        for (String line : Files.readAllLines(placesFile)) {
            if (!line.startsWith("#") && !line.isBlank()) {
                places.add(line.split(";"));
            }
        }
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.server.createContext("/maps/api/directions/json", this::handle);
        this.server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Reads only origin, destination and mode, and checks no key. Google's service rejects an
     * invalid key with REQUEST_DENIED and honours parameters such as waypoints and alternatives,
     * which this stub ignores.
     */
    private void handle(HttpExchange exchange) throws IOException {
        final Map<String, String> query = StravaApiStandIn.query(exchange.getRequestURI().getRawQuery());
        final LatLng origin = place(query.getOrDefault("origin", ""));
        final LatLng destination = place(query.getOrDefault("destination", ""));
        final JsonObject answer = new JsonObject();
        final JsonArray routes = new JsonArray();
        answer.add("routes", routes);
        if (origin == null || destination == null) {
            answer.addProperty("status", "NOT_FOUND");
        } else {
            answer.addProperty("status", "OK");
            routes.add(route(origin, destination, query.getOrDefault("mode", "driving")));
        }
        StravaApiStandIn.send(exchange, 200, answer);
    }

    /**
     * "lat,lng", or a place name with an optional ",area": a place of that area where there is
     * one, else the first of that name.
     */
    private LatLng place(String text) {
        final String[] parts = text.split(",");
        try {
            return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        } catch (RuntimeException notCoordinates) {
            String[] found = null;
            for (String[] place : places) {
                if (place[0].equalsIgnoreCase(parts[0].trim())
                        && (found == null || (parts.length > 1 && place[1].equalsIgnoreCase(parts[parts.length - 1].trim())))) {
                    found = place;
                }
            }
            return found == null ? null : new LatLng(Double.parseDouble(found[2]), Double.parseDouble(found[3]));
        }
    }

    /**
     * Always gives one route with one leg: along the meridian of the origin, then along the
     * parallel of the destination. Times come from a fixed speed per mode (1.4, 4.5 or 13.9 m/s;
     * any other mode gets 13.9). Google's service instead follows real roads and can give several
     * routes.
     */
    private static JsonObject route(LatLng origin, LatLng destination, String mode) {
        final LatLng corner = new LatLng(destination.lat, origin.lng);
        final boolean north = destination.lat >= origin.lat;
        final boolean east = destination.lng >= origin.lng;
        final double speed = mode.equals("walking") ? 1.4 : (mode.equals("bicycling") ? 4.5 : 13.9);
        final JsonArray steps = new JsonArray();
        final List<LatLng> overview = new ArrayList<>();
        overview.add(origin);
        if (corner.lat != origin.lat) {
            steps.add(step(origin, corner, "Head <b>" + (north ? "north" : "south") + "</b>", null, mode, speed, overview));
        }
        if (corner.lng != destination.lng) {
            final String turn = (north == east) ? "right" : "left";
            if (steps.size() == 0) {
                steps.add(step(corner, destination, "Head <b>" + (east ? "east" : "west") + "</b>", null, mode, speed, overview));
            } else {
                steps.add(step(corner, destination, "Turn <b>" + turn + "</b>", "turn-" + turn, mode, speed, overview));
            }
        }
        final JsonObject leg = new JsonObject();
        leg.add("steps", steps);
        leg.add("start_location", location(origin));
        leg.add("end_location", location(destination));
        final double metres = metres(origin, corner) + metres(corner, destination);
        leg.add("distance", value(metres, Math.round(metres / 100) / 10.0 + " km"));
        leg.add("duration", value(metres / speed, Math.round(metres / speed / 60) + " mins"));
        final JsonArray legs = new JsonArray();
        legs.add(leg);
        final JsonObject polyline = new JsonObject();
        polyline.addProperty("points", PolylineEncoding.encode(overview));
        final JsonObject route = new JsonObject();
        route.add("legs", legs);
        route.add("overview_polyline", polyline);
        route.addProperty("summary", "Stand-in route");
        return route;
    }

    /**
     * A straight step with a point about every 100 metres, added to the overview too.
     */
    private static JsonObject step(LatLng from, LatLng to, String instruction, String maneuver, String mode,
                                   double speed, List<LatLng> overview) {
        final double metres = metres(from, to);
        final int parts = (int) Math.max(1, Math.min(100, Math.round(metres / 100)));
        final List<LatLng> points = new ArrayList<>();
        for (int i = 0; i <= parts; i++) {
            points.add(new LatLng(from.lat + (to.lat - from.lat) * i / parts, from.lng + (to.lng - from.lng) * i / parts));
        }
        overview.addAll(points.subList(1, points.size()));
        final JsonObject polyline = new JsonObject();
        polyline.addProperty("points", PolylineEncoding.encode(points));
        final JsonObject step = new JsonObject();
        step.add("start_location", location(from));
        step.add("end_location", location(to));
        step.addProperty("html_instructions", instruction);
        step.addProperty("maneuver", maneuver);
        step.addProperty("travel_mode", mode.toUpperCase());
        step.add("distance", value(metres, Math.round(metres) + " m"));
        step.add("duration", value(metres / speed, Math.round(metres / speed / 60) + " mins"));
        step.add("polyline", polyline);
        return step;
    }

    private static JsonObject location(LatLng point) {
        final JsonObject answer = new JsonObject();
        answer.addProperty("lat", point.lat);
        answer.addProperty("lng", point.lng);
        return answer;
    }

    private static JsonObject value(double value, String text) {
        final JsonObject answer = new JsonObject();
        answer.addProperty("value", Math.round(value));
        answer.addProperty("text", text);
        return answer;
    }

    /**
     * Great-circle distance in metres.
     */
    static double metres(LatLng a, LatLng b) {
        final double dLat = Math.toRadians(b.lat - a.lat);
        final double dLng = Math.toRadians(b.lng - a.lng);
        final double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

}
