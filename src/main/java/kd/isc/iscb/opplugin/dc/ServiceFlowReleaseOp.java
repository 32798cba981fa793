/*
 * Runs after the transaction and releases each selected service flow definition by its primary
 * key, converted with D.l. A failed release adds an error entry for that record, with its number
 * and the exception text, and the loop continues with the remaining records.
 */
package kd.isc.iscb.opplugin.dc;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.isc.iscb.platform.core.ShowStackTraceUtil;
import kd.isc.iscb.platform.core.cache.CacheableObjectManager;
import kd.isc.iscb.platform.core.sf.ServiceFlowReleaser;
import kd.isc.iscb.util.dt.D;

public class ServiceFlowReleaseOp extends AbstractOperationServicePlugIn {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        DynamicObject[] entities = args.getDataEntities();

        for (DynamicObject object : entities) {
            Object pkValue = object.getPkValue();
            try {
                ServiceFlowReleaser.releaseDefine(D.l(pkValue));
            } catch (Exception e) {
                // The error entry has an empty error code and is tied to the record through its
                // primary key.
                OperateErrorInfo info = new OperateErrorInfo("", ErrorLevel.Error, pkValue);
                info.setMessage(String.format(ResManager.loadKDString("编码为（%1$s）的流程发布失败,请打开流程图界面重新发布查看详细失败原因。原因：%2$s", "ServiceFlowReleaseOp_0", "isc-iscb-platform-opplugin", new Object[0]),object.get("number"),ShowStackTraceUtil.getErrorMsg(e)));
                this.operationResult.addErrorInfo(info);
            }
        }
        // The cache is cleared once after all records, whether or not any release failed.
        CacheableObjectManager.clearCache();
    }

}
