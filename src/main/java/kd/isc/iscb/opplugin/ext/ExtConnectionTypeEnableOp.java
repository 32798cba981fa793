/*
 * Publishes a connection type to its integration counterpart. The number and the offset sequence
 * number are checked for uniqueness first, then the shared properties are copied and the save and
 * enable actions run. The stored sequence number is the source value plus 100000.
 */
package kd.isc.iscb.opplugin.ext;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.platform.core.connector.self.ExecutionData;
import kd.isc.iscb.platform.core.ext.InterfaceCenterUtil;
import kd.isc.iscb.util.except.IscBizException;

public class ExtConnectionTypeEnableOp extends AbstractEnableDisableOp{
    /**
     * The table name used by both duplicate checks.
     */
    private static final String ISC_CONNECTION_TYPE = "t_iscb_connection_type";

    @Override
    public void beforePublish(DynamicObject icObj, DynamicObject iscObj) {
        checkDuplicateNumber(icObj);
        checkDuplicateIndex(icObj);
        copyObjectFromIc2Isc(icObj, iscObj);
    }

    private void copyObjectFromIc2Isc(final DynamicObject icObj, final DynamicObject iscObj) {
        DataEntityPropertyCollection iscProperties = iscObj.getDataEntityType().getProperties();
        DataEntityPropertyCollection icProperties = icObj.getDataEntityType().getProperties();
        for (IDataEntityProperty property : iscProperties) {
            String propertyName = property.getName();
            // The multilanguage text property is never copied.
            if ("multilanguagetext".equals(propertyName)) {
                continue;
            }
            if(icProperties.containsKey(propertyName)){
                // The index is shifted on copy, for example 5 becomes 100005. Every other property
                // present on both entities is copied as is.
                if(propertyName.equals(NAME)){
                    // 名称做国际化处理
                    iscObj.set(propertyName,icObj.getString(propertyName));
                } else if(propertyName.equals("index")){
                    // 顺序号在原值上加10万进行设置
                    iscObj.set("index",100000L+icObj.getLong("index"));
                }
                else{
                    iscObj.set(propertyName,icObj.get(propertyName));
                }
            }
        }
    }

    private void checkDuplicateNumber(final DynamicObject icObj) {
//        检查编码重复性
        String number = icObj.getString(NUMBER);
        if (InterfaceCenterUtil.checkDuplicateNumber(ISC_CONNECTION_TYPE, icObj.getString(ID), number)) {
            throw new IscBizException(
                    String.format(ResManager.loadKDString("保存%s:编码在【集成管理】->【连接类型】中已存在",
                            "ExtConnectionTypeEnableOp_0",
                            "isc-iscb-platform-opplugin",
                            new Object[0]
                    ), number));
        }
    }

    /**
     * Like the number check, this excludes the record's own id and compares the offset value.
     * Either failure stops the publish before anything is copied.
     */
    private void checkDuplicateIndex(final DynamicObject icObj) {
//        检查顺序号重复性
        String number = icObj.getString(NUMBER);
        // The index is checked as it is stored, with the offset applied when copying.
        if (InterfaceCenterUtil.checkDuplicateIndex(ISC_CONNECTION_TYPE, icObj.getString(ID), 100000L + icObj.getLong("index"))) {
            throw new IscBizException(
                    String.format(ResManager.loadKDString("保存%s:顺序号在【集成管理】->【连接类型】中已存在",
                            "ExtConnectionTypeEnableOp_1",
                            "isc-iscb-platform-opplugin",
                            new Object[0]
                    ), number));
        }
    }

    /**
     * Unlike the link configuration, the actions run on the same object without reloading between
     * them and without a separate transaction.
     */
    @Override
    public void publish2Isc(DynamicObject icObj, DynamicObject iscObject, String iscEntity) {
        List<String> actions = getOperationType(icObj, iscEntity);
        for (String action : actions) {
            ExecutionData.execute(iscEntity,iscObject,action);
        }
    }
}
