/*
 * Handles the enable and disable operations for entities that have a counterpart entity in
 * integration management; ENTITY_RELATIONS maps each source entity to that counterpart. Enable
 * loads the source records and runs three steps for each one: beforePublish, then publish2Isc,
 * then afterPublish. Subclasses override these steps; here they do nothing. Disable loads the
 * counterpart records by the same primary keys, passes each enabled one through beforeDisable and
 * saves them as a batch. The design relies on a source record and its counterpart sharing one id.
 */
package kd.isc.iscb.opplugin.ext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.isc.iscb.platform.core.ShowStackTraceUtil;
import kd.isc.iscb.platform.core.connector.self.ExecutionData;
import kd.isc.iscb.util.connector.Response;
import kd.isc.iscb.util.connector.SaveDataType;
import kd.isc.iscb.util.except.IscBizException;

public class AbstractEnableDisableOp extends AbstractOperationServicePlugIn {
    /**
     * Static and shared by every instance. Each key is a source entity name and each value is the
     * integration entity it is published to.
     */
    final static Map<String, String> ENTITY_RELATIONS = new HashMap<>(6);
    protected static final String ENABLE = "enable";
    private static final String DISABLE = "disable";
    public static final String SAVE = "save";
    public static final String ID = "id";
    public static final String NUMBER = "number";
    public static final String NAME = "name";
    public static final String ISC_CONNECTION_TYPE_X = "isc_connection_type_x";
    public static final String ISC_DATA_SOURCE = "isc_data_source";

    static {
        // The map is filled once when the class loads. An entity that is missing from it fails
        // checkModelType.
        ENTITY_RELATIONS.put(ISC_CONNECTION_TYPE_X, "isc_connection_type");
        ENTITY_RELATIONS.put("isc_data_source_x", ISC_DATA_SOURCE);
        ENTITY_RELATIONS.put("isc_apic_script_x", "isc_apic_script");
        ENTITY_RELATIONS.put("isc_cn_config", "isc_database_link");
        ENTITY_RELATIONS.put("isc_interface_category", "isc_schema_category");
    }

    /**
     * Clears the shared static map for all instances. After this, every enable or disable fails in
     * checkModelType until the class is loaded again.
     */
    protected void clean() {
        ENTITY_RELATIONS.clear();
    }

    public static String getEntity(String entity) {
        return ENTITY_RELATIONS.get(entity);
    }

    @Override
    public void beforeExecuteOperationTransaction(final BeforeOperationArgs e) {
        String operationKey = e.getOperationKey();
        try {
            executeOperation(e, operationKey);
        } catch (Exception ex) {
            e.setCancel(true);
            e.setCancelMessage(ShowStackTraceUtil.getErrorMsg(ex));
        }
    }

    /**
     * The entity type comes from the plug-in's bill type, not from the records. Operation keys
     * other than enable and disable do nothing here.
     */
    private void executeOperation(BeforeOperationArgs e, String operationKey) {
        String icEntityName = this.billEntityType.getName();
        if (ENABLE.equals(operationKey)) {
            enable(e.getDataEntities(), icEntityName);
        } else if (DISABLE.equals(operationKey)) {
            disable(e.getDataEntities(), icEntityName);
        }
    }

    public void enable(DynamicObject[] dataEntities, String icEntityName) {
        String iscEntity = ENTITY_RELATIONS.get(icEntityName);
        checkModelType(iscEntity, icEntityName);
        Object[] pks = getPrimaryKeys(dataEntities);
        // The records are reloaded by primary key as the source entity type, so each publish step
        // works on persisted values.
        DynamicObject[] icObjs = BusinessDataServiceHelper.load(pks, EntityMetadataCache.getDataEntityType(icEntityName));
        for (DynamicObject icObj : icObjs) {
            publish(icObj, iscEntity);
        }
    }

    private void checkModelType(String iscEntity, String entity) {
        if (iscEntity == null) {
            throw new IscBizException(String.format(ResManager.loadKDString("请确认单据[%s]：1、是否继承了单据[isc_cn_config]；2、是否继承创建的是【布局】而非基础资料类型。", "AbstractEnableDisableOp_0", "isc-iscb-platform-opplugin", new Object[0]), entity));
        }
    }

