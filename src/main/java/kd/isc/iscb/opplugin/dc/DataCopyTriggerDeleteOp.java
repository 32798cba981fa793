/*
 * Deletes data copy triggers along with their related data. Before validation, it adds the
 * relation, execution log, execution and task stage entities to ignorerefentityids, so their
 * references do not block the delete. At the end of a delete or batch_delete transaction, each
 * trigger's related rows are removed in a new transaction. Then, in a second new transaction, an
 * auto trigger's schedule and job are disabled and deleted. Each step marks only its own
 * transaction for rollback and then rethrows.
 */
package kd.isc.iscb.opplugin.dc;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.isc.iscb.platform.core.util.CollectionUtils;
import kd.isc.iscb.platform.core.util.CommonUtil;
import kd.isc.iscb.util.dt.D;

public class DataCopyTriggerDeleteOp extends AbstractOperationServicePlugIn {

    private static final String OP_DELETE = "delete";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        //增加启用状态字段
        e.getFieldKeys().add("enable");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Any value already set for ignorerefentityids is appended after a comma. For example, a
        // caller value "x" gives the four entities followed by ",x".
        String original = "isc_bill_log_relation,isc_data_copy_exec_log,isc_data_copy_execution,isc_data_copy_taskstage";
        String variables = D.s(getOption().getVariables().get("ignorerefentityids"));
        if (variables != null) {
            original += "," + variables;
        }
        getOption().setVariableValue("ignorerefentityids", original);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // Only delete and batch_delete trigger cleanup. Other operation keys leave relations and
        // jobs in place.
        if (OP_DELETE.equals(e.getOperationKey()) || "batch_delete".equals(e.getOperationKey())) {
            for (DynamicObject trigger : e.getDataEntities()) {
                deleteRelations(trigger);
            }
        }
    }

    private void deleteRelations(DynamicObject trigger) {
        // The first step runs in its own new transaction. If it throws, the exception propagates
        // before the job cleanup below starts.
        TXHandle handler = TX.requiresNew();
        //先删除关联日志及执行记录，这些可以删除
        try {
            Object pkValue = trigger.getPkValue();
            // The first three entities are removed through their own delete operation, via delete,
            // and its result is checked. The task stage goes through deleteByDB instead.
            delete("isc_bill_log_relation", new QFilter[]{new QFilter("trigger", "=", pkValue)});
            delete("isc_data_copy_exec_log", new QFilter[]{new QFilter("data_copy_trigger", "=", pkValue)});
            delete("isc_data_copy_execution", new QFilter[]{new QFilter("data_copy_trigger", "=", pkValue)});
            // Task stages are deleted by filter in one DeleteServiceHelper call, without querying
            // primary keys or running a delete operation.
            deleteByDB("isc_data_copy_taskstage", new QFilter[]{new QFilter("data_trigger", "=", pkValue)});
        } catch (Exception ex) {
            handler.markRollback();
            throw D.e(ex);
        } finally {
            handler.close();
        }
        //然后删除自动触发器关联的调度计划及作业
        TXHandle txHandle = TX.requiresNew();
        try {
            // The trigger is reloaded by primary key so that trigger_type and the job ids come
            // from the stored record. trigger_type is compared to "auto" ignoring case.
            trigger = BusinessDataServiceHelper.loadSingle(trigger.getPkValue(), "isc_data_copy_trigger");
            if ("auto".equalsIgnoreCase(trigger.getString("trigger_type"))) {
                deleteJob(trigger);
            }
        } catch (Exception e) {
            txHandle.markRollback();
            throw D.e(e);
        } finally {
            txHandle.close();
        }

    }


    private void deleteByDB(String entity, QFilter[] filters) {
        DeleteServiceHelper.delete(entity, filters);
    }


    /**
     * 批量删除实体数据.
     *
     * @param entity  要删除的实体
     * @param filters 要删除的数据
     */
    public static void delete(String entity, QFilter[] filters) {
        // Matching primary keys are queried with no practical limit. An empty result returns
        // before any operation runs.
        List<Object> pks = QueryServiceHelper.queryPrimaryKeys(entity, filters, null, Integer.MAX_VALUE);
        if (CollectionUtils.isEmpty(pks)) {
            return;
        }

        // The delete operation of the target entity runs with a default option, so its reference
        // checks apply unless the option says otherwise. The result is then passed to
        // CommonUtil.check.
        OperationResult result = OperationServiceHelper.executeOperate(OP_DELETE, entity, pks.toArray(), OperateOption.create());

        CommonUtil.check(result);
    }

    /**
     * 批量删除实体数据.
     *
     * @param entity    要删除的实体
     * @param filters   要删除的数据
     * @param ignoreIds 忽略引用检查的实体
     */
    public static void deleteIgnoreReference(String entity, QFilter[] filters, String ignoreIds) {
        List<Object> pks = QueryServiceHelper.queryPrimaryKeys(entity, filters, null, Integer.MAX_VALUE);
        if (CollectionUtils.isEmpty(pks)) {
            return;
        }

        OperateOption option = OperateOption.create();
        // The reference check skips the entities named in ignorerefentityids. deleteJob passes
        // "all".
        option.setVariableValue("ignorerefentityids", ignoreIds);
        OperationResult result = OperationServiceHelper.executeOperate(OP_DELETE, entity, pks.toArray(), option);
        CommonUtil.check(result);
    }

    /**
     * deleteJob disables the schedule and then the job before deleting either of them.
     */
    private static void deleteJob(DynamicObject trigger) {
        String scheduleId = D.s(trigger.get("job_schedule_id"));
        String jobId = D.s(trigger.get("job_define_id"));
        ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
        // Each step runs only when its id is non-null. A trigger with a job id but no schedule id
        // gets only its job disabled and deleted.
        if (scheduleId != null) {
            scheduleManager.disableSchedule(scheduleId);
        }
        if (jobId != null) {
            scheduleManager.disableJob(jobId);
        }
        if (scheduleId != null) {
            deleteIgnoreReference("sch_schedule", new QFilter[]{new QFilter("id", "=", scheduleId)}, "all");
        }
        if (jobId != null) {
            deleteIgnoreReference("sch_job", new QFilter[]{new QFilter("id", "=", jobId)}, "all");
        }
    }
}
