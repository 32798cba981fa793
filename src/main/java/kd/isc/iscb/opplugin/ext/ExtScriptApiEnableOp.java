/*
 * Prepares an interface center record for publishing to integration management, then publishes it.
 * beforePublish rejects a number already used in t_iscb_apic_script, rewrites resource categories
 * on the source record, and copies each property the two entity types share into the target
 * record, rebuilding entry collections row by row. Referenced data in entries must already exist
 * as an integration data source, or publishing stops with an error. publish2Isc then runs each
 * operation from getOperationType against the target record, in list order.
 */
package kd.isc.iscb.opplugin.ext;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.isc.iscb.platform.core.connector.self.ExecutionData;
import kd.isc.iscb.platform.core.ext.InterfaceCenterUtil;
import kd.isc.iscb.util.except.IscBizException;

/**
 * 后台类数据发布执行类,脚本处理
 */
public class ExtScriptApiEnableOp extends AbstractEnableDisableOp {

    @Override
    public void beforePublish(DynamicObject icObj,DynamicObject iscObj) {
       // The duplicate check runs first, so a rejected record is not changed by the category
       // rewrite. The rewrite must come before the copy so the target receives the new category.
       checkDuplicateNumber(icObj );
       setResCategory(icObj);
       copyObjectFromIc2Isc(icObj,iscObj);

    }

    private void checkDuplicateNumber(DynamicObject icObj) {
        String number = icObj.getString(NUMBER);
        // The record's own id is passed along with its number. When the utility reports a match,
        // publishing fails and the message shows the number.
        if (InterfaceCenterUtil.checkDuplicateNumber("t_iscb_apic_script",icObj.getString(ID),number)) {
            throw new IscBizException(String.format(
                    ResManager.loadKDString("保存%s:编码在【集成管理】->【自定义API】中已存在", "ExtScriptApiEnableOp_0", "isc-iscb-platform-opplugin", new Object[0]), number));
        }
    }
    /**
     * 设置资源接口分类,分类为集成云控连接配置(isc_cn_config)时,改为集成管理数据源(isc_data_source)
     *
     * @param extScriptObj
     */
    private void setResCategory(DynamicObject extScriptObj) {
        DynamicObjectCollection resources = extScriptObj.getDynamicObjectCollection("resources");
        for (DynamicObject resource : resources) {
            String res_category = resource.getString("res_category");
            // Only entries whose category is exactly isc_cn_config change; any other value,
            // including null, is left as it is.
            if ("isc_cn_config".equals(res_category)) {
                resource.set("res_category", ISC_DATA_SOURCE);
            }
        }
    }

    private void copyObjectFromIc2Isc(DynamicObject icObj,DynamicObject iscObj) {
        //获取2个实体的属性并做判断处理
        DataEntityPropertyCollection iscEntityProperties = iscObj.getDataEntityType().getProperties();
        DataEntityPropertyCollection icProperties = icObj.getDataEntityType().getProperties();
        // The target type drives the loop. A target property missing from the source type is
        // skipped rather than read, and multilanguagetext is never copied.
        for (IDataEntityProperty entityProperty : iscEntityProperties) {
            String entityPropertyName =entityProperty.getName();
            //跳过多语言复制,并且判断集成云控中是否存在集成管理的属性,避免出错
            if("multilanguagetext".equals(entityPropertyName)||!icProperties.containsKey(entityPropertyName)){
                continue;
            }
            Object propertyValue = icObj.get(entityPropertyName);
            //判断是否为多语言控件类型
            if (propertyValue instanceof OrmLocaleValue){
                // A multilingual value is stored as the single string that getString returns for
                // it.
                iscObj.set(entityPropertyName,icObj.getString(entityPropertyName));
            }else if (propertyValue instanceof DynamicObjectCollection){
                //判断是否为分录/明细
                iscObj.set(entityPropertyName, getIscEntries(entityPropertyName,icObj,iscObj));
            }else {//其他情况
                // Null and other plain values, including single references, are passed to set
                // unchanged.
                iscObj.set(entityPropertyName,icObj.get(entityPropertyName));
            }
        }
    }

    /**
     * 复制分录程序
     * @param entityPropertyName
     * @param icObj
     * @param iscObj
     * @return
     */
    private DynamicObjectCollection getIscEntries(String entityPropertyName, DynamicObject icObj, DynamicObject iscObj) {
        //集成管理
        DynamicObjectCollection iscEntries = iscObj.getDynamicObjectCollection(entityPropertyName);
        DataEntityPropertyCollection iscEntryProperties = iscEntries.getDynamicObjectType().getProperties();
        // Existing target rows are cleared first, so after publishing the target holds one row per
        // source row, in source order, and rows from an earlier publish are gone.
        iscEntries.clear();

        //集成云控
        DynamicObjectCollection icEntries = icObj.getDynamicObjectCollection(entityPropertyName);
        DataEntityPropertyCollection icEntryProperties = icEntries.getDynamicObjectType().getProperties();
        for (DynamicObject icEntry : icEntries) {
            setProperties(iscEntries ,iscEntryProperties, icEntryProperties,  icEntry);
        }
        return iscEntries;
    }
    private void setProperties(DynamicObjectCollection iscEntries,DataEntityPropertyCollection iscEntryProperties,DataEntityPropertyCollection icEntryProperties, DynamicObject icEntry )
    {
        // Each call appends one row. Only fields whose names exist on both entry types are filled.
        DynamicObject iscEntry =  iscEntries.addNew();
        for (IDataEntityProperty iscProperty : iscEntryProperties) {
            String entryPropertyName=  iscProperty.getName();
            if (!icEntryProperties.containsKey(entryPropertyName)){
                continue;
            }
            Object value = icEntry.get(entryPropertyName);
            if (value instanceof DynamicObject){
                setBaseData( iscEntry, entryPropertyName, (DynamicObject) value);
            }else {
                iscEntry.set(entryPropertyName,value);
            }
        }
    }
    private void setBaseData(DynamicObject iscEntry,String entryPropertyName,DynamicObject value)
    {
        // Only the referenced id carries over, written to the field name plus _id. For example, a
        // field data_source pointing to id 1001 sets data_source_id to 1001, but only when a data
        // source with id 1001 exists.
        long cn_config_id = value.getLong(ID);
        if (QueryServiceHelper.exists(ISC_DATA_SOURCE,cn_config_id)) {
            iscEntry.set(entryPropertyName+"_id", cn_config_id);
        }else{
            throw new IscBizException(String.format(ResManager.loadKDString("编码为：%s的数据源没有发布到集成管理，请通过启用第三方接口的外部系统发布数据。", "ExtScriptApiEnableOp_2", "isc-iscb-platform-opplugin", new Object[0]), value.getString(NUMBER)));
        }
    }

    @Override
    public void publish2Isc(DynamicObject icObj, DynamicObject iscObject, String iscEntity) {
        // If the list is empty, nothing is published.
        List<String> actions = getOperationType(icObj, iscEntity);
        for (String action : actions) {
            ExecutionData.execute(iscEntity, iscObject, action);
        }
    }

}
