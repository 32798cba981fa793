// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/** Success when no error was added and nothing was cancelled or failed. */
public class OperationResult {
    private final List<OperateErrorInfo> errors = new ArrayList<>();
    private boolean success = true;
    private boolean showMessage;
    private String message;

    public boolean isSuccess() {
        return success && errors.isEmpty();
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void addErrorInfo(OperateErrorInfo info) {
        errors.add(info);
    }

    public List<OperateErrorInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
}
