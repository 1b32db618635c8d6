package ae.belvatro.libraryuaepass.network;

import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponseHandler;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Success goes through handleSuccess, which passes null args. The handler therefore sees no status
 * code or headers on success, only on failure.
 */
class AbstractHttpClient$2 extends AsyncHttpResponseHandler {
    Context context;
    DSGJsonResponseHandler handler;
    String path;
    Class responseClass;
    AbstractHttpClient client;

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
    {
        String strError = null;
        if ( errorResponse != null )
            strError = new String( errorResponse );
        client.handleFailure(context, path, responseClass, e, handler, client.buildClientArgs(statusCode, headers, strError));
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        // Progress goes only to the superclass and never reaches the handler.
        super.onProgress(bytesWritten, totalSize);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response)
    {
        client.handleSuccess(context, response, handler, path, responseClass);
    }
}
