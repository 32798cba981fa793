/*
 * A process-wide concurrent map keyed by database link primary key; remove drops one link's entry
 * and leaves the rest.
 */
package kd.isc.iscb.platform.core.connector.k3cloudsdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 按数据库连接缓存的WebAPI会话
 */
public class K3WebApiCache {
    private static final Map<Object, Object> CACHE = new ConcurrentHashMap<>();

    public static void remove(DynamicObject link) {
        CACHE.remove(link.getPkValue());
    }
}
