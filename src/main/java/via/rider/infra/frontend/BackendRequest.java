/*
 * Posts JSON to the rider backend and hands the result back on the main thread. post appends the
 * path to the backend URL resource, adds the credentials to the body under whoami, and runs the
 * exchange on a shared thread pool. send does the HTTP work and turns an error status into an
 * APIError, and the caller's parser turns a good answer into its type. Server errors, I/O failures
 * and bad JSON all reach the error listener, posted to the main looper.
 */
package via.rider.infra.frontend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.infra.R;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends a request to the rider backend, whose base URL is the string resource rider_backend_url.
 * The body carries the rider's credentials; the request runs off the main thread, and the parsed
 * answer, or an {@link APIError} with the server's message, is delivered on the main thread.
 */
public final class BackendRequest {

    /**
     * Turns the backend's JSON answer into the project's type.
     */
    public interface Parser<T> {
        T parse(JSONObject json) throws JSONException;
    }

    /**
     * The cached pool starts a thread for each concurrent request and reuses idle ones, so a slow
     * request does not hold up the others.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private BackendRequest() {
    }

    public static <T> void post(final Context context,
                                final String path,
                                final Credentials credentials,
                                final JSONObject body,
                                final Parser<T> parser,
                                final ResponseListener<T> responseListener,
                                final ErrorListener errorListener) {
        final String url = context.getString(R.string.rider_backend_url) + path;
        // The handler is bound to the main looper, so the listeners run on the main thread
        // whichever thread called post.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                // The caller's body object is changed in place, so a caller that reuses it will
                // see the whoami entry.
                body.put("whoami", new JSONObject()
                        .put("id", credentials.getId())
                        .put("token", credentials.getToken()));
                final JSONObject answer = send(url, body);
                final T response = parser.parse(answer);
                mainThread.post(() -> responseListener.onResponse(response));
            } catch (final APIError error) {
                mainThread.post(() -> errorListener.onErrorResponse(error));
            } catch (final IOException | JSONException e) {
                // These failures get a null message, so RiderActivity.showErrorDialog falls back
                // to its generic server error text.
                mainThread.post(() -> errorListener.onErrorResponse(new APIError(null, e)));
            }
        });
    }

    private static JSONObject send(final String url, final JSONObject body)
            throws IOException, JSONException, APIError {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            final int code = connection.getResponseCode();
            // For statuses of 400 and above, the body comes from the error stream, because
            // getInputStream throws for those statuses.
            final InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            // The body must be a JSON object even on an error status; otherwise a JSONException
            // replaces the server's message.
            final JSONObject answer = new JSONObject(bytes.toString("UTF-8"));
            if (code >= 400) {
                throw new APIError(answer.optString("message", null), null);
            }
            return answer;
        } finally {
            connection.disconnect();
        }
    }
}
