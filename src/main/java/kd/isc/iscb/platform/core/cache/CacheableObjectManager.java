/*
 * A process-wide concurrent map that clearCache empties entirely; nothing shown here adds entries.
 */
package kd.isc.iscb.platform.core.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 接口缓存
 */
public class CacheableObjectManager {
    private static final Map<Object, Object> CACHE = new ConcurrentHashMap<>();

    public static void clearCache() {
        CACHE.clear();
    }
}
