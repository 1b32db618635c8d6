/*
 * One name and value pair, made only through create; both are kept as given, null included, and
 * never change.
 */
package ae.belvatro.libraryuaepass.network.handlers;

public class DSGHttpHeader {
    private final String name;
    private final String value;

    private DSGHttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static DSGHttpHeader create(String name, String value) {
        return new DSGHttpHeader(name, value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
