package ae.belvatro.libraryuaepass.network;

import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponseHandler;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Sends successful bodies through parseResponse with status and headers attached. The handler
 * therefore gets full client args on success as well as on failure.
 */
class AbstractHttpClient$1 extends AsyncHttpResponseHandler {
    Context context;
    DSGJsonResponseHandler handler;
    String path;
    Class responseClass;
    AbstractHttpClient client;

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
    {
        // The error body is passed as text only when the server sent one.
        String strError = null;
        if ( errorResponse != null )
            strError = new String( errorResponse );
        client.handleFailure(context, path, responseClass, e, handler, client.buildClientArgs(statusCode, headers, strError));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response)
    {
        client.parseResponse(context, response, handler, client.buildClientArgs(statusCode, headers, null), path, responseClass);
    }
}
