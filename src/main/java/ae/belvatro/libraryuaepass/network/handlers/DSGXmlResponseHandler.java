/*
 * Gets an XML reply as raw text, or the error that stopped it.
 */
package ae.belvatro.libraryuaepass.network.handlers;

public interface DSGXmlResponseHandler {
    void onSuccess(String response);

    void onError(Throwable error);
}
