package ae.belvatro.libraryuaepass.network.handlers;

/**
 * Marks a class that AbstractHttpClient parses a JSON body into; it needs a no-argument
 * constructor for blank bodies.
 */
public interface DSGJsonResponse {
}
