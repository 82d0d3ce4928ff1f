/*
 * Stand-in for the Rover service, the back end of the beacon SDK in co.elsavia: an HTTP server on
 * loopback. The SDK posts each new visit (customer, time, beacon region or geofence touchpoint) to
 * <api>/visits; the service answers with the location whose touchpoints name that beacon region or
 * geofence, with the location's touchpoints and decks, or 404 when it knows no location there.
 * Locations, decks and the decks' pages come from seed.json beside this file.
 */
package rover;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class RoverServer {

    public static final int DEFAULT_PORT = 8781;
    public static final String API_PATH = "/rover/v1/";
    private static final String PAGES_PATH = "/rover/pages/";

    private final HttpServer server;
    private final String baseUrl;
    private final JsonObject seed;

    public static void main(String[] args) throws IOException {
        RoverServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Rover stand-in listening at " + server.baseUrl + API_PATH.substring(1));
    }

    public static RoverServer start(int port) throws IOException {
        RoverServer stub = new RoverServer(port);
        stub.server.start();
        return stub;
    }

    private RoverServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        String text = new String(RoverServer.class.getResourceAsStream("seed.json").readAllBytes(), StandardCharsets.UTF_8);
        seed = JsonParser.parseString(text.replace("{base}", baseUrl)).getAsJsonObject();
        server.createContext("/", this::handle);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals(API_PATH + "visits") && exchange.getRequestMethod().equals("POST")) {
                String appId = exchange.getRequestHeaders().getFirst("X-Rover-Application-Id");
                if (appId == null || appId.isEmpty()) {
                    send(exchange, 401, "application/json", "{\"error\":\"no application id\"}");
                    return;
                }
                JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject visit = visit(body);
                if (visit == null) {
                    send(exchange, 404, "application/json", "{\"error\":\"no location for this visit\"}");
                } else {
                    send(exchange, 200, "application/json", visit.toString());
                }
            } else if (path.startsWith(PAGES_PATH) && seed.getAsJsonObject("pages").has(path.substring(PAGES_PATH.length()))) {
                send(exchange, 200, "text/html; charset=UTF-8",
                        seed.getAsJsonObject("pages").get(path.substring(PAGES_PATH.length())).getAsString());
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** The visit filled with the location one of whose touchpoints it names, or null. */
    private JsonObject visit(JsonObject body) {
        String region = body.has("beaconRegion") && !body.get("beaconRegion").isJsonNull()
                ? body.get("beaconRegion").getAsString() : null;
        String touchpointId = body.has("touchpointId") && !body.get("touchpointId").isJsonNull()
                ? body.get("touchpointId").getAsString() : null;
        for (JsonElement element : seed.getAsJsonArray("locations")) {
            JsonObject location = element.getAsJsonObject();
            for (JsonElement touchpoint : location.getAsJsonArray("touchpoints")) {
                if (names(touchpoint.getAsJsonObject(), region, touchpointId)) {
                    JsonObject visit = new JsonObject();
                    visit.addProperty("id", UUID.randomUUID().toString());
                    JsonObject place = location.deepCopy();
                    place.remove("touchpoints");
                    place.remove("decks");
                    visit.add("location", place);
                    visit.add("organization", seed.get("organization"));
                    visit.add("touchpoints", location.get("touchpoints"));
                    visit.add("decks", location.get("decks"));
                    visit.add("keepAlive", seed.get("keepAlive"));
                    return visit;
                }
            }
        }
        return null;
    }

    private static boolean names(JsonObject touchpoint, String region, String touchpointId) {
        if (touchpointId != null && touchpointId.equals(touchpoint.get("id").getAsString())) {
            return true;
        }
        JsonArray beaconIds = touchpoint.getAsJsonArray("beaconIds");
        if (region != null && beaconIds != null) {
            for (JsonElement id : beaconIds) {
                if (id.getAsString().equalsIgnoreCase(region)) {
                    return true;
                }
            }
        }
        return false;
    }
}
