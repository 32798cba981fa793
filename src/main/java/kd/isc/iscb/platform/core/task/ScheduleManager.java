/*
 * Runs LightTasks after a delay, each on its own newly created thread.
 */
package kd.isc.iscb.platform.core.task;

import java.util.concurrent.TimeUnit;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 轻量任务调度
 */
public class ScheduleManager {
    private static final Log LOG = LogFactory.getLog(ScheduleManager.class);

    /**
     * Runs the task on a background daemon thread after the delay; a failure is logged.
     */
    public static void submit(LightTask task, int delaySeconds) {
        // Every submit starts a new thread; there is no pool and no limit on how many wait at
        // once.
        Thread thread = new Thread(() -> {
            try {
                // An interrupt during the sleep throws InterruptedException, which is logged, and
                // the task then does not run.
                TimeUnit.SECONDS.sleep(delaySeconds);
                task.run();
            } catch (Exception e) {
                LOG.error("任务" + task.getId() + "执行失败", e);
            }
        }, "light-task-" + task.getId());
        // As a daemon the thread does not keep the JVM alive, so a task still waiting at shutdown
        // never runs.
        thread.setDaemon(true);
        thread.start();
    }
}
