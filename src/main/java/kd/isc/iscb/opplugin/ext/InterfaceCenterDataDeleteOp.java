/*
 * Mirrors a delete onto the integration management records that share the deleted records' primary
 * keys. Deleting a database link first deletes the data source with the same id. If a mirrored
 * delete fails, its error is added to this operation's result and the whole operation is
 * cancelled, so the source records stay.
 */
package kd.isc.iscb.opplugin.ext;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.isc.iscb.platform.core.ext.InterfaceCenterUtil;

/***
 * 云控删除时删除集成数据
 */

public class InterfaceCenterDataDeleteOp extends AbstractOperationServicePlugIn {
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // The entity name comes from the first record, so all records in one call are treated as
        // the same type.
        String entityName = dataEntities[0].getDataEntityType().getName();
        String operationKey = args.getOperationKey();
        if ("delete".equals(operationKey)) {
            deleteIscData( args,dataEntities, entityName);
        }
    }


    /**
     * 删除集成数据
     *
     * @param dataEntities
     * @param entityName
     */
    private void deleteIscData(BeforeOperationArgs args,   DynamicObject[] dataEntities, String entityName) {
        String entity = AbstractEnableDisableOp.getEntity(entityName);
        // A null mapping means the entity has no integration counterpart, so nothing is deleted.
        if (null!=entity){
            List<Object> icIds = new ArrayList<>(dataEntities.length);
            for (DynamicObject dataEntity : dataEntities) {
                icIds.add(dataEntity.getPkValue());
            }
            if (icIds.size() < 1) {
                return;
            }
            if (entity.equals("isc_database_link")){
                // The data source is deleted before its database link, which stays when that fails.
                executeDelete(args,icIds,"isc_data_source");//删除数据库连接信息时,同步删除对应的数据源
                if (args.isCancel()) {
                    return;
                }
            }
            executeDelete(args,icIds, entity);

        }
    }

    private void executeDelete(BeforeOperationArgs args ,List<Object> icIds, String entity) {
        QFilter filter =new QFilter("id","in",icIds);
        // Only keys that exist on the integration side come back. The limit equals the number of
        // source ids because an id matches at most one row.
        List<Object> iscIds = QueryServiceHelper.queryPrimaryKeys(entity,new QFilter[] {filter} ,null, icIds.size());//查询集成唯一标识
        if (iscIds.size()<1) {
            return ;
        }
        OperationResult result = OperationServiceHelper.executeOperate("delete", entity, iscIds.toArray(), OperateOption.create());
        // On failure, the error text is prefixed for display, and setCancel stops this delete
        // before its transaction starts.
        if (!result.isSuccess()) {
            String message = InterfaceCenterUtil.getErrorMessage(result);
            OperateErrorInfo info =new OperateErrorInfo("",ErrorLevel.Error,"");
            info.setMessage(
                    String.format(ResManager.loadKDString("集成管理：%s", "InterfaceCenterDataDeleteOp_0", "isc-iscb-platform-opplugin", new Object[0]),message));
            operationResult.addErrorInfo(info);
            args.setCancel(true);
        }
    }
}
