/*
 * Database error kinds; SQL_QUERY_FAILURE.wrap builds an IscBizException with a localized message
 * holding the cause's message, and keeps the cause.
 */
package kd.isc.iscb.util.err;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;

public enum DatabaseError {
    SQL_QUERY_FAILURE;

    public IscBizException wrap(Throwable e) {
        return new IscBizException(String.format(ResManager.loadKDString("SQL查询失败：%s", "DatabaseError_0", "isc-iscb-util", new Object[0]), e.getMessage()), e);
    }
}
