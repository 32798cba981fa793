/*
 * Runs after the save transaction of a database link. It clears SimpleFC in this process and
 * broadcasts a message naming SimpleFC and "clear" to the iscb app. It then removes the
 * K3WebApiCache entry of each saved link whose connection type number is k3cloud_sdk.
 */
package kd.isc.iscb.opplugin.dc;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.mq.broadcast.BroadcastService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.isc.iscb.platform.core.connector.k3cloudsdk.K3WebApiCache;
import kd.isc.iscb.util.misc.SimpleFC;

public class DatabaseLinkSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // The local clear runs before the broadcast.
        SimpleFC.clear();
        BroadcastService.broadcastMessageWithApp("iscb", SimpleFC.class.getName(), "clear", new String[0]);
        removeK3WebApiCache(e);
    }

    private void removeK3WebApiCache(EndOperationTransactionArgs e) {
        for (DynamicObject dataEntity : e.getDataEntities()) {
            // dum_link may hold a loaded connection type object or a String id. In the String
            // case, only the number field is loaded by id. A missing record, or any other value
            // type, leaves cnNumber null, so no cache entry is removed.
            Object dum_link = dataEntity.get("dum_link");
            String cnNumber = null;
            if (dum_link instanceof DynamicObject) {
                DynamicObject link = (DynamicObject) dum_link;
                cnNumber = link.getString("number");
            } else if (dum_link instanceof String) {
                DynamicObject link = BusinessDataServiceHelper.loadSingle("isc_connection_type", "number", new QFilter[]{new QFilter("id", "=", dum_link)});
                if (link != null) {
                    cnNumber = link.getString("number");
                }
            }
            // The comparison is written as constant.equals, so a null cnNumber simply fails the
            // test.
            if ("k3cloud_sdk".equals(cnNumber)) {
                K3WebApiCache.remove(dataEntity);
            }
        }
    }
}
