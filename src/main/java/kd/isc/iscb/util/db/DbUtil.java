/*
 * Thin JDBC helpers: executeScalar runs one parameterised query and returns its first value,
 * wrapping any SQLException in an IscBizException, and close shuts a connection and ignores close
 * errors.
 */
package kd.isc.iscb.util.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import kd.isc.iscb.util.err.DatabaseError;

public class DbUtil {
    /**
     * The first column of the first row, or null; params are bound with their SQL types.
     */
    public static Object executeScalar(Connection cn, String sql, List<?> params, List<Integer> types) {
        // The statement and result set are closed here; the connection is the caller's to close.
        try (PreparedStatement ps = cn.prepareStatement(sql)) {
            // params and types are matched by index, so types must be at least as long as params.
            for (int i = 0; i < params.size(); i++) {
                if (params.get(i) == null) {
                    // A null is bound with setNull and its declared SQL type.
                    ps.setNull(i + 1, types.get(i));
                } else {
                    // JDBC parameters count from 1, hence i + 1.
                    ps.setObject(i + 1, params.get(i), types.get(i));
                }
            }
            try (ResultSet rs = ps.executeQuery()) {
                // No rows give null; rows after the first and columns after the first are ignored.
                return rs.next() ? rs.getObject(1) : null;
            }
        } catch (SQLException e) {
            throw DatabaseError.SQL_QUERY_FAILURE.wrap(e);
        }
    }

    public static void close(Connection cn) {
        if (cn != null) {
            try {
                cn.close();
            } catch (SQLException e) {
                // 关闭失败不影响结果
            }
        }
    }
}
