package ae.belvatro.libraryuaepass.network;

import ae.belvatro.libraryuaepass.network.handlers.DSGClientArgs;
import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponse;
import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponseHandler;
import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponseHandler2;

import android.content.Context;

/**
 * Adapts a plain handler to the progress-aware interface. Progress goes to the client hook rather
 * than the handler, and every other callback is skipped when the handler is null.
 */
class AbstractHttpClient$4 implements DSGJsonResponseHandler2 {
    Context context;
    DSGJsonResponseHandler handler;
    AbstractHttpClient client;

    @Override
    public void onProgress(DSGJsonResponseHandler2.ProgressState state) {
        client.onProgress(context, state);
        // The state is recycled right after the client hook, so an onProgress override must not
        // keep a reference to it.
        state.recycle();
    }

    @Override
    public void onError(Context context, DSGClientArgs result, Throwable error) {
        if (handler != null) {
            handler.onError(context, result, error);
        }
    }

    @Override
    public void onSuccess(DSGJsonResponse response, DSGClientArgs result) {
        if (handler != null) {
            handler.onSuccess(response, result);
        }
    }

    @Override
    public void onSuccessList(DSGJsonResponse[] response, DSGClientArgs result) {
        if (handler != null) {
            handler.onSuccessList(response, result);
        }
    }
}
