/*
 * An unchanging record of one HTTP exchange for the response handlers; the two-argument
 * constructor leaves the response text null.
 */
package ae.belvatro.libraryuaepass.network.handlers;

import androidx.annotation.Nullable;

/**
 * Status code, headers and, for a failure, the response text of an HTTP call.
 */
public class DSGHttpClientArgs implements DSGClientArgs {
    private final int statusCode;
    private final DSGHttpHeader[] headers;
    private final String response;

    public DSGHttpClientArgs(int statusCode, @Nullable DSGHttpHeader[] headers) {
        this(statusCode, headers, null);
    }

    public DSGHttpClientArgs(int statusCode, @Nullable DSGHttpHeader[] headers, @Nullable String response) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.response = response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Returns the stored array itself, not a copy; null when no headers were given.
     */
    @Nullable
    public DSGHttpHeader[] getHeaders() {
        return headers;
    }

    @Nullable
    public String getResponse() {
        return response;
    }
}
