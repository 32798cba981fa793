// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.servicehelper.operation;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.tx.TX;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DeleteServiceHelper {
    /** Deletes the records that pass the filters, with their entry rows; returns how many. */
    public static int delete(String entity, QFilter[] filters) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        List<Object> pks = QueryServiceHelper.queryPrimaryKeys(entity, filters, null, Integer.MAX_VALUE);
        List<String> tables = new ArrayList<>();
        tables.add(type.getTable());
        for (DynamicProperty property : type.getDynamicProperties()) {
            if (property.entryType != null) {
                tables.add(property.entryType.getTable());
            }
        }
        return TX.execute(cn -> {
            for (Object pk : pks) {
                for (String table : tables) {
                    try (PreparedStatement ps = cn.prepareStatement("DELETE FROM " + table + " WHERE fid = ?")) {
                        ps.setObject(1, pk);
                        ps.executeUpdate();
                    }
                }
            }
            return pks.size();
        });
    }
}
