/*
 * Gets a parsed JSON object or array, or on error the context, the call's details and the
 * throwable.
 */
package ae.belvatro.libraryuaepass.network.handlers;

import android.content.Context;

public interface DSGJsonResponseHandler {
    void onSuccess(DSGJsonResponse response, DSGClientArgs result);

    void onSuccessList(DSGJsonResponse[] response, DSGClientArgs result);

    void onError(Context context, DSGClientArgs result, Throwable error);
}
