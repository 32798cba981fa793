/*
 * Runs the enable, disable and delete operations on API list records. Before the transaction, each
 * selected record is reloaded by primary key and passed to OpenApi, which builds and saves it,
 * disables it or deletes it. Any exception cancels the operation and shows the exception's text.
 * After the transaction, the cacheable-object cache is cleared. At the end of the transaction,
 * each record's invoke statistics are created or updated with the ApiState that the operation key
 * selects.
 */
package kd.isc.iscb.opplugin.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.isc.iscb.platform.core.ShowStackTraceUtil;
import kd.isc.iscb.platform.core.api.openapi.OpenApi;
import kd.isc.iscb.platform.core.apis.ApiInvokeStat;
import kd.isc.iscb.platform.core.apis.ApiState;
import kd.isc.iscb.platform.core.cache.CacheableObjectManager;

/**
 * API列表操作插件
 */
public class CommonApiOp extends AbstractOperationServicePlugIn {

    private static final String OPENAPI_APILIST = "openapi_apilist";
    private static final String NUMBER = "number";
    /**
     * These operation keys serve two roles: they route work in executeOperation, and they are the
     * string given to ApiState.valueOf in endOperationTransaction. Changing one affects both
     * places.
     */
    private static final String ENABLE = "enable";
    private static final String DISABLE = "disable";
    private static final String DELETE = "delete";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds not_publish to the properties the operation loads, because enable checks this flag.
        e.getFieldKeys().add("not_publish");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        //获取操作标识（启用、禁用或删除）
        String operationKey = e.getOperationKey();
        // The operation key is read once and passed on, so executeOperation does not have to read
        // it from the event again.
        try {
            executeOperation(e, operationKey);
        } catch (Exception ex) {
            // A failure on any record cancels the operation for every selected record. Records
            // handled before the failing one have already had their OpenApi call run.
            e.setCancel(true);
            e.setCancelMessage(ShowStackTraceUtil.getErrorMsg(ex));
        }
    }


    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        //清理接口缓存数据
        CacheableObjectManager.clearCache();
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        String operationKey = e.getOperationKey();
        // The statistics update runs only for the three keys handled here. Any other operation key
        // leaves invoke statistics untouched.
        if (operationKey.equals(DELETE) || operationKey.equals(ENABLE) || operationKey.equals(DISABLE)) {
            DynamicObject[] dataEntities = e.getDataEntities();
            for (DynamicObject apiObject : dataEntities) {
                // The update runs for every record of the operation, including records that enable
                // skipped because not_publish is set.
                ApiInvokeStat.createOrUpdateInvokeStat(apiObject, ApiState.valueOf(operationKey));
            }
        }
    }

    /**
     * 按操作标识执行操作
     *
     * @param e            操作e
     * @param operationKey 操作key
     */
    private void executeOperation(BeforeOperationArgs e, String operationKey) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // An operation key other than enable, disable or delete does nothing here and cannot
        // cancel the operation.
        if (ENABLE.equals(operationKey)) {
            enable(dataEntities);
        } else if (DISABLE.equals(operationKey)) {
            disable(dataEntities);
        } else if (DELETE.equals(operationKey)) {
            delete(dataEntities);
        }
    }

    /**
     * 删除api
     *
     * @param objects 对象
     */
    private void delete(DynamicObject[] objects) {
        for (DynamicObject api : objects) {
            // The record is reloaded by its primary key and entity type name, so OpenApi receives
            // the stored record rather than only the fields the operation loaded.
            api = BusinessDataServiceHelper.loadSingle(api.getPkValue(), api.getDataEntityType().getName());
            OpenApi openApi = new OpenApi(api);
            openApi.delete();
        }
    }

    /**
     * 启用api
     *
     * @param objects 对象
     */
    private void enable(DynamicObject[] objects) {
        for (DynamicObject api : objects) {
            api = BusinessDataServiceHelper.loadSingle(api.getPkValue(), api.getDataEntityType().getName());
            // Records flagged not_publish are skipped, so no OpenApi is built or saved for them.
            if (api.getBoolean("not_publish")) {
                continue;
            }
            OpenApi openApi = new OpenApi(api);
            openApi.buildOpenApiAndSave();
        }
    }

    /**
     * 禁用api
     *
     * @param objects 对象
     */
    private void disable(DynamicObject[] objects) {
        for (DynamicObject api : objects) {
            api = BusinessDataServiceHelper.loadSingle(api.getPkValue(), api.getDataEntityType().getName());
            OpenApi openApi = new OpenApi(api);
            openApi.disable();
        }
    }
}
