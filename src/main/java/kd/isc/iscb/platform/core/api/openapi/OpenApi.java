/*
 * Keeps the open platform's API list entry in step with an API record, matching entries by the
 * API's number. buildOpenApiAndSave creates or updates the entry and enables it, disable switches
 * an existing entry off, and delete removes entries with that number. The wrapped api object is
 * only read, never saved.
 */
package kd.isc.iscb.platform.core.api.openapi;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * API在开放平台API列表（openapi_apilist）中的条目，按编码对应。
 */
public class OpenApi {
    private static final String OPENAPI_APILIST = "openapi_apilist";
    private final DynamicObject api;

    public OpenApi(DynamicObject api) {
        this.api = api;
    }

    private QFilter[] byNumber() {
        return new QFilter[]{new QFilter("number", "=", api.getString("number"))};
    }

    public void buildOpenApiAndSave() {
        // Only the listed properties are loaded; an entry found by number is updated in place, so
        // saving twice keeps a single entry.
        DynamicObject entry = BusinessDataServiceHelper.loadSingle(OPENAPI_APILIST, "id,number,name,enable", byNumber());
        if (entry == null) {
            entry = BusinessDataServiceHelper.newDynamicObject(OPENAPI_APILIST);
        }
        entry.set("number", api.getString("number"));
        entry.set("name", api.getString("name"));
        // Enabled state is stored as the text "1", disabled as "0".
        entry.set("enable", "1");
        SaveServiceHelper.save(new DynamicObject[]{entry});
    }

    public void disable() {
        DynamicObject entry = BusinessDataServiceHelper.loadSingle(OPENAPI_APILIST, "id,enable", byNumber());
        // Without an existing entry nothing is created; disabling an unlisted API does nothing.
        if (entry != null) {
            entry.set("enable", "0");
            SaveServiceHelper.save(new DynamicObject[]{entry});
        }
    }

    public void delete() {
        // Deletes by the number filter, so every entry with that number goes.
        DeleteServiceHelper.delete(OPENAPI_APILIST, byNumber());
    }
}
