// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.servicehelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.tx.TX;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    /** The ids of the entity's records that pass the filters, at most top of them. */
    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int top) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        List<Object> params = new ArrayList<>();
        // The orderBy argument is ignored in this stub and ids always come sorted by fid, whereas
        // the host sorts by the order given.
        String sql = "SELECT fid FROM " + type.getTable() + QFilter.toWhere(type, filters, params) + " ORDER BY fid";
        return TX.execute(cn -> {
            List<Object> ids = new ArrayList<>();
            try (PreparedStatement ps = cn.prepareStatement(sql)) {
                for (int i = 0; i < params.size(); i++) {
                    ps.setObject(i + 1, params.get(i));
                }
                ps.setMaxRows(top);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        ids.add(rs.getObject(1));
                    }
                }
            }
            return ids;
        });
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !queryPrimaryKeys(entity, filters, null, 1).isEmpty();
    }

    public static boolean exists(String entity, Object pk) {
        return exists(entity, new QFilter[]{new QFilter("id", "=", pk)});
    }
}
