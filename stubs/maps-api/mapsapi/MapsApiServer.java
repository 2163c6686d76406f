/*
 * Stand-in for the maps web API (Places nearby search and Directions) that the app calls on
 * Google's servers. It answers from its own mosque data (stubs/maps-api/mosques.csv; a place with
 * no vicinity there is sent without that key) and works out distances, durations and the route
 * line from the request. Runs alone:
 *   java stubs/maps-api/mapsapi/MapsApiServer.java PORT [DATA_FILE]
 * and listens on 127.0.0.1 only; the app reaches it through -Dsalati.maps.url=http://127.0.0.1:PORT
 */
package mapsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves two JSON endpoints on the JDK HttpServer. start reads the mosque rows once, and every
 * nearby request shares that list; a directions request uses only its own query. For each request,
 * query decodes the raw query string into a map, nearby or directions builds the JSON body as a
 * plain string, and reply sends it with HTTP 200 whatever the JSON status says. Both builders read
 * coordinates through point and measure with the haversine distance.
 */
public class MapsApiServer {
    private static final double EARTH_RADIUS = 6371008.8;
    /** Speeds of the Directions modes, metres a second. */
    private static final double DRIVING_SPEED = 40 / 3.6, WALKING_SPEED = 5 / 3.6;

    public static void main(String[] args) throws IOException {
        // Without a second argument the data path is relative to the working directory, so the
        // default only resolves when run from the project root.
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/maps-api/mosques.csv");
        System.out.println("maps web API stand-in on http://127.0.0.1:" + args[0]);
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        List<String[]> mosques = new ArrayList<>();
        // Blank lines and lines starting with # are skipped; the rest are split on | into fields.
        // nearby reads field 0 as name, 1 as vicinity, and 2 and 3 as latitude and longitude.
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                mosques.add(line.split("\\|"));
            }
        }
        // Backlog 0 lets the system pick its default queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/maps/api/place/nearbysearch/json", exchange -> reply(exchange, nearby(query(exchange), mosques)));
        server.createContext("/maps/api/directions/json", exchange -> reply(exchange, directions(query(exchange))));
        server.start();
        return server;
    }

    static String nearby(Map<String, String> query, List<String[]> mosques) {
        double[] location = point(query.get("location"));
        double radius;
        // A null radius makes parseDouble throw as well, so a missing or unreadable radius is
        // treated like a bad location and both give INVALID_REQUEST.
        try {
            radius = Double.parseDouble(query.get("radius"));
        } catch (RuntimeException e) {
            location = null;
            radius = 0;
        }
        if (location == null) {
            return "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
        }
        StringBuilder results = new StringBuilder();
        // The id comes from the row's position, so the third data row is always mosque-3, and
        // reordering the file changes ids.
        for (int i = 0; i < mosques.size(); i++) {
            String[] m = mosques.get(i);
            double lat = Double.parseDouble(m[2]), lng = Double.parseDouble(m[3]);
            // The radius is in metres and inclusive: a mosque exactly radius metres away is
            // returned.
            if (distance(location[0], location[1], lat, lng) <= radius) {
                results.append(results.length() > 0 ? "," : "").append(String.format(Locale.US,
                        "{\"place_id\":\"mosque-%d\",\"name\":%s%s,\"geometry\":{\"location\":{\"lat\":%s,\"lng\":%s}}}",
                        i + 1, quote(m[0]), m[1].isEmpty() ? "" : ",\"vicinity\":" + quote(m[1]), m[2], m[3]));
            }
        }
        // An empty match list still gives a valid reply with ZERO_RESULTS and an empty array.
        return "{\"status\":\"" + (results.length() > 0 ? "OK" : "ZERO_RESULTS") + "\",\"results\":[" + results + "]}";
    }

    static String directions(Map<String, String> query) {
        double[] from = point(query.get("origin")), to = point(query.get("destination"));
        if (from == null || to == null) {
            return "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
        }
        // Straight-line distance, so the route length ignores roads.
        double metres = distance(from[0], from[1], to[0], to[1]);
        double speed = "walking".equals(query.get("mode")) ? WALKING_SPEED : DRIVING_SPEED;
        // The duration is rounded to whole minutes and is never below 1. For example, 2000 m
        // driving is 180 s, or 3 minutes, and 2000 m walking is 1440 s, or 24 minutes.
        long minutes = Math.max(1, Math.round(metres / speed / 60));
        // Under 1000 m the value is rounded metres, so 999.6 gives "1000 m"; otherwise it is one
        // decimal of km, so 1234 gives "1.2 km".
        String distanceText = metres < 1000 ? Math.round(metres) + " m" : String.format(Locale.US, "%.1f km", metres / 1000);
        // Example: 125 minutes gives "2 hours 5 mins", 61 gives "1 hour 1 min", and 60 gives "1
        // hour 0 mins".
        String durationText = (minutes >= 60 ? minutes / 60 + (minutes >= 120 ? " hours " : " hour ") : "")
                + (minutes % 60) + (minutes % 60 == 1 ? " min" : " mins");
        // the line: ten equal steps from origin to destination, in the encoded-polyline format
        StringBuilder line = new StringBuilder();
        // Each point is encoded as a delta from the previous one, so starting at 0 makes the first
        // point absolute. Eleven points are produced, for steps 0 through 10.
        long lastLat = 0, lastLng = 0;
        for (int step = 0; step <= 10; step++) {
            // Points are rounded to 1e-5 degrees before the delta is taken, so rounding errors do
            // not build up along the line.
            long lat = Math.round((from[0] + (to[0] - from[0]) * step / 10) * 1e5);
            long lng = Math.round((from[1] + (to[1] - from[1]) * step / 10) * 1e5);
            encode(lat - lastLat, line);
            encode(lng - lastLng, line);
            lastLat = lat;
            lastLng = lng;
        }
        return String.format(Locale.US, "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"distance\":{\"text\":\"%s\",\"value\":%d},"
                + "\"duration\":{\"text\":\"%s\",\"value\":%d}}],\"overview_polyline\":{\"points\":%s}}]}",
                distanceText, Math.round(metres), durationText, minutes * 60, quote(line.toString()));
    }

    /** One signed value of the encoded-polyline format: zigzag, then 5-bit chunks plus 63. */
    private static void encode(long value, StringBuilder out) {
        // Zigzag keeps the sign in the low bit: 3 becomes 6, and -3 becomes ~(-6) = 5.
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            // Every chunk except the last carries the 0x20 continuation bit. A value below 32,
            // such as 5, is a single character, 5 + 63 = 'D'.
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    /** "LAT,LNG" as two numbers, null when missing or unreadable. */
    private static double[] point(String text) {
        try {
            // A null text, or one with a single part, throws here and is caught to give null.
            // Parts after the second are ignored.
            String[] parts = text.split(",");
            return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String quote(String text) {
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled.
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        // A pair with no = or an empty name is dropped, and a repeated key keeps its last value.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // The exact length is sent up front. Closing the body stream in the try block completes
        // the exchange.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
