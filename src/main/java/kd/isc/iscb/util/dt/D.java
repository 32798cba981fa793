/*
 * Lenient conversions of loosely typed values to boolean, String, long and int, and of any
 * Throwable to a RuntimeException.
 */
package kd.isc.iscb.util.dt;

import kd.isc.iscb.util.except.IscBizException;

/**
 * 数据类型转换
 */
public class D {
    /**
     * Boolean as is, numbers when non-zero, "1" and "true"; null is false.
     */
    public static boolean x(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any non-zero number is true, 0.5 included.
            return ((Number) value).doubleValue() != 0;
        }
        // Only "1" and "true" in any case count; "yes" and " 1" are false.
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    /**
     * null and "" give null.
     */
    public static String s(Object value) {
        // Empty text becomes null, so callers never see "".
        String s = value == null ? null : value.toString();
        return s == null || s.isEmpty() ? null : s;
    }

    /**
     * null and "" give 0; strings are parsed.
     */
    public static long l(Object value) {
        if (value instanceof Number) {
            // Numbers are truncated: 2.9 gives 2.
            return ((Number) value).longValue();
        }
        String s = s(value);
        // Surrounding spaces are trimmed, " 42 " gives 42; text that is not a whole number throws
        // NumberFormatException.
        return s == null ? 0L : Long.parseLong(s.trim());
    }

    public static int i(Object value) {
        // The cast keeps the low 32 bits, so values outside int range wrap: 4294967297 gives 1.
        return (int) l(value);
    }

    /**
     * The throwable itself when it is a RuntimeException, else wrapped in one.
     */
    public static RuntimeException e(Throwable e) {
        // Checked throwables are wrapped with their message and kept as the cause.
        return e instanceof RuntimeException ? (RuntimeException) e : new IscBizException(e.getMessage(), e);
    }
}
