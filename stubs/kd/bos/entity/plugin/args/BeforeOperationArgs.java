// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.entity.plugin.args;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

/** Before the transaction: a plug-in may cancel the operation with a message. */
public class BeforeOperationArgs extends AfterOperationArgs {
    private final List<ExtendedDataEntity> validExtDataEntities;
    private boolean cancel;
    private String cancelMessage;

    public BeforeOperationArgs(String operationKey, DynamicObject[] dataEntities, List<ExtendedDataEntity> validExtDataEntities) {
        super(operationKey, dataEntities);
        this.validExtDataEntities = validExtDataEntities;
    }

    public List<ExtendedDataEntity> getValidExtDataEntities() {
        return validExtDataEntities;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
