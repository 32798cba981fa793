/*
 * Text helpers for error messages and length limits.
 */
package kd.isc.iscb.util.misc;

public class StringUtil {
    /**
     * The messages of the throwable and its causes, each once, in that order.
     */
    public static String getCascadeMessage(Throwable e) {
        StringBuilder sb = new StringBuilder();
        for (Throwable t = e; t != null; t = t.getCause()) {
            // A throwable without a message is shown by its class name.
            String message = t.getMessage() != null ? t.getMessage() : t.getClass().getName();
            // A message already contained anywhere in the text is skipped: an outer "failed: x"
            // with a cause "x" gives just "failed: x".
            if (sb.indexOf(message) < 0) {
                sb.append(sb.length() > 0 ? " " : "").append(message);
            }
        }
        return sb.toString();
    }

    /**
     * Cut to at most max characters; null stays null.
     */
    public static String trim(String s, int max) {
        // Example: trim("abcdef", 3) gives "abc"; a string of max characters or fewer is returned
        // unchanged.
        return s == null || s.length() <= max ? s : s.substring(0, max);
    }
}
