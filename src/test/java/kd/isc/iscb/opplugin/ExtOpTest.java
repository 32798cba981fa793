/*
 * Tests the enable, disable and delete operations on connection configs, connection types and
 * script APIs by storing source records directly, running operations by key, and then loading the
 * counterpart entities under the same primary key. A published config shows up as an
 * isc_database_link and an isc_data_source. A type shows up as an isc_connection_type, and a
 * script API as an isc_apic_script plus an openapi_apilist entry. Refusals are checked against the
 * exact message text, so any change in wording breaks these tests. The base class empties every
 * table before each test, so the records of one test never clash with those of another.
 */
package kd.isc.iscb.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

class ExtOpTest extends OpTestSupport {
    /**
     * Stores the type without running an operation, so nothing is published yet. The raw index
     * given here is what the enable test later expects to see offset, as 5 turning into 100005.
     */
    private static Object icType(String number, long index) {
        return store("isc_connection_type_x", "number", number, "factory_class", "java.util.HashMap", "index", index).getPkValue();
    }

    /**
     * Every call also stores a new "mysql" type with index 1, so each config refers to a type of
     * its own. The returned id also addresses the config's published link and data source.
     */
    private static Object enabledConfig(String number) {
        Object config = store("isc_cn_config", "number", number, "name", "ERP", "server_ip", "db-host",
                "database_type", icType("mysql", 1)).getPkValue();
        OperationResult result = run("enable", "isc_cn_config", config);
        // The collected error text is the assertion message, so a refused enable shows its reason
        // in the test report.
        assertTrue(result.isSuccess(), errors(result));
        return config;
    }

    /**
     * Disable keeps the published link but sets its enable to "0", masks its server address and
     * marks its name. The config itself also goes back to "0".
     */
    @Test
    void connectionConfigEnablePublishesLinkAndDataSourceAndDisableHidesTheServer() {
        Object config = enabledConfig("erp");

        DynamicObject link = load("isc_database_link", config);
        assertEquals("1", link.getString("enable"));
        // The config stores the type's id, but the link reads back the type's number, "mysql".
        assertEquals("mysql", link.getString("database_type"));
        assertEquals("db-host", link.getString("server_ip"));
        DynamicObject source = load("isc_data_source", config);
        assertEquals("1", source.getString("enable"));
        // The data source refers to the link by the config's own id. This shows that config, link
        // and source share one primary key.
        assertEquals(config, source.get("dblink_id"));
        assertEquals("mysql", source.getString("connection_type"));

        assertTrue(run("disable", "isc_cn_config", config).isSuccess());
        link = load("isc_database_link", config);
        assertEquals("0", link.getString("enable"));
        assertEquals("******", link.getString("server_ip"));
        assertEquals("[禁用] ERP", link.getString("name"));
        assertEquals("0", load("isc_cn_config", config).getString("enable"));
    }

    /**
     * Three configs are refused on enable: one whose number an existing link already uses, one
     * with no database_type, and one whose database_type is an id that no stored type has.
     */
    @Test
    void connectionConfigWithATakenNumberOrNoKnownTypeIsRefused() {
        // The link is stored under a different id, so the clash comes from the number alone.
        store("isc_database_link", "number", "taken");
        Object taken = store("isc_cn_config", "number", "taken", "database_type", icType("mysql", 1)).getPkValue();
        Object untyped = store("isc_cn_config", "number", "a").getPkValue();
        Object unknown = store("isc_cn_config", "number", "b", "database_type", -5L).getPkValue();

        assertEquals("保存taken:编码在【集成管理】->【连接管理】->【连接配置】中已存在", run("enable", "isc_cn_config", taken).getMessage());
        assertEquals("操作的连接配置没有【连接类型】参数。", run("enable", "isc_cn_config", untyped).getMessage());
        assertEquals("【连接配置】引用的【连接类型】不存在。", run("enable", "isc_cn_config", unknown).getMessage());
        // A refused enable writes nothing. No link appears, and the config's enable stays unset
        // because store never gave it a value.
        assertNull(load("isc_database_link", taken));
        assertNull(load("isc_cn_config", taken).get("enable"));
    }

    /**
     * Publishing adds 100000 to the type's index. The uniqueness checks compare against types that
     * are already published, so the order of enables matters here.
     */
    @Test
    void icConnectionTypeIsPublishedWithItsIndexOffsetAndAUniqueNumberAndIndex() {
        Object first = icType("t1", 5);
        Object sameIndex = icType("t2", 5);
        Object sameNumber = icType("t1", 6);

        assertTrue(run("enable", "isc_connection_type_x", first).isSuccess());
        assertEquals(100005L, load("isc_connection_type", first).getLong("index"));
        assertEquals("1", load("isc_connection_type", first).getString("enable"));
        // Type t2 has its own number, but its index 5 would also become 100005, which first
        // already holds.
        assertEquals("保存t2:顺序号在【集成管理】->【连接类型】中已存在", run("enable", "isc_connection_type_x", sameIndex).getMessage());
        // Index 6 would be 100006 and free, so this refusal comes from the number t1 alone.
        assertEquals("保存t1:编码在【集成管理】->【连接类型】中已存在", run("enable", "isc_connection_type_x", sameNumber).getMessage());
        assertNull(load("isc_connection_type", sameIndex));

        assertTrue(run("disable", "isc_connection_type_x", first).isSuccess());
        assertEquals("0", load("isc_connection_type", first).getString("enable"));
    }

