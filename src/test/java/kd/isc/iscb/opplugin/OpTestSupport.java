/*
 * Test helpers for the operation tests. They build records with record, seed them with store
 * (which skips every plug-in), or pass them through an operation with either run overload. The
 * results are read back by primary key with load, or by one field value with find. Errors from a
 * result are flattened to one string by errors, which tests compare whole.
 */
package kd.isc.iscb.opplugin;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.isc.iscb.platform.core.ext.InterfaceCenterUtil;

/** Each test starts on empty tables; records are set up directly and operations run as the host runs them. */
abstract class OpTestSupport {
    /**
     * In JUnit 5 this runs before every test method. It covers each entity type the metadata cache
     * knows, so a newly registered entity is cleared with no change here.
     */
    @BeforeEach
    void clearTables() {
        for (DynamicObjectType type : EntityMetadataCache.getDataEntityTypes()) {
            DeleteServiceHelper.delete(type.getName(), null);
        }
    }

    /** A new record with the fields given as name, value pairs. */
    static DynamicObject record(String entity, Object... fields) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        // The fields must alternate name and value. An odd count fails with
        // ArrayIndexOutOfBoundsException at fields[i + 1], and a name that is not a String fails
        // with ClassCastException.
        for (int i = 0; i < fields.length; i += 2) {
            obj.set((String) fields[i], fields[i + 1]);
        }
        return obj;
    }

    /** Such a record, stored without running an operation. */
    static DynamicObject store(String entity, Object... fields) {
        DynamicObject obj = record(entity, fields);
        // No operation runs here, so no validation or publishing happens. Tests use this to seed
        // clashing or unpublished data.
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /**
     * Each call gets a fresh OperateOption, so no variables carry over from one operation to the
     * next.
     */
    static OperationResult run(String operation, String entity, Object... ids) {
        return OperationServiceHelper.executeOperate(operation, entity, ids, OperateOption.create());
    }

    static OperationResult run(String operation, DynamicObject obj) {
        // The record itself is handed over, not its id, so records that were never stored can be
        // saved this way.
        return OperationServiceHelper.executeOperate(operation, obj.getDataEntityType().getName(), new DynamicObject[]{obj}, OperateOption.create());
    }

    static DynamicObject load(String entity, Object id) {
        // Note the argument order: the id comes first and the entity second. Tests read a null
        // return as "no such record".
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    static DynamicObject find(String entity, String field, Object value) {
        return BusinessDataServiceHelper.loadSingle(entity, field, new QFilter[]{new QFilter(field, "=", value)});
    }

    static String errors(OperationResult result) {
        return InterfaceCenterUtil.getErrorMessage(result);
    }
}
