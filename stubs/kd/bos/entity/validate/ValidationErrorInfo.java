// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

/** An error found by a validator on one of the operation's records. */
public class ValidationErrorInfo extends OperateErrorInfo {
    private final int dataEntityIndex;

    public ValidationErrorInfo(String errorCode, Object pkValue, int dataEntityIndex, int rowIndex, String validatorKey,
                               String title, String message, ErrorLevel level) {
        super(errorCode, level, pkValue);
        this.dataEntityIndex = dataEntityIndex;
        setMessage(message);
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }
}
