/*
 * Builds an error-level validation entry for one data entity and adds it to the given plugin's
 * operation result.
 */
package kd.isc.iscb.opplugin.util;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;

public class ValidateUtil {
    public static void addErrMessage(AbstractOperationServicePlugIn service, ExtendedDataEntity dataEntity, String errMsg) {
        Object pkId = dataEntity.getDataEntity().getPkValue();
        int dataIndex = dataEntity.getDataEntityIndex();
        OperationResult operationResult = service.getOperationResult();
        // The entry carries the entity's primary key and index, an empty key, 0 as its fourth
        // argument, and the BeforeExecuteOperationTransaction stage name. It also has a localized
        // generic title, with errMsg as the message text.
        ValidationErrorInfo errInfo = new ValidationErrorInfo("", pkId, dataIndex, 0, "BeforeExecuteOperationTransaction", ResManager.loadKDString("校验错误", "ValidateUtil_0", "isc-iscb-platform-opplugin", new Object[0]), errMsg, ErrorLevel.Error);
        operationResult.addErrorInfo(errInfo);
    }
}
