// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

/**
 * Connections and transactions on an embedded H2 database: in memory unless the system property
 * "iscb.jdbc.url" names another JDBC URL. The tables are created on first use.
 */
public class TX {
    private static final String URL = System.getProperty("iscb.jdbc.url", "jdbc:h2:mem:iscb;DB_CLOSE_DELAY=-1");
    private static final ThreadLocal<Deque<TXHandle>> HANDLES = ThreadLocal.withInitial(ArrayDeque::new);
    private static boolean created;

    /** A new connection to the database, which the caller closes. */
    public static Connection getConnection(String route, boolean readOnly) {
        try {
            Connection cn = DriverManager.getConnection(URL, "sa", "");
            createTables(cn);
            return cn;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static synchronized void createTables(Connection cn) throws SQLException {
        if (created) {
            return;
        }
        try (Statement st = cn.createStatement()) {
            st.execute("CREATE SEQUENCE IF NOT EXISTS t_pk_seq");
            for (DynamicObjectType type : EntityMetadataCache.getDataEntityTypes()) {
                st.execute(tableSql(type, ""));
                for (DynamicProperty property : type.getDynamicProperties()) {
                    if (property.entryType != null) {
                        st.execute(tableSql(property.entryType, ", fid BIGINT"));
                    }
                }
            }
        }
        created = true;
    }

    private static String tableSql(DynamicObjectType type, String parentColumn) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getTable()).append(" (");
        for (DynamicProperty property : type.getDynamicProperties()) {
            if (property.column != null) {
                sql.append(property.column).append(' ').append(property.sqlType)
                        .append("id".equals(property.name) ? " PRIMARY KEY, " : ", ");
            }
        }
        return sql.substring(0, sql.length() - 2) + parentColumn + ")";
    }

    /** Starts a transaction on a connection of its own, used on this thread until it is closed. */
    public static TXHandle requiresNew() {
        Connection cn = getConnection("ISCB", false);
        try {
            cn.setAutoCommit(false);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return push(new TXHandle(cn, null));
    }

    /** Joins the current transaction, or starts one. */
    public static TXHandle required() {
        TXHandle current = HANDLES.get().peek();
        return current == null ? requiresNew() : push(new TXHandle(current.getConnection(), current.getOwner()));
    }

    private static TXHandle push(TXHandle handle) {
        HANDLES.get().push(handle);
        return handle;
    }

    static void pop() {
        HANDLES.get().pop();
    }

    /** SQL work on a connection. */
    public interface Work<T> {
        T run(Connection cn) throws SQLException;
    }

    /** Runs the work on the current transaction's connection, or on a connection of its own. */
    public static <T> T execute(Work<T> work) {
        TXHandle current = HANDLES.get().peek();
        try {
            if (current != null) {
                return work.run(current.getConnection());
            }
            try (Connection cn = getConnection("ISCB", false)) {
                return work.run(cn);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
