/*
 * A unit of work for ScheduleManager: run does the work and getId names it in the thread name and
 * log messages.
 */
package kd.isc.iscb.platform.core.task;

/**
 * 轻量任务
 */
public abstract class LightTask {
    public abstract void run();

    public abstract String getId();
}
