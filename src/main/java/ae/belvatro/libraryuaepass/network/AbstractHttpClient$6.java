package ae.belvatro.libraryuaepass.network;

import ae.belvatro.libraryuaepass.network.handlers.DSGXmlResponseHandler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Returns the raw body as text without parsing and discards status and headers. Both callbacks do
 * nothing after cancel or when there is no handler.
 */
class AbstractHttpClient$6 extends AsyncHttpResponseHandler {
    DSGXmlResponseHandler xmlHandler;
    AbstractHttpClient client;

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        if (!client.isCanceled()) {
            if (xmlHandler != null) {
                xmlHandler.onError(throwable);
            }
        }
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        super.onProgress(bytesWritten, totalSize);
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {
        if (!client.isCanceled()) {
            if (xmlHandler != null) {
                // Decodes with the platform default charset.
                String xmlString = new String(bytes);
                xmlHandler.onSuccess(xmlString);
            }
        }
    }
}
