/*
 * Serves every path through handle, which parses the body as JSON and checks the whoami rider and
 * token before the city_id (a missing one looks up id -1), so a bad token with an unknown city
 * still gets 401; only then does answer pick the reply by path. Any JSONException, from the body
 * or the data file, gets 400 with an empty object. The server starts in the constructor and holds
 * its port until stop.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the rider backend, which can't be had here: a small HTTP server on this machine's
 * loopback that answers the app's tickets, travel reasons and passenger types requests from its
 * own data file (stubs/rider-backend.json by default). Like the real one, it refuses a request
 * whose credentials ("whoami": id and token) are not a known rider's, and one for an unknown city,
 * each with a message.
 */
public final class RiderBackendStub {

    public static final String DEFAULT_DATA = "stubs/rider-backend.json";

    private final HttpServer server;
    private final JSONObject data;

    private RiderBackendStub(final int port, final Path dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static RiderBackendStub start(final int port, final Path dataFile) throws IOException, JSONException {
        return new RiderBackendStub(port, dataFile);
    }

    public void stop() {
        server.stop(0);
    }

    /** The data file's rider of this id, or null. */
    public JSONObject rider(final long id) throws JSONException {
        return find(data.getJSONArray("riders"), id);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject answer;
        try {
            final JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            final JSONObject whoami = request.optJSONObject("whoami");
            final JSONObject rider = whoami == null ? null : rider(whoami.optLong("id"));
            final JSONObject city = find(data.getJSONArray("cities"), request.optLong("city_id", -1));
            if (rider == null || !rider.getString("token").equals(whoami.optString("token"))) {
                code = 401;
                answer = new JSONObject().put("message", "Your session has expired. Please sign in again.");
            } else if (city == null) {
                code = 404;
                answer = new JSONObject().put("message", "This service is not available in your city.");
            } else {
                answer = answer(exchange.getRequestURI().getPath(), rider, city);
                if (answer == null) {
                    code = 404;
                    answer = new JSONObject().put("message", "Unknown request");
                }
            }
        } catch (final JSONException e) {
            code = 400;
            answer = new JSONObject();
        }
        final byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject answer(final String path, final JSONObject rider, final JSONObject city) throws JSONException {
        switch (path) {
            case "/tickets":
                final JSONObject tickets = city.getJSONObject("tickets");
                final JSONArray own = tickets.getJSONObject("by_rider").optJSONArray(String.valueOf(rider.getLong("id")));
                return new JSONObject()
                        .put("title", tickets.opt("title"))
                        .put("subtitle", tickets.opt("subtitle"))
                        .put("no_tickets_message", tickets.opt("no_tickets_message"))
                        .put("tickets", own == null ? new JSONArray() : own);
            case "/travel_reasons":
                return new JSONObject().put("travel_reasons", city.getJSONArray("travel_reasons"));
            case "/passenger_types":
                return new JSONObject()
                        .put("plus_one_types", city.getJSONArray("passenger_types"))
                        .put("maximum_total_passengers_count", city.getInt("maximum_total_passengers_count"));
            default:
                return null;
        }
    }

    private static JSONObject find(final JSONArray items, final long id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getLong("id") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }
}
