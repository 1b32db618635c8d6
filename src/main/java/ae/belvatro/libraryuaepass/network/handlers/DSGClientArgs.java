package ae.belvatro.libraryuaepass.network.handlers;

/**
 * What a client hands its response handler beside the parsed body.
 */
public interface DSGClientArgs {
}