    /**
     * The save result is not checked here. Callers read the record's primary key after this save
     * and use it as the id for later operations.
     */
    private static DynamicObject icApi(String number, Object dataSource) {
        DynamicObject api = record("isc_apic_script_x", "number", number, "name", "API");
        api.getDynamicObjectCollection("inputs").addNew().set("input_field", "code");
        DynamicObject resource = api.getDynamicObjectCollection("resources").addNew();
        // The resource row points at the config under the config category. Publishing rewrites
        // that category, as the next test checks.
        resource.set("res_category", "isc_cn_config");
        resource.set("data_source", dataSource);
        run("save", api);
        return api;
    }

    /**
     * Publishing copies the header and the input rows. It rewrites each resource row to refer to
     * the matching isc_data_source, which has the config's id. It also enables an openapi_apilist
     * entry found by the API's number, since that entry's id is not known.
     */
    @Test
    void icScriptApiIsPublishedWithItsEntriesAndDataSourcesThenWithdrawn() {
        Object config = enabledConfig("erp");
        Object id = icApi("api1", config).getPkValue();

        OperationResult result = run("enable", "isc_apic_script_x", id);
        assertTrue(result.isSuccess(), errors(result));
        DynamicObject published = load("isc_apic_script", id);
        assertEquals("API", published.getString("name"));
        assertEquals("1", published.getString("enable"));
        assertEquals("code", published.getDynamicObjectCollection("inputs").get(0).getString("input_field"));
        DynamicObject resource = published.getDynamicObjectCollection("resources").get(0);
        assertEquals("isc_data_source", resource.getString("res_category"));
        assertEquals(config, resource.get("data_source_id"));
        assertEquals("1", find("openapi_apilist", "number", "api1").getString("enable"));

        assertTrue(run("disable", "isc_apic_script_x", id).isSuccess());
        assertEquals("0", load("isc_apic_script", id).getString("enable"));
        // Deleting the source record also removes the published copy, so the published copy is not
        // left behind.
        assertTrue(run("delete", "isc_apic_script_x", id).isSuccess());
        assertNull(load("isc_apic_script", id));
    }

    /**
     * The config is stored but never enabled, so it has no published data source. The message
     * names the config's number.
     */
    @Test
    void icScriptApiWithAnUnpublishedDataSourceIsRefused() {
        Object config = store("isc_cn_config", "number", "erp").getPkValue();
        Object id = icApi("api2", config).getPkValue();

        assertEquals("编码为：erp的数据源没有发布到集成管理，请通过启用第三方接口的外部系统发布数据。", run("enable", "isc_apic_script_x", id).getMessage());
        assertNull(load("isc_apic_script", id));
    }

    /**
     * There are three cases. Deleting an enabled config removes its link and data source. Deleting
     * is refused while a published script API uses the config. Deleting a type is refused while a
     * link points at it through dum_link, and then both the source type and the published type
     * stay.
     */
    @Test
    void icDeleteRemovesItsCounterpartsOrIsCancelledWhenThoseStay() {
        Object config = enabledConfig("erp");
        assertTrue(run("delete", "isc_cn_config", config).isSuccess());
        assertNull(load("isc_cn_config", config));
        assertNull(load("isc_data_source", config));
        assertNull(load("isc_database_link", config));

        Object used = enabledConfig("used");
        // The referencing row is saved straight into the published isc_apic_script entity, with no
        // source API involved.
        DynamicObject api = record("isc_apic_script", "number", "api2");
        api.getDynamicObjectCollection("resources").addNew().set("data_source", used);
        assertTrue(run("save", api).isSuccess());
        OperationResult refused = run("delete", "isc_cn_config", used);
        assertEquals("集成管理：数据已被[isc_apic_script]引用，不能删除。", errors(refused));
        assertNotNull(load("isc_database_link", used));

        Object type = icType("t9", 9);
        // The enable result is not asserted, and the assertions at the end only need the published
        // type to exist.
        run("enable", "isc_connection_type_x", type);
        store("isc_database_link", "number", "other", "dum_link", type);
        OperationResult result = run("delete", "isc_connection_type_x", type);
        assertFalse(result.isSuccess());
        assertEquals("集成管理：数据已被[isc_database_link]引用，不能删除。", errors(result));
        assertNotNull(load("isc_connection_type_x", type));
        assertNotNull(load("isc_connection_type", type));
    }
}
