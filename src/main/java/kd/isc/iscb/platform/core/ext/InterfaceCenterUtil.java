/*
 * Two duplicate checks that count other rows of a named table with the same fnumber or findex over
 * an ISCB connection, and getErrorMessage, which flattens an OperationResult into the one text
 * that ExecutionData and CommonUtil throw.
 */
package kd.isc.iscb.platform.core.ext;

import java.sql.Connection;
import java.sql.Types;
import java.util.Arrays;

import kd.bos.db.tx.TX;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;

public class InterfaceCenterUtil {
    /**
     * Whether another row (fid other than id) of the table has that number.
     */
    public static boolean checkDuplicateNumber(String table, String id, String number) {
        return exists(table, "fnumber", id, number, Types.VARCHAR);
    }

    /**
     * Whether another row (fid other than id) of the table has that index.
     */
    public static boolean checkDuplicateIndex(String table, String id, long index) {
        return exists(table, "findex", id, index, Types.BIGINT);
    }

    /**
     * Counts rows whose fid differs from id and whose column equals value; any count above zero
     * means a duplicate.
     */
    private static boolean exists(String table, String column, String id, Object value, int type) {
        Connection cn = TX.getConnection("ISCB", true);
        try {
            // Table and column are put into the SQL text, only id and value are bound:
            // checkDuplicateNumber("t", "12", "A") runs SELECT COUNT(*) FROM t WHERE fid <> ? AND
            // fnumber = ? with 12 and "A".
            String sql = "SELECT COUNT(*) FROM " + table + " WHERE fid <> ? AND " + column + " = ?";
            // D.l turns id into a long, so a null id is bound as 0 and a non-numeric one throws
            // NumberFormatException; the count comes back as a number and is also read through
            // D.l.
            return D.l(DbUtil.executeScalar(cn, sql, Arrays.asList(D.l(id), value), Arrays.asList(Types.BIGINT, type))) > 0;
        } finally {
            // Closed in finally, so the connection is released even when the query throws.
            DbUtil.close(cn);
        }
    }

    /**
     * The result's message and the texts of its errors, one a line.
     */
    public static String getErrorMessage(OperationResult result) {
        StringBuilder sb = new StringBuilder();
        if (result.getMessage() != null) {
            sb.append(result.getMessage());
        }
        for (OperateErrorInfo info : result.getAllErrorOrValidateInfo()) {
            // Texts are joined by newlines with none before the first: message "M" with errors
            // "e1" and "e2" gives "M\ne1\ne2", and with no message "e1\ne2".
            sb.append(sb.length() > 0 ? "\n" : "").append(info.getMessage());
        }
        return sb.toString();
    }
}
