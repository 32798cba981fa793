/*
 * Runs API operations through the OpTestSupport helpers and checks their side effects. Enable,
 * disable and delete on a script API keep the open API list entry and the statistics state in
 * step, and an API marked not to publish is enabled without an entry. Saving a web API builds its
 * invoke script unless script mode keeps an existing one, and saving either kind of API shows a
 * message naming input fields with spaces.
 */
package kd.isc.iscb.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

class ApiOpTest extends OpTestSupport {
    @Test
    void apiEnableDisableDeleteKeepsItsOpenApiEntryAndState() {
        Object id = store("isc_apic_script", "number", "api1", "name", "API 1").getPkValue();

        assertTrue(run("enable", "isc_apic_script", id).isSuccess());
        assertEquals("1", find("openapi_apilist", "number", "api1").getString("enable"));
        // The statistics row is found by the API's id and holds the state of the latest operation.
        assertEquals("enable", find("isc_api_invoke_stat", "api_id", id).getString("state"));

        assertTrue(run("disable", "isc_apic_script", id).isSuccess());
        assertEquals("0", find("openapi_apilist", "number", "api1").getString("enable"));
        assertEquals("disable", find("isc_api_invoke_stat", "api_id", id).getString("state"));

        assertTrue(run("delete", "isc_apic_script", id).isSuccess());
        // After delete the list entry and the API record are gone, but the statistics row stays
        // with state "delete".
        assertNull(find("openapi_apilist", "number", "api1"));
        assertNull(load("isc_apic_script", id));
        assertEquals("delete", find("isc_api_invoke_stat", "api_id", id).getString("state"));
    }

    @Test
    void apiNotToPublishIsEnabledWithoutEntry() {
        Object id = store("isc_apic_script", "number", "api2", "not_publish", "1").getPkValue();

        assertTrue(run("enable", "isc_apic_script", id).isSuccess());
        // With not_publish set no list entry is made, yet the API record itself is still enabled.
        assertNull(find("openapi_apilist", "number", "api2"));
        assertEquals("1", load("isc_apic_script", id).getString("enable"));
    }

    /**
     * Builds an unsaved web API with inputs code and qty in that order, which fixes the argument
     * order of the expected script.
     */
    private static DynamicObject webApi(Object scriptMode, String tag) {
        DynamicObject api = record("isc_webapi", "number", "w1", "method", "POST", "url", "http://host/orders",
                "script_mode", scriptMode, "invoke_script_tag", tag);
        api.getDynamicObjectCollection("inputs").addNew().set("input_field", "code");
        api.getDynamicObjectCollection("inputs").addNew().set("input_field", "qty");
        return api;
    }

    @Test
    void webApiSaveBuildsItsInvokeScript() {
        // In mode "0" the stale tag is replaced by the built script on save.
        DynamicObject api = webApi("0", "old();");

        assertTrue(run("save", api).isSuccess());
        assertEquals("invoke(\"POST\", \"http://host/orders\", {code: code, qty: qty});",
                load("isc_webapi", api.getPkValue()).getString("invoke_script_tag"));
    }

    @Test
    void webApiInScriptModeKeepsItsTagOrGetsOne() {
        // In mode "1" a non-empty tag survives the save, while a missing tag is built.
        DynamicObject kept = webApi("1", "custom();");
        DynamicObject built = webApi("1", null);

        run("save", kept);
        run("save", built);
        assertEquals("custom();", load("isc_webapi", kept.getPkValue()).getString("invoke_script_tag"));
        assertTrue(load("isc_webapi", built.getPkValue()).getString("invoke_script_tag").startsWith("invoke(\"POST\""));
    }

    @Test
    void saveNamesTheInputFieldsHoldingASpace() {
        for (String entity : new String[]{"isc_apic_script", "isc_webapi"}) {
            DynamicObject api = record(entity, "number", "api3");
            // Two of the three fields hold a space; the message lists them comma-joined in row
            // order and leaves "ok" out.
            for (String field : new String[]{"a b", "ok", "c d"}) {
                api.getDynamicObjectCollection("inputs").addNew().set("input_field", field);
            }

            OperationResult result = run("save", api);
            // The save still succeeds; the spaces only cause a message to be shown.
            assertTrue(result.isSuccess());
            assertTrue(result.isShowMessage());
            // The entity name is the assertion message, so a failure says which entity broke.
            assertEquals("以下字段包含空格，可能影响API结果。a b,c d。", result.getMessage(), entity);
        }
    }
}
