/*
 * Publishes a database link configuration to its integration counterpart and creates or updates a
 * matching data source record that has the same id. beforePublish checks the number is unique,
 * resolves the connection type number into the source record and copies the shared properties.
 * publish2Isc then runs the save and enable actions and the data source save inside one new
 * transaction, rolling both back if either fails. On disable, the counterpart's server address is
 * masked and its name is prefixed.
 */
package kd.isc.iscb.opplugin.ext;

import java.sql.Timestamp;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.isc.iscb.platform.core.connector.self.ExecutionData;
import kd.isc.iscb.platform.core.ext.InterfaceCenterUtil;
import kd.isc.iscb.util.except.IscBizException;

public class ExtCnConfigEnableOp extends AbstractEnableDisableOp {
    @Override
    public void beforePublish(DynamicObject icObject, DynamicObject iscObject) {
        // The order matters. The duplicate check runs before anything is modified, and
        // database_type is written to the source record before the copy so the copied object
        // carries it.
        checkDuplicateNumber(icObject);
        setDataBaseType(icObject);
        copyObjectFromIc2Isc(icObject, iscObject);
    }

    private void copyObjectFromIc2Isc(final DynamicObject icObj, final DynamicObject iscObj) {
        // The loop runs over the target's properties, so a property that exists only on the source
        // is ignored. Matching properties are copied by name, which includes the id.
        DataEntityPropertyCollection properties = iscObj.getDataEntityType().getProperties();
        DataEntityPropertyCollection icProperties = icObj.getDataEntityType().getProperties();
        for (IDataEntityProperty property : properties) {
            String propertyName = property.getName();
            // The multilanguage text property is never copied.
            if ("multilanguagetext".equals(propertyName)) {
                continue;
            }
            if (icProperties.containsKey(propertyName)) {
                if (propertyName.equals(NAME)) {
                    // 名称做国际化处理
                    iscObj.set(propertyName, icObj.getString(propertyName));
                } else {
                    iscObj.set(propertyName, icObj.get(propertyName));
                }
            }
        }
    }

    private void checkDuplicateNumber(final DynamicObject icObj) {
//        检查编码重复性
        String number = icObj.getString(NUMBER);
        // The record's own id is passed so that re-publishing the same record does not count as a
        // duplicate of itself.
        if (InterfaceCenterUtil.checkDuplicateNumber("t_isc_database_link", icObj.getString(ID), number)) {
            throw new IscBizException(
                    String.format(ResManager.loadKDString("保存%s:编码在【集成管理】->【连接管理】->【连接配置】中已存在",
                            "ExtCnConfigEnableOp_0",
                            "isc-iscb-platform-opplugin",
                            new Object[0]
                    ), number));
        }
    }

    private void setDataBaseType(DynamicObject icObj) {
        String database_type_id = icObj.getString("database_type_id");
        if (database_type_id == null) {
            throw new KDBizException(ResManager.loadKDString("操作的连接配置没有【连接类型】参数。",
                    "ExtCnConfigEnableOp_2",
                    "isc-iscb-platform-opplugin",
                    new Object[0]
            ));
        }
        // Only the number field of the connection type is loaded, filtered by the stored type id.
        DynamicObject cnType = BusinessDataServiceHelper.loadSingle(ISC_CONNECTION_TYPE_X, NUMBER, new QFilter[]{new QFilter(ID, "=", database_type_id)});
        if (cnType == null) {
            throw new KDBizException(ResManager.loadKDString("【连接配置】引用的【连接类型】不存在。",
                    "ExtCnConfigEnableOp_3",
                    "isc-iscb-platform-opplugin",
                    new Object[0]
            ));
        }
        // This value is also read later by publishDataSource2Isc as the data source's
        // connection_type.
        icObj.set("database_type", cnType.getString(NUMBER));
    }

