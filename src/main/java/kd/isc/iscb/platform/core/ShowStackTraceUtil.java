/*
 * Gives the error text shown for a failure, built from the whole cause chain by
 * StringUtil.getCascadeMessage.
 */
package kd.isc.iscb.platform.core;

import kd.isc.iscb.util.misc.StringUtil;

public class ShowStackTraceUtil {
    /**
     * The text shown for an error: its message and those of its causes.
     */
    public static String getErrorMsg(Throwable e) {
        return StringUtil.getCascadeMessage(e);
    }
}
