// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.schedule.api;

/** The host's scheduler. */
public interface ScheduleManager {
    void disableSchedule(String scheduleId);

    void disableJob(String jobId);
}
