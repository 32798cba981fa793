// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.servicehelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.tx.TX;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/** Loads whole records: every field, the entry rows, and each reference as the referenced record. */
public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    /** The stored records of those ids, in their order; missing ones are left out. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> objects = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject obj = load(type, pk);
            if (obj != null) {
                objects.add(obj);
            }
        }
        return objects.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return load(EntityMetadataCache.getDataEntityType(entity), pk);
    }

    public static DynamicObject loadSingle(Object pk, String entity, String fields) {
        // The field list is ignored in this stub and the whole record is loaded, whereas the host
        // loads only the fields named.
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        // Here too the field list is ignored, so the first match comes back with every field,
        // unlike the host, which loads only the fields named.
        List<Object> pks = QueryServiceHelper.queryPrimaryKeys(entity, filters, null, 1);
        return pks.isEmpty() ? null : loadSingle(pks.get(0), entity);
    }

    private static DynamicObject load(DynamicObjectType type, Object pk) {
        List<DynamicObject> rows = read(type, "SELECT * FROM " + type.getTable() + " WHERE fid = ?", pk);
        if (rows.isEmpty()) {
            return null;
        }
        DynamicObject obj = rows.get(0);
        for (DynamicProperty property : type.getDynamicProperties()) {
            if (property.entryType != null) {
                DynamicObjectCollection entries = obj.getDynamicObjectCollection(property.name);
                entries.addAll(read(property.entryType, "SELECT * FROM " + property.entryType.getTable() + " WHERE fid = ? ORDER BY fseq", obj.getPkValue()));
            }
        }
        return obj;
    }

    private static List<DynamicObject> read(DynamicObjectType type, String sql, Object pk) {
        List<DynamicObject> rows = TX.execute(cn -> {
            List<DynamicObject> result = new ArrayList<>();
            try (PreparedStatement ps = cn.prepareStatement(sql)) {
                ps.setObject(1, pk);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        DynamicObject row = new DynamicObject(type);
                        for (DynamicProperty property : type.getDynamicProperties()) {
                            if (property.column != null) {
                                Object value = rs.getObject(property.column);
                                row.set(property.name, property.localeText && value != null ? new OrmLocaleValue(value.toString()) : value);
                            }
                        }
                        result.add(row);
                    }
                }
            }
            return result;
        });
        for (DynamicObject row : rows) {
            for (DynamicProperty property : type.getDynamicProperties()) {
                Object id = row.get(property.name);
                if (property.refEntity != null && id != null) {
                    DynamicObject referenced = loadSingle(id, property.refEntity);
                    row.set(property.name, referenced != null ? referenced : id);
                }
            }
        }
        return rows;
    }
}
