/*
 * Marker interface with no members, implemented by AbstractHttpClient.
 */
package ae.belvatro.libraryuaepass.network;

public interface AbstractHttpClientInterface {

}
