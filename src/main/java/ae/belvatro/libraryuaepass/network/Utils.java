/*
 * isBlank is true for null, empty or whitespace-only text, such as "  ".
 */
package ae.belvatro.libraryuaepass.network;

public class Utils {
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
