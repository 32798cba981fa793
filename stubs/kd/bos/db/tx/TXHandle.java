// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

/** A transaction begun by TX.requiresNew, or a part of one that joined it. */
public class TXHandle {
    private final Connection cn;
    private final TXHandle owner;
    private boolean rollback;

    TXHandle(Connection cn, TXHandle owner) {
        this.cn = cn;
        this.owner = owner == null ? this : owner;
    }

    Connection getConnection() {
        return cn;
    }

    TXHandle getOwner() {
        return owner;
    }

    public void markRollback() {
        owner.rollback = true;
    }

    /** Commits unless a rollback was marked, and returns to the enclosing transaction. */
    public void close() {
        TX.pop();
        if (owner != this) {
            return;
        }
        try {
            if (rollback) {
                cn.rollback();
            } else {
                cn.commit();
            }
            cn.close();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
