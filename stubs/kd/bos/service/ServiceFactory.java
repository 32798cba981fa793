// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ServiceFactory {
    /** The scheduler disables a schedule or job by setting enable to "0" on its record. */
    private static final ScheduleManager SCHEDULE_MANAGER = new ScheduleManager() {
        @Override
        public void disableSchedule(String scheduleId) {
            disable("sch_schedule", scheduleId);
        }

        @Override
        public void disableJob(String jobId) {
            disable("sch_job", jobId);
        }

        private void disable(String entity, String id) {
            DynamicObject obj = BusinessDataServiceHelper.loadSingle(id, entity);
            if (obj != null) {
                obj.set("enable", "0");
                SaveServiceHelper.save(new DynamicObject[]{obj});
            }
        }
    };

    public static <T> T getService(Class<T> type) {
        // Only the scheduler is served by this stub, and any other type throws, whereas the host's
        // factory hands out many services.
        if (type != ScheduleManager.class) {
            throw new KDBizException("No service " + type.getName());
        }
        return type.cast(SCHEDULE_MANAGER);
    }
}
