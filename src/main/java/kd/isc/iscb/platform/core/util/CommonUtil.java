/*
 * Turns a failed OperationResult into an IscBizException whose message is
 * InterfaceCenterUtil.getErrorMessage's combined text; success returns without effect.
 */
package kd.isc.iscb.platform.core.util;

import kd.bos.entity.operate.result.OperationResult;
import kd.isc.iscb.platform.core.ext.InterfaceCenterUtil;
import kd.isc.iscb.util.except.IscBizException;

public class CommonUtil {
    /**
     * Throws with the result's error text when the operation did not succeed.
     */
    public static void check(OperationResult result) {
        if (!result.isSuccess()) {
            throw new IscBizException(InterfaceCenterUtil.getErrorMessage(result));
        }
    }
}
