/*
 * Records the latest state of each API in the statistics entity, one row per API id, looked up by
 * api_id.
 */
package kd.isc.iscb.platform.core.apis;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * API调用统计
 */
public class ApiInvokeStat {
    private static final String ENTITY = "isc_api_invoke_stat";

    /**
     * The API's statistics record (created when missing) gets the state, saved.
     */
    public static void createOrUpdateInvokeStat(DynamicObject api, ApiState state) {
        DynamicObject stat = BusinessDataServiceHelper.loadSingle(ENTITY, "id,state", new QFilter[]{new QFilter("api_id", "=", api.getPkValue())});
        if (stat == null) {
            stat = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            // api_id and api_number are set only when the row is created; a later change of the
            // API's number is not copied.
            stat.set("api_id", api.getPkValue());
            stat.set("api_number", api.getString("number"));
        }
        // Stored as the enum constant's name, so ApiState.disable is saved as "disable".
        stat.set("state", state.name());
        SaveServiceHelper.save(new DynamicObject[]{stat});
    }
}
