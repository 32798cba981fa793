/*
 * Runs a JSON file of steps against the entity services from the command line. main parses the
 * file into lists and maps and sends each step either to list, when it has no operation, or to
 * execute, whose OperationResult goes to print. execute either checks and passes stored ids, or
 * builds DynamicObjects through fill, which recurses into entry rows and loads references by id.
 * Steps are isolated: a RuntimeException is printed as that step's error and the next step still
 * runs.
 */
package kd.isc.iscb.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.isc.iscb.platform.core.util.DynamicObjectUtil;
import kd.isc.iscb.util.misc.Json;

/**
 * Does the platform's part: reads a JSON file of steps and runs each through the host stand-in.
 * A step is {"entity", "operation", "records": [...]} (fields; entry rows as arrays; a reference
 * by the id of a stored record), {"entity", "operation", "ids": [...]} or {"entity", "list": true}.
 */
public class StepRunner {
    public static void main(String[] args) throws Exception {
        // With no argument the relative default path is read, so it resolves against the working
        // directory.
        String file = args.length > 0 ? args[0] : "example/steps.json";
        List<?> steps;
        try {
            // Json gives lists and maps with whole numbers as Long; a top-level value that is not
            // an array fails the cast inside this try and is reported like an unreadable file.
            steps = (List<?>) Json.toObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.out.println("cannot read steps from " + file + ": " + e);
            // No step runs when the file cannot be read or parsed.
            return;
        }
        for (int i = 0; i < steps.size(); i++) {
            Map<?, ?> step = (Map<?, ?>) steps.get(i);
            String entity = (String) step.get("entity");
            String operation = (String) step.get("operation");
            // Steps are numbered from 1. The "list" key is never read; only a missing operation
            // selects listing.
            System.out.println("> step " + (i + 1) + ": " + (operation != null ? operation : "list") + " " + entity);
            try {
                if (operation == null) {
                    list(entity);
                } else {
                    print(execute(entity, operation, step));
                }
            } catch (RuntimeException e) {
                // Some exceptions have a null message, so toString is printed instead, which at
                // least names the class.
                System.out.println("  error: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
            }
        }
    }

    private static OperationResult execute(String entity, String operation, Map<?, ?> step) {
        EntityMetadataCache.getDataEntityType(entity);
        List<?> ids = (List<?>) step.get("ids");
        // When a step has both ids and records, ids win and records are ignored.
        if (ids != null) {
            for (Object id : ids) {
                // Every id is checked before anything runs, so one unknown id stops the whole step
                // with no record touched.
                if (!QueryServiceHelper.exists(entity, id)) {
                    throw new KDBizException("no " + entity + " record with id " + id);
                }
            }
            return OperationServiceHelper.executeOperate(operation, entity, ids.toArray(), OperateOption.create());
        }
        // A step with neither ids nor records fails on the next line with a NullPointerException,
        // which main prints as that step's error.
        List<?> records = (List<?>) step.get("records");
        DynamicObject[] objects = new DynamicObject[records.size()];
        for (int i = 0; i < objects.length; i++) {
            Map<?, ?> fields = (Map<?, ?>) records.get(i);
            Object id = fields.get("id");
            // A stored record is edited as the form would, a new one created.
            objects[i] = id != null && QueryServiceHelper.exists(entity, id)
                    ? BusinessDataServiceHelper.loadSingle(id, entity) : BusinessDataServiceHelper.newDynamicObject(entity);
            // The id key is passed on too, so fill writes it like any other field.
            fill(objects[i], fields);
        }
        // All built objects go to the operation in one call, so they share one OperationResult.
        return OperationServiceHelper.executeOperate(operation, entity, objects, OperateOption.create());
    }

    /**
     * Applies each key of the map to the object. An entry field takes a list of row maps, a
     * reference field takes the id of a stored record, and anything else is set as given. An
     * unknown field name throws before the operation runs.
     */
    private static void fill(DynamicObject obj, Map<?, ?> fields) {
        for (Map.Entry<?, ?> field : fields.entrySet()) {
            String name = (String) field.getKey();
            Object value = field.getValue();
            DynamicProperty property = obj.getDataEntityType().getProperty(name);
            if (property == null) {
                throw new KDBizException("no field " + name + " in " + obj.getDataEntityType().getName());
            }
            if (property.entryType != null) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(name);
                // Clearing first makes the listed rows replace the stored ones rather than add to
                // them: a record with 3 rows given 2 rows ends with 2.
                rows.clear();
                // The value must be a list of maps; each new row is filled by the same rules, so
                // entries can nest.
                for (Object row : (List<?>) value) {
                    fill(rows.addNew(), (Map<?, ?>) row);
                }
            } else if (property.refEntity != null && value != null) {
                DynamicObject referenced = BusinessDataServiceHelper.loadSingle(value, property.refEntity);
                if (referenced == null) {
                    throw new KDBizException("no " + property.refEntity + " record with id " + value + " for " + name);
                }
                obj.set(name, referenced);
            } else {
                obj.set(name, value);
            }
        }
    }

    /**
     * Prints the outcome, then the result message when there is one, then every error or
     * validation text.
     */
    private static void print(OperationResult result) {
        System.out.println("  " + (result.isSuccess() ? "success" : "failed"));
        if (result.getMessage() != null) {
            System.out.println("  message: " + result.getMessage());
        }
        for (OperateErrorInfo info : result.getAllErrorOrValidateInfo()) {
            System.out.println("  error: " + info.getMessage());
        }
    }

    private static void list(String entity) {
        // Every primary key of the entity, with no filter and no explicit order.
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys(entity, null, null, Integer.MAX_VALUE);
        for (DynamicObject obj : BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType(entity))) {
            // One compact JSON line per record, with references shown as ids and entry rows as
            // nested lists.
            System.out.println("  " + Json.toString(DynamicObjectUtil.object2Map(obj), false));
        }
    }
}
