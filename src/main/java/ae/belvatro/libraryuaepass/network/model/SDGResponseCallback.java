/*
 * SDGRetrofitCallback calls exactly one of these, once, on the main thread.
 */
package ae.belvatro.libraryuaepass.network.model;

/**
 * Gets the outcome of one request: the response on success, else the error.
 */
public interface SDGResponseCallback<T> {
    void onSuccess(SDGResponse<T> response);

    void onError(SDGResponseError error);
}
