/*
 * Keeps each saved job mutex's instances entries in line with its scope and thread count, then
 * reloads all mutexes in a background task after the save.
 */
package kd.isc.iscb.opplugin.job;

import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.isc.iscb.platform.core.job.c.JobMutexLoader;
import kd.isc.iscb.platform.core.task.LightTask;
import kd.isc.iscb.platform.core.task.ScheduleManager;

/**
 * 服务器执行互斥保存操作类,主要用于根据配置的最大线程数,自动生成对应的分录
 */
public class JobMutexSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        for (DynamicObject obj : args.getDataEntities()) {
            DynamicObjectCollection instances = obj.getDynamicObjectCollection("instances");
            // A LOCAL scope keeps no instance rows. Any other scope gets one row per allowed
            // thread.
            if ("LOCAL".equals(obj.get("scope"))) {
                instances.clear();
            } else {
                int maxThreads = obj.getInt("max_threads");
                // Rows are added blank or removed from the end, so existing rows keep their place.
                // For example, with max_threads 3 and five rows, rows four and five are removed
                // and seq becomes 1, 2, 3.
                while (instances.size() < maxThreads) {
                    instances.addNew();
                }
                while (instances.size() > maxThreads) {
                    instances.remove(instances.size() - 1);
                }
                int seq = 0;
                for (DynamicObject instance : instances) {
                    seq += 1;
                    instance.set("seq", seq);
                }
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        // The refresh is submitted only after the transaction. Each task gets a fresh random id
        // from its id field.
        ScheduleManager.submit(new LightTask() {
            @Override
            public void run() {
                JobMutexLoader.refreshAll();
            }

            @Override
            public String getId() {
                return id;
            }

            private final String id = UUID.randomUUID().toString();
        }, 1);
    }
}
