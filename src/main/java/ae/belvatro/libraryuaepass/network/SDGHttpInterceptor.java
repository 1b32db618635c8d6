/*
 * Decorates each outgoing OkHttp request with headers and lets a filter rewrite the bodies of 200
 * responses. For each request it adds basic auth when both credentials are set, then the stored
 * headers, then headers from the HeadersInterceptor. It then optionally logs the request and
 * response text, and when a filter is set it replaces a 200 response's body with the filter's
 * output. The stored headers sit in a ConcurrentHashMap, so putHeader and clearHeaders may run
 * while other threads make requests.
 */
package ae.belvatro.libraryuaepass.network;

import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class SDGHttpInterceptor implements Interceptor {

    private SDGHttpResponseFilter responseFilter = null;
    private HeadersInterceptor headersInterceptor;

    public interface HeadersInterceptor {
        ConcurrentHashMap<String, String> getHeaders();
    }

    private ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();

    private String username;
    private String password;

    /**
     * Shared by all instances; when true, full request and response bodies are written with Log.d.
     */
    public static boolean loggingEnabled = false;

    public SDGHttpInterceptor(@Nullable String username, @Nullable String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Writes the body into a buffer and reads it back as UTF-8; a null body gives "" and an
     * IOException gives "did not work".
     */
    private static String bodyToString(final RequestBody request) {
        try (final Buffer buffer = new Buffer()) {

            if (request != null) request.writeTo(buffer);

            else return "";

            return buffer.readUtf8();

        } catch (final IOException e) {

            return "did not work";

        }
    }

    /**
     * Base64 without line breaks of "username:password"; for example "user:pass" gives "Basic
     * dXNlcjpwYXNz".
     */
    private String basicAuthHeader() {
        String cred = username + ":" + password;
        return "Basic " + Base64.encodeToString(cred.getBytes(), Base64.NO_WRAP);
    }

    @Override
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {

        final Request.Builder builder = chain.request().newBuilder();
        // If either credential is null, no Authorization header is added.
        if (username != null && password != null) {
            builder.addHeader("Authorization", basicAuthHeader());
        }

        // addHeader appends rather than replaces, so a key already on the request or present in
        // both maps is sent twice.
        for (String key : headers.keySet()) {
            String value = headers.get(key);
            if (value != null) {
                builder.addHeader(key, value);
            }
        }

        if (headersInterceptor != null) {
            // The returned map is copied and the copy is iterated; getHeaders must not return
            // null, since the copy constructor would throw.
            ConcurrentHashMap<String, String> dynamicHeaders = new ConcurrentHashMap<>(headersInterceptor.getHeaders());
            for (String key : dynamicHeaders.keySet()) {
                String value = dynamicHeaders.get(key);
                if (key != null && value != null) {
                    builder.addHeader(key, value);
                }
            }
        }

        Request request = builder.build();

        String requestContent = bodyToString(request.body());

        if (loggingEnabled)
            Log.d("SDGHTTPRequest:", requestContent);

        final Response response = chain.proceed(request);

        if (response.body() != null) {
            // Peeked, so the body itself stays unread and binary bodies pass through unchanged.
            String content = response.peekBody(Long.MAX_VALUE).string();

            if (loggingEnabled)
                Log.d("SDGHTTPResponse:", content);

            // Only 200 responses reach the filter, and it receives trimmed content. Other
            // responses keep their body as it came.
            if (response.code() == 200) {

                if (responseFilter != null) {
                    // The filter gets the request URI and the trimmed body; its return value
                    // becomes the new body with the original content type.
                    content = responseFilter.filter(request.url().uri(), content.trim());
                    // The response is rebuilt with the filtered content.
                    return response.newBuilder()
                            .body(ResponseBody.create(response.body().contentType(),
                                    content))
                            .build();
                }
            }
        }
        return response;

    }

    /**
     * Putting an existing key replaces its value; a null key or value throws, since
     * ConcurrentHashMap rejects nulls.
     */
    public void putHeader(@NonNull String key, @NonNull String value) {
        headers.put(key, value);
    }

    public void clearHeaders() {
        headers.clear();
    }

    public void setResponseFilter(@Nullable SDGHttpResponseFilter responseFilter) {
        this.responseFilter = responseFilter;
    }

    public void setHeadersInterceptor(@Nullable HeadersInterceptor headersInterceptor) {
        this.headersInterceptor = headersInterceptor;
    }
}
