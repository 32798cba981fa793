// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.servicehelper.operation;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Runs an operation the way the host does: its plug-ins' events in order around the built-in action. */
public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entity, Object[] ids, OperateOption option) {
        return executeOperate(operationKey, entity, BusinessDataServiceHelper.load(ids, EntityMetadataCache.getDataEntityType(entity)), option);
    }

    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] objects, OperateOption option) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        String action = type.getActions().get(operationKey);
        if (action == null) {
            throw new KDBizException("Unknown operation " + operationKey + " of " + entity);
        }
        OperationResult result = new OperationResult();
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (String className : type.getPlugIns().getOrDefault(operationKey, new ArrayList<>())) {
            try {
                AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class.forName(className).getDeclaredConstructor().newInstance();
                plugIn.initialize(type, option, result);
                plugIns.add(plugIn);
            } catch (ReflectiveOperationException e) {
                throw new KDBizException("Cannot create plug-in " + className + ": " + e);
            }
        }
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        PreparePropertysEventArgs properties = new PreparePropertysEventArgs();
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.onPreparePropertys(properties);
        }
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.onAddValidators(validators);
        }
        List<ExtendedDataEntity> rows = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            rows.add(new ExtendedDataEntity(objects[i], i));
        }
        if ("delete".equals(action)) {
            checkReferences(type, rows, option, result);
            rows = validRows(rows, result);
        }
        for (AbstractValidator validator : validators.getValidators()) {
            validator.initialize(entity, rows.toArray(new ExtendedDataEntity[0]), new ValidateContext(type), result);
            validator.validate();
            rows = validRows(rows, result);
        }
        if (rows.isEmpty()) {
            return result;
        }
        DynamicObject[] data = new DynamicObject[rows.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = rows.get(i).getDataEntity();
        }
        TXHandle tx = null;
        try {
            BeforeOperationArgs before = new BeforeOperationArgs(operationKey, data, rows);
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.beforeExecuteOperationTransaction(before);
            }
            if (before.isCancel()) {
                result.setSuccess(false);
                if (before.getCancelMessage() != null) {
                    result.setMessage(before.getCancelMessage());
                }
                return result;
            }
            tx = TX.required();
            execute(action, type, data);
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.endOperationTransaction(new EndOperationTransactionArgs(operationKey, data));
            }
        } catch (RuntimeException e) {
            if (tx != null) {
                tx.markRollback();
            }
            result.setSuccess(false);
            result.setMessage(e.getMessage());
            return result;
        } finally {
            if (tx != null) {
                tx.close();
            }
        }
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, data));
        }
        return result;
    }

    private static void execute(String action, DynamicObjectType type, DynamicObject[] data) {
        if ("enable".equals(action) || "disable".equals(action)) {
            for (DynamicObject obj : data) {
                obj.set("enable", "enable".equals(action) ? "1" : "0");
            }
        }
        if ("delete".equals(action)) {
            List<Object> ids = new ArrayList<>();
            for (DynamicObject obj : data) {
                ids.add(obj.getPkValue());
            }
            DeleteServiceHelper.delete(type.getName(), new QFilter[]{new QFilter("id", "in", ids)});
        } else if (!action.isEmpty()) {
            SaveServiceHelper.save(data);
        }
    }

    /**
     * A record that a reference field of another entity's stored record points at is refused,
     * unless that entity is named in the option variable "ignorerefentityids", or it is "all".
     */
    private static void checkReferences(DynamicObjectType type, List<ExtendedDataEntity> rows, OperateOption option, OperationResult result) {
        String ignore = option.getVariables().get("ignorerefentityids");
        Set<String> ignored = new HashSet<>(Arrays.asList(ignore == null ? new String[0] : ignore.split(",")));
        if (ignored.contains("all")) {
            return;
        }
        for (DynamicObjectType other : EntityMetadataCache.getDataEntityTypes()) {
            if (other == type || ignored.contains(other.getName())) {
                continue;
            }
            List<DynamicObjectType> tables = new ArrayList<>(Collections.singletonList(other));
            for (DynamicProperty property : other.getDynamicProperties()) {
                if (property.entryType != null) {
                    tables.add(property.entryType);
                }
            }
            for (DynamicObjectType table : tables) {
                for (DynamicProperty property : table.getDynamicProperties()) {
                    if (!type.getName().equals(property.refEntity)) {
                        continue;
                    }
                    for (ExtendedDataEntity row : rows) {
                        if (referenced(table, property, row.getBillPkId())) {
                            String message = String.format(ResManager.loadKDString("数据已被[%s]引用，不能删除。", "OperationServiceHelper_0", "bos-stub"), other.getName());
                            result.addErrorInfo(new ValidationErrorInfo("", row.getBillPkId(), row.getDataEntityIndex(), 0, "refcheck", "", message, ErrorLevel.Error));
                        }
                    }
                }
            }
        }
    }

    /** Whether a row of the table, a record's or an entry's, holds the id in the reference column. */
    private static boolean referenced(DynamicObjectType table, DynamicProperty property, Object pk) {
        String sql = "SELECT 1 FROM " + table.getTable() + " WHERE " + property.column + " = ?";
        return TX.execute(cn -> {
            try (PreparedStatement ps = cn.prepareStatement(sql)) {
                ps.setObject(1, pk);
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next();
                }
            }
        });
    }

    private static List<ExtendedDataEntity> validRows(List<ExtendedDataEntity> rows, OperationResult result) {
        Set<Integer> failed = new HashSet<>();
        for (OperateErrorInfo info : result.getAllErrorOrValidateInfo()) {
            if (info instanceof ValidationErrorInfo) {
                failed.add(((ValidationErrorInfo) info).getDataEntityIndex());
            }
        }
        List<ExtendedDataEntity> valid = new ArrayList<>();
        for (ExtendedDataEntity row : rows) {
            if (!failed.contains(row.getDataEntityIndex())) {
                valid.add(row);
            }
        }
        return valid;
    }
}
