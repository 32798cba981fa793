/*
 * Tests job mutex instance rows, the MQ duplicate-number check, solution name uniqueness and the
 * two message enums. The MQ check is called directly with arguments built by hand instead of
 * through an operation.
 */
package kd.isc.iscb.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.isc.iscb.opplugin.mq.MqValidateUtil;
import kd.isc.iscb.opplugin.msg.vo.ExecutionStatus;
import kd.isc.iscb.opplugin.msg.vo.MsgType;

class OtherOpTest extends OpTestSupport {
    /**
     * The GLOBAL scope keeps one instance row per thread, numbered from seq 1. Lowering
     * max_threads from 3 to 1 trims the rows, and LOCAL drops them all even with max_threads 5.
     */
    @Test
    void jobMutexSaveFitsItsInstanceRowsToMaxThreads() {
        DynamicObject mutex = record("isc_job_mutex", "number", "m1", "scope", "GLOBAL", "max_threads", 3);
        // The save result is not checked. Only the stored rows are.
        run("save", mutex);
        DynamicObjectCollection rows = load("isc_job_mutex", mutex.getPkValue()).getDynamicObjectCollection("instances");
        assertEquals(3, rows.size());
        assertEquals(3, rows.get(2).getInt("seq"));

        DynamicObject saved = load("isc_job_mutex", mutex.getPkValue());
        saved.set("max_threads", 1);
        run("save", saved);
        rows = load("isc_job_mutex", mutex.getPkValue()).getDynamicObjectCollection("instances");
        assertEquals(1, rows.size());
        // The remaining row has the primary key of the first row loaded earlier, so trimming keeps
        // existing rows and does not create new ones.
        assertEquals(saved.getDynamicObjectCollection("instances").get(0).getPkValue(), rows.get(0).getPkValue());

        saved.set("scope", "LOCAL");
        saved.set("max_threads", 5);
        run("save", saved);
        assertTrue(load("isc_job_mutex", mutex.getPkValue()).getDynamicObjectCollection("instances").isEmpty());
    }

    /**
     * All three queues carry number q1. Only sameGroup at index 1 is flagged: the stored queue is
     * the record itself, and otherGroup belongs to server s2.
     */
    @Test
    void mqNumberIsRefusedInItsOwnGroupOnly() {
        Object server = store("isc_mq_server", "number", "s1").getPkValue();
        Object otherServer = store("isc_mq_server", "number", "s2").getPkValue();
        DynamicObject stored = store("isc_mq_queue", "number", "q1", "group", server);
        DynamicObject sameGroup = record("isc_mq_queue", "number", "q1", "group", server);
        DynamicObject otherGroup = record("isc_mq_queue", "number", "q1", "group", otherServer);
        // The plug-in base is abstract, so an empty subclass is used. Its initialize call gives it
        // the fresh OperationResult in which validateDuplication's errors are read back.
        AbstractOperationServicePlugIn plugIn = new AbstractOperationServicePlugIn() {
        };
        plugIn.initialize(EntityMetadataCache.getDataEntityType("isc_mq_queue"), OperateOption.create(), new OperationResult());
        DynamicObject[] queues = {stored, sameGroup, otherGroup};
        // Each entity's index matches its position in the array, which is what getDataEntityIndex
        // reports at 274.
        BeforeOperationArgs args = new BeforeOperationArgs("save", queues, Arrays.asList(
                new ExtendedDataEntity(stored, 0), new ExtendedDataEntity(sameGroup, 1), new ExtendedDataEntity(otherGroup, 2)));

        MqValidateUtil.validateDuplication(args, "isc_mq_queue", plugIn);
        List<OperateErrorInfo> errors = plugIn.getOperationResult().getAllErrorOrValidateInfo();
        assertEquals(1, errors.size());
        assertEquals(1, ((ValidationErrorInfo) errors.get(0)).getDataEntityIndex());
        assertEquals("在同一消息服务器下已存在相同的编码q1", errors.get(0).getMessage());
    }

    /**
     * Saving the same record a second time must not count its own stored row as a duplicate. A new
     * number with the name "Sales" is refused.
     */
    @Test
    void solutionWithATakenNameIsRefusedAndAResavePasses() {
        DynamicObject solution = record("isc_solution", "number", "s1", "name", "Sales");
        assertTrue(run("save", solution).isSuccess());
        assertTrue(run("save", solution).isSuccess());

        OperationResult result = run("save", record("isc_solution", "number", "s2", "name", "Sales"));
        assertEquals("名称“Sales”重复。", errors(result));
        // A single primary key, out of a limit of 10, shows that the refused solution was never
        // stored.
        assertEquals(1, QueryServiceHelper.queryPrimaryKeys("isc_solution", null, null, 10).size());
    }

    /**
     * Four codes give three values. "2" and "4" each map to "R", "9" maps to "F", and the repeated
     * "2" adds nothing. A null array gives an empty list rather than null.
     */
    @Test
    void statusCodesAndMessageTypesMapToTheirValuesAndTexts() {
        assertEquals(Arrays.asList("R", "F", "R"), ExecutionStatus.findStatus(new String[]{"2", "9", "4", "2"}));
        assertTrue(ExecutionStatus.findStatus(null).isEmpty());
        assertEquals("已撤销", ExecutionStatus.UNDONE.getDesc());
        assertEquals("warning", MsgType.WARNING.getType());
        assertEquals("预警", MsgType.WARNING.getDesc());
    }
}
