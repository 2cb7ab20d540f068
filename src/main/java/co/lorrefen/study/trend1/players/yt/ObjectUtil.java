/*
 * Holds string checks for blank input and for the "null" text that JSON replies can contain.
 */
package co.lorrefen.study.trend1.players.yt;

public class ObjectUtil {

    /**
     * True for a string that holds more than white space.
     */
    public static boolean notNull(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Like notNull, but also false for the text "null", which JSONObject.getString gives for a
     * JSON null.
     */
    public static boolean jsonStringNotNull(String value) {
        // The value is trimmed before the comparison, so " null " also counts as absent.
        return notNull(value) && !"null".equals(value.trim());
    }
}
