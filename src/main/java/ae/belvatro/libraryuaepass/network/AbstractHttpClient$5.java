package ae.belvatro.libraryuaepass.network;

import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponseHandler2;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

class AbstractHttpClient$5 extends AsyncHttpResponseHandler {
    Context context;
    DSGJsonResponseHandler2 handler;
    String path;
    Class responseClass;
    AbstractHttpClient client;

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
    {
        // In debug mode the error body and the full URL are logged before the failure is reported.
        if ( client.isDebug() )
        {
            if ( errorResponse != null )
            {
                String strRet = new String( errorResponse );
                Log.i( client.getClass().getName(), strRet );
            }
            Log.i( client.getClass().getName(), client.buildUrl(path) );
        }

        String strError = null;
        if ( errorResponse != null )
            strError = new String( errorResponse );
        client.handleFailure(context, path, responseClass, e, handler, client.buildClientArgs(statusCode, headers, strError));
    }

    @Override
    public final void onProgress(final long bytesWritten, final long totalSize) {
        super.onProgress(bytesWritten, totalSize);

        // Obtains a new pooled state for each update and leaves recycling it to the handler. A
        // null handler throws here.
        handler.onProgress(DSGJsonResponseHandler2.ProgressState.obtain(bytesWritten, totalSize));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response)
    {
        // Parsed with status and headers attached, so success args match failure args.
        client.parseResponse(context, response, handler, client.buildClientArgs(statusCode, headers, null), path, responseClass);
    }
}
