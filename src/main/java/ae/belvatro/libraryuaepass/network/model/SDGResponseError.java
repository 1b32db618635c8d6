/*
 * The message of an error: "HTTP " plus the status code, or the failure's own message.
 */
package ae.belvatro.libraryuaepass.network.model;

public class SDGResponseError {
    private final String message;

    public SDGResponseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
