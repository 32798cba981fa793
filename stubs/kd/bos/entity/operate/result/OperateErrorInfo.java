// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo {
    private String message;

    /** The stand-in keeps the message only. */
    public OperateErrorInfo(String errorCode, ErrorLevel level, Object pkValue) {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