    /**
     * 将集成管理中对应的已启用数据批量禁用。
     */
    public void disable(DynamicObject[] dataEntities, String icEntityName) {
        // Unlike enable, this loads the counterpart entity type using the source records' keys, so
        // it only finds counterparts that share their id.
        String iscEntity = ENTITY_RELATIONS.get(icEntityName);
        checkModelType(iscEntity, icEntityName);
        Object[] pks = getPrimaryKeys(dataEntities);
        DynamicObject[] objs = BusinessDataServiceHelper.load(pks, EntityMetadataCache.getDataEntityType(iscEntity));
        if (objs == null || objs.length == 0) {
            return;
        }
        List<DynamicObject> list = new ArrayList<>();
        for (final DynamicObject obj : objs) {
            // Counterparts that are already disabled are skipped, so beforeDisable runs once per
            // enabled record. The batch is still sent even when the list is empty.
            if (obj.getBoolean(ENABLE)) {
                this.beforeDisable(obj);
                list.add(obj);
            }
        }
        List<Response> responses = ExecutionData.batchExecute(iscEntity, list, SaveDataType.SAVE, AbstractEnableDisableOp.DISABLE);
        checkResponses(responses);
    }

    private Object[] getPrimaryKeys(DynamicObject[] dataEntities) {
        Object[] pks = new Object[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            pks[i] = dataEntities[i].getPkValue();
        }
        return pks;
    }

    /**
     * Failed responses are added as error entries on the operation result rather than thrown. The
     * operation therefore continues, and each failure is reported under its record id.
     */
    private void checkResponses(List<Response> responses) {
        for (Response res : responses) {
            if (SaveDataType.FAILED == res.getType()) {
                String id = res.getId();
                OperateErrorInfo info = new OperateErrorInfo("", ErrorLevel.Error,id);
                info.setMessage(String.format(ResManager.loadKDString("单据ID:%1$s启用失败，原因：%2$s",
                        "AbstractEnableDisableOp_2", "isc-iscb-platform-opplugin", new Object[0]), id, res.getErrorMessage()));
                this.operationResult.addErrorInfo(info);
            }
        }
    }

    /**
     * The counterpart is looked up by the source record's id. If none exists, a fresh empty object
     * is created, and any values it gets come from the subclass hooks.
     */
    private void publish(DynamicObject icObject, String iscEntity) {
        /*
         * 1.校验数据，如编码不允许重复等
         * 2.复制对象，属性值从原始对象中选取。如已存在，则更新；如不存在则创建
         * */
        Object id = icObject.get(ID);
        DynamicObject iscObject;
        if (QueryServiceHelper.exists(iscEntity, id)) {
            iscObject = BusinessDataServiceHelper.loadSingle(id, iscEntity);
        } else {
            // 创建基础资料
            iscObject = BusinessDataServiceHelper.newDynamicObject(iscEntity);
        }
        this.beforePublish(icObject, iscObject);
        this.publish2Isc(icObject, iscObject, iscEntity);
        this.afterPublish(icObject);
    }

    /**
     * 返回对接口的操作类型
     *
     * @param icObj 传入接口
     * @return 未启用时依次为save、enable，已启用时为空
     */
    public List<String> getOperationType(DynamicObject icObj, String iscEntity) {
        // Without an enabled counterpart the list is [save, enable], in that order. With one it is
        // empty, so publish2Isc implementations that loop over it run no action for a record that
        // is already enabled.
        List<String> operationTypes = new ArrayList<>(2);
        if (!this.isEnabled(iscEntity, icObj)) {
            //未启用时要先执行save保存操作，再启用
            operationTypes.add(SAVE);
            operationTypes.add(ENABLE);
        }
        return operationTypes;
    }

    /**
     * 判断集成管理中对应的数据是否已启用
     */
    public boolean isEnabled(String iscEntity, DynamicObject icObj) {
        // This loads only the enable field. A missing counterpart counts as not enabled, and any
        // value other than the string "1" also counts as disabled.
        Object id = icObj.get(ID);
        if (QueryServiceHelper.exists(iscEntity, id)) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(id, iscEntity,ENABLE);
            String enable =dynamicObject.getString(ENABLE);
            return "1".equals(enable);
        }
        return false;
    }

    /**
     * Hooks with empty bodies; a subclass overrides the ones it needs.
     */
    protected void beforePublish(DynamicObject icObject, DynamicObject iscObject) {
    }

    protected void publish2Isc(DynamicObject icObj, DynamicObject iscObject, String iscEntity) {
    }

    protected void afterPublish(DynamicObject icObj) {
    }

    protected void beforeDisable(DynamicObject icObj) {
    }
}
