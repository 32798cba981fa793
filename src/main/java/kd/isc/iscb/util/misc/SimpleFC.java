/*
 * A process-wide concurrent map that clear empties entirely; nothing shown here adds entries.
 */
package kd.isc.iscb.util.misc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 简单缓存
 */
public class SimpleFC {
    private static final Map<Object, Object> CACHE = new ConcurrentHashMap<>();

    public static void clear() {
        CACHE.clear();
    }
}
