// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/** The operation key and the records of an operation's event. */
public class AfterOperationArgs {
    private final String operationKey;
    private final DynamicObject[] dataEntities;

    public AfterOperationArgs(String operationKey, DynamicObject[] dataEntities) {
        this.operationKey = operationKey;
        this.dataEntities = dataEntities;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
