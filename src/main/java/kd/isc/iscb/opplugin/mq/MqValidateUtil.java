/*
 * Checks that no other record of the given entity has the same number within the same group.
 */
package kd.isc.iscb.opplugin.mq;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.isc.iscb.opplugin.util.ValidateUtil;
import kd.isc.iscb.util.dt.D;

public class MqValidateUtil {
    public static void validateDuplication(BeforeOperationArgs args, String entity, AbstractOperationServicePlugIn plugIn) {
        List<ExtendedDataEntity> dataEntities = args.getValidExtDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            long group = D.l(dataEntity.getValue("group_id"));

            String number = D.s(dataEntity.getValue("number"));

            long pk = D.l(dataEntity.getBillPkId());

            // The record's own id is excluded, so saving a record again with its own number
            // passes. A record with group 5 and number A1 fails if another row already has both.
            QFilter[] filters = {new QFilter("group", "=", group).and(new QFilter("number", "=", number)).and(new QFilter("id", "!=", pk))};
            boolean exists = QueryServiceHelper.exists(entity, filters);
            if (exists) {
                // Each clash is reported against its own record and the loop goes on, so each
                // record with a clash gets its own message.
                ValidateUtil.addErrMessage(plugIn, dataEntity, String.format(ResManager.loadKDString("在同一消息服务器下已存在相同的编码%s", "MqValidateUtil_0", "isc-iscb-platform-opplugin", new Object[0]), number));
            }
        }
    }

}
