// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;

/** Checks an operation's records; a record with an error drops out of the operation. */
public abstract class AbstractValidator {
    protected String entityKey;
    private ExtendedDataEntity[] dataEntities;
    private ValidateContext validateContext;
    private OperationResult result;

    /** Called by the host before validate. */
    public void initialize(String entityKey, ExtendedDataEntity[] dataEntities, ValidateContext validateContext, OperationResult result) {
        this.entityKey = entityKey;
        this.dataEntities = dataEntities;
        this.validateContext = validateContext;
        this.result = result;
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        result.addErrorInfo(new ValidationErrorInfo("", dataEntity.getBillPkId(), dataEntity.getDataEntityIndex(), 0,
                getClass().getSimpleName(), "", message, ErrorLevel.Error));
    }
}
