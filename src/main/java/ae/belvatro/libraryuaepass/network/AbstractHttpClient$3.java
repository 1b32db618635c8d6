package ae.belvatro.libraryuaepass.network;

import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponseHandler;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Same flow as the previous handler: success passes null args through handleSuccess, while failure
 * carries status, headers and error text.
 */
class AbstractHttpClient$3 extends AsyncHttpResponseHandler {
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
        // Progress is not forwarded to the handler here.
        super.onProgress(bytesWritten, totalSize);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response)
    {
        client.handleSuccess(context, response, handler, path, responseClass);
    }
}