    @Override
    public void beforeDisable(DynamicObject dynamicObject) {
        //禁用时隐藏服务器地址，并在名称前加禁用标记
        dynamicObject.set("server_ip", "******");
        // Disable only reaches records that are enabled, so one disable adds one prefix.
        // Re-enabling copies the source name over it again.
        dynamicObject.set(NAME, String.format(ResManager.loadKDString("[禁用] %s", "ExtCnConfigEnableOp_4", "isc-iscb-platform-opplugin", new Object[0]), dynamicObject.getString(NAME)));
    }


    @Override
    public void publish2Isc(DynamicObject icObj, DynamicObject iscObject, String iscEntity) {
        // beforePublish has already run outside this transaction, so its changes to the in-memory
        // objects are not rolled back. The handle is closed in finally on both paths.
        TXHandle handler = TX.requiresNew();
        try {
            this.publishCnConfig2Isc(icObj, iscObject, iscEntity);
            this.publishDataSource2Isc(icObj);
        } catch (Exception e) {
            handler.markRollback();
            throw new IscBizException(ResManager.loadKDString("集成管理：",
                    "ExtCnConfigEnableOp_5",
                    "isc-iscb-platform-opplugin",
                    new Object[0]
            ), e);
        } finally {
            handler.close();
        }
    }

    /**
     * @param icObj     传入接口
     * @param iscObject iscb平台的基础资料对象
     * @param iscEntity iscb平台相对应的实体
     */
    private void publishCnConfig2Isc(DynamicObject icObj, DynamicObject iscObject, String iscEntity) {
        // Example with [save, enable]: at i=0 the save returns an id and the object is reloaded,
        // so enable works on the stored record. At i=1 nothing is reloaded. A null id keeps the
        // previous object.
        List<String> actions = this.getOperationType(icObj, iscEntity);
        for (int i = 0; i < actions.size(); i++) {
            Object id = ExecutionData.execute(iscEntity, iscObject, actions.get(i));
            if (id != null) {
                if (i < actions.size() - 1) {
                    iscObject = BusinessDataServiceHelper.loadSingle(id, iscEntity);
                }
            }
        }
    }

    private void publishDataSource2Isc(DynamicObject icObj) {
        //对于数据库连接配置和数据源来说，二者的ID是一致的。所以这里仅用ID存在于数据源实体中，来判断数据源中是否已经有了相应的数据
        long id = icObj.getLong(ID);
        DynamicObject dataSource;
        if (QueryServiceHelper.exists(ISC_DATA_SOURCE, id)) {
            dataSource = BusinessDataServiceHelper.loadSingle(id, ISC_DATA_SOURCE);
        } else {
            // Creator and create time are set only for a new record. Existing records keep theirs,
            // while modifier and modify time are refreshed every time.
            dataSource = BusinessDataServiceHelper.newDynamicObject(ISC_DATA_SOURCE);
            dataSource.set(ID, id);
            dataSource.set("createtime", new Timestamp(System.currentTimeMillis()));
            dataSource.set("creator", RequestContext.get().getUserId());
        }
        dataSource.set(NUMBER, icObj.getString(NUMBER));
        dataSource.set(NAME, icObj.getString(NAME));
        dataSource.set("status", "C");
        dataSource.set(ENABLE, "1");
        dataSource.set("modifier", RequestContext.get().getUserId());
        dataSource.set("modifytime", new Timestamp(System.currentTimeMillis()));
        dataSource.set("dblink", id);
        dataSource.set("connection_type", icObj.getString("database_type"));
        dataSource.set("preset", "1");// 默认字段，是否预置数据
        // A failed save throws. publish2Isc catches that and rolls back the link's save and enable
        // as well.
        OperationResult result = OperationServiceHelper.executeOperate("save", ISC_DATA_SOURCE, new DynamicObject[]{dataSource}, OperateOption.create());
        if (!result.isSuccess()) {
            throw new KDBizException(String.format(ResManager.loadKDString("【连接管理】->【数据源管理】：%s",
                    "ExtCnConfigEnableOp_6",
                    "isc-iscb-platform-opplugin",
                    new Object[0]
            ), InterfaceCenterUtil.getErrorMessage(result)));
        }
    }
}
