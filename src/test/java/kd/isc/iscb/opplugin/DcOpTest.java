/*
 * Checks the data connection operations end to end. Saves keep versioned history with link secrets
 * masked; enabling connection types skips those whose factory cannot be made; deleting data copy
 * triggers removes their related rows, and for automatic triggers their schedule and job; database
 * link saves clear caches; releasing service flows goes one by one; and a value conversion rule
 * used by a composite rule is not deleted.
 */
package kd.isc.iscb.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.isc.iscb.platform.core.connector.k3cloudsdk.K3WebApiCache;
import kd.isc.iscb.util.misc.Json;
import kd.isc.iscb.util.misc.SimpleFC;

class DcOpTest extends OpTestSupport {
    /**
     * Loads up to 10 history rows of one resource id; the tests read get(0) as version 1 and
     * get(1) as version 2.
     */
    private static List<DynamicObject> histories(Object resid) {
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys("isc_res_history", new QFilter[]{new QFilter("resid", "=", resid)}, null, 10);
        List<DynamicObject> rows = new ArrayList<>();
        Collections.addAll(rows, BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType("isc_res_history")));
        return rows;
    }

    @Test
    void savesKeepVersionedHistoryWithTheLinkSecretsMasked() {
        DynamicObject type = record("isc_connection_type", "number", "mysql", "name", "MySQL");
        // Saving the same object twice, the second time with a new name, should give two history
        // versions, the later holding "MySQL 8".
        run("save", type);
        type.set("name", "MySQL 8");
        run("save", type);
        DynamicObject link = record("isc_database_link", "number", "db", "server_ip", "db-host", "password", "pw",
                "appsecret", "as", "config_key", "k");
        run("save", link);

        List<DynamicObject> typeHistory = histories(type.getPkValue());
        assertEquals(2, typeHistory.get(1).getInt("version"));
        assertEquals(1, typeHistory.get(0).getInt("version"));
        // The history content is a JSON snapshot of the record's fields.
        assertEquals("MySQL 8", ((Map<?, ?>) Json.toObject(typeHistory.get(1).getString("res_content_tag"))).get("name"));
        Map<?, ?> snapshot = (Map<?, ?>) Json.toObject(histories(link.getPkValue()).get(0).getString("res_content_tag"));
        // Ordinary fields are copied verbatim into the snapshot.
        assertEquals("db-host", snapshot.get("server_ip"));
        for (String secret : new String[]{"password", "appsecret", "config_key"}) {
            // Each of the three secret fields is stored as "***", never as its value.
            assertEquals("***", snapshot.get(secret));
        }
    }

    @Test
    void connectionTypeWhoseFactoryCannotBeMadeIsNotEnabled() {
        Object bad = store("isc_connection_type", "number", "bad", "factory_class", "no.such.Factory").getPkValue();
        // java.util.HashMap has a public no-argument constructor, so a factory of this type can be
        // made.
        Object good = store("isc_connection_type", "number", "good", "factory_class", "java.util.HashMap").getPkValue();

        // Both types go in one call, and only the one whose factory fails is refused.
        OperationResult result = run("enable", "isc_connection_type", bad, good);
        // The expected text ends with the toString of the exception that getFactory returned.
        assertEquals("连接类型启用失败，原因：java.lang.ClassNotFoundException: no.such.Factory\n", errors(result));
        // The refused type's enable stays unset rather than becoming "0".
        assertNull(load("isc_connection_type", bad).get("enable"));
        assertEquals("1", load("isc_connection_type", good).getString("enable"));
    }

    @Test
    void autoTriggerDeleteRemovesItsRelationsScheduleAndJob() {
        Object schedule = store("sch_schedule", "number", "s1", "enable", "1").getPkValue();
        Object job = store("sch_job", "number", "j1", "enable", "1").getPkValue();
        // An automatic trigger with a schedule and a job, and four rows that refer to it.
        Object trigger = store("isc_data_copy_trigger", "number", "t1", "trigger_type", "AUTO",
                "job_schedule", schedule, "job_define", job).getPkValue();
        store("isc_bill_log_relation", "trigger", trigger);
        store("isc_data_copy_exec_log", "data_copy_trigger", trigger);
        store("isc_data_copy_execution", "data_copy_trigger", trigger);
        store("isc_data_copy_taskstage", "data_trigger", trigger);

        OperationResult result = run("delete", "isc_data_copy_trigger", trigger);
        assertTrue(result.isSuccess(), errors(result));
        for (String entity : new String[]{"isc_data_copy_trigger", "isc_bill_log_relation", "isc_data_copy_exec_log",
                "isc_data_copy_execution", "isc_data_copy_taskstage", "sch_schedule", "sch_job"}) {
            // exists with an empty filter asks whether any row is left, so every one of these
            // entities, schedule and job included, must end up empty.
            assertFalse(QueryServiceHelper.exists(entity, new QFilter[0]), entity);
        }
    }

    @Test
    void manualTriggerBatchDeleteLeavesItsScheduleAlone() {
        Object schedule = store("sch_schedule", "number", "s2", "enable", "1").getPkValue();
        // A manual trigger with a schedule, removed by batch_delete.
        Object trigger = store("isc_data_copy_trigger", "number", "t2", "trigger_type", "manual", "job_schedule", schedule).getPkValue();
        store("isc_bill_log_relation", "trigger", trigger);

        OperationResult result = run("batch_delete", "isc_data_copy_trigger", trigger);
        assertTrue(result.isSuccess(), errors(result));
        assertFalse(QueryServiceHelper.exists("isc_bill_log_relation", new QFilter[0]));
        // The relation row goes, but the schedule is still enabled.
        assertEquals("1", load("sch_schedule", schedule).getString("enable"));
    }

    /**
     * Reads the private static CACHE field by reflection; get(null) works because the field is
     * static, and the map returned is the live one, so puts reach the running cache.
     */
    @SuppressWarnings("unchecked")
    private static Map<Object, Object> cache(Class<?> type) throws ReflectiveOperationException {
        Field field = type.getDeclaredField("CACHE");
        field.setAccessible(true);
        return (Map<Object, Object>) field.get(null);
    }

    @Test
    void databaseLinkSaveClearsCachesAndDropsK3LinkEntries() throws ReflectiveOperationException {
        DynamicObject k3 = store("isc_connection_type", "number", "k3cloud_sdk");
        DynamicObject byObject = store("isc_database_link", "number", "l1", "dum_link", k3);
        // dum_link is given once as an object and once as an id string, both pointing at the
        // k3cloud_sdk type; both forms must be recognised.
        DynamicObject byId = store("isc_database_link", "number", "l2", "dum_link", k3.getString("id"));
        Map<Object, Object> links = cache(K3WebApiCache.class);
        links.put(byObject.getPkValue(), "session");
        links.put(byId.getPkValue(), "session");
        // An unrelated link entry that must survive the saves.
        links.put(-1L, "other link");
        cache(SimpleFC.class).put("key", "value");

        assertTrue(run("save", byObject).isSuccess());
        assertTrue(run("save", byId).isSuccess());
        // Only the unrelated entry remains after both saves.
        assertEquals(Collections.singleton(-1L), links.keySet());
        assertTrue(cache(SimpleFC.class).isEmpty());
    }

    @Test
    void releaseReportsTheFailingFlowByNumberAndReleasesTheRest() {
        // One start node, so this content passes the release check.
        String content = "{\"nodes\":[{\"id\":\"start\"}]}";
        Object good = store("isc_service_flow", "number", "f1", "content", content, "version", 0).getPkValue();
        // An empty nodes list fails the release check.
        Object bad = store("isc_service_flow", "number", "f2", "content", "{\"nodes\":[]}").getPkValue();

        // The failing flow comes first, yet the valid one after it is still released.
        OperationResult result = run("release", "isc_service_flow", bad, good);
        assertEquals(1, result.getAllErrorOrValidateInfo().size());
        // The error names the failing flow by its number.
        assertTrue(errors(result).startsWith("编码为（f2）的流程发布失败"), errors(result));
        assertEquals(content, load("isc_service_flow", good).getString("released_content"));
        // Released from version 0 to 1.
        assertEquals(1, load("isc_service_flow", good).getInt("version"));
        assertNull(load("isc_service_flow", bad).get("released_content"));
    }

    @Test
    void valueConvertRuleListedByACompositeRuleIsNotDeleted() {
        Object used = store("isc_value_convert_rule", "number", "r1").getPkValue();
        Object free = store("isc_value_convert_rule", "number", "r2").getPkValue();
        DynamicObject composite = record("isc_value_convert_rule", "number", "combo");
        // The composite lists r1 as a sub rule by id.
        composite.getDynamicObjectCollection("sub_rules").addNew().set("sub_rule", used);
        run("save", composite);

        // Both rules in one delete: the used one is refused with the composite's number in the
        // message, and the free one is deleted.
        OperationResult result = run("delete", "isc_value_convert_rule", used, free);
        assertEquals("删除失败，原因：该值转换规则被组合规则[combo]引用。", errors(result));
        assertNotNull(load("isc_value_convert_rule", used));
        assertNull(load("isc_value_convert_rule", free));
    }
}
