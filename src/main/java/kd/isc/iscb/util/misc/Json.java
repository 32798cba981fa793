/*
 * Shared Gson setup: nulls are written, HTML characters are not escaped, dates use one fixed
 * pattern, and untyped numbers are read back as Long when whole and Double otherwise.
 */
package kd.isc.iscb.util.misc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/**
 * JSON by Gson: whole numbers come back as Long, maps keep their order.
 */
public class Json {
    private static final GsonBuilder BUILDER = new GsonBuilder().serializeNulls().disableHtmlEscaping().setDateFormat("yyyy-MM-dd HH:mm:ss")
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE);
    private static final Gson GSON = BUILDER.create();
    /**
     * setPrettyPrinting changes BUILDER after GSON was created, so GSON stays compact; swapping
     * these two lines would make both pretty.
     */
    private static final Gson PRETTY = BUILDER.setPrettyPrinting().create();

    public static String toString(Object value, boolean pretty) {
        return (pretty ? PRETTY : GSON).toJson(value);
    }

    public static Object toObject(String json) {
        // Untyped parsing gives maps for objects, lists for arrays and Long or Double for numbers.
        return GSON.fromJson(json, Object.class);
    }
}
