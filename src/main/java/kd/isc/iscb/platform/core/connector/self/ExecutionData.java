/*
 * Runs operations on this system's entities one object at a time and reports the outcome. execute
 * turns a failed OperationResult into an IscBizException carrying InterfaceCenterUtil's combined
 * error text and otherwise returns the object's primary key. batchExecute calls execute for each
 * object and turns every outcome into a Response, so one failure does not stop the rest.
 */
package kd.isc.iscb.platform.core.connector.self;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.isc.iscb.platform.core.ShowStackTraceUtil;
import kd.isc.iscb.platform.core.ext.InterfaceCenterUtil;
import kd.isc.iscb.util.connector.Response;
import kd.isc.iscb.util.connector.SaveDataType;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;

/**
 * 在本系统的实体上执行操作
 */
public class ExecutionData {
    /**
     * Runs the operation on the object; throws with the error text when it fails, else returns the
     * record's id.
     */
    public static Object execute(String entity, DynamicObject obj, String action) {
        // One object per call, so each object's success or failure is decided on its own.
        OperationResult result = OperationServiceHelper.executeOperate(action, entity, new DynamicObject[]{obj}, OperateOption.create());
        if (!result.isSuccess()) {
            throw new IscBizException(InterfaceCenterUtil.getErrorMessage(result));
        }
        // Read after the operation has run, so it is the key the object holds at that point.
        return obj.getPkValue();
    }

    /**
     * Runs the operation on each object; a failure gives a FAILED response with its text.
     */
    public static List<Response> batchExecute(String entity, List<DynamicObject> objects, SaveDataType type, String action) {
        List<Response> responses = new ArrayList<>(objects.size());
        for (DynamicObject obj : objects) {
            try {
                // A success carries the caller's type and no error text; D.s turns a null or empty
                // key into a null id.
                responses.add(new Response(D.s(execute(entity, obj, action)), type, null));
            } catch (Exception e) {
                // The error text joins the messages of the exception and its causes.
                responses.add(new Response(D.s(obj.getPkValue()), SaveDataType.FAILED, ShowStackTraceUtil.getErrorMsg(e)));
            }
        }
        return responses;
    }
}
