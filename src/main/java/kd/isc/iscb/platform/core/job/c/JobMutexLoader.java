/*
 * Caches, for each mutex number, how many instance rows its stored record has. refreshAll loads
 * every record and brings the shared map in line with them.
 */
package kd.isc.iscb.platform.core.job.c;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 服务器执行互斥：编码对应的实例数
 */
public class JobMutexLoader {
    private static final String ENTITY = "isc_job_mutex";
    private static final Map<String, Integer> MUTEXES = new ConcurrentHashMap<>();

    public static void refreshAll() {
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys(ENTITY, null, null, Integer.MAX_VALUE);
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(ENTITY);
        // Filled in a separate map first, so the shared map is never emptied while records load.
        Map<String, Integer> mutexes = new ConcurrentHashMap<>();
        for (DynamicObject mutex : BusinessDataServiceHelper.load(ids.toArray(), type)) {
            // If two records share a number, the one loaded later wins.
            mutexes.put(mutex.getString("number"), mutex.getDynamicObjectCollection("instances").size());
        }
        // Numbers no longer stored are removed, then the new counts overwrite the rest: old {a=2,
        // b=1} with stored {a=3} becomes {a=2}, then {a=3}.
        MUTEXES.keySet().retainAll(mutexes.keySet());
        MUTEXES.putAll(mutexes);
    }
}
