/*
 * Rewrites the text of a 200 response body, given the request URI.
 */
package ae.belvatro.libraryuaepass.network;

import java.net.URI;

public interface SDGHttpResponseFilter {
    String filter(URI uri, String inputString);
}
