// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.servicehelper.operation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.tx.TX;

/** Stores records: one without an id gets a new one, and the entry rows are rewritten. */
public class SaveServiceHelper {
    public static DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            TX.execute(cn -> {
                save(cn, obj);
                return null;
            });
        }
        return objects;
    }

    private static void save(Connection cn, DynamicObject obj) throws SQLException {
        DynamicObjectType type = obj.getDataEntityType();
        if (isNew(obj.getPkValue())) {
            obj.set("id", nextId(cn));
        }
        boolean exists;
        try (PreparedStatement ps = cn.prepareStatement("SELECT fid FROM " + type.getTable() + " WHERE fid = ?")) {
            ps.setObject(1, obj.getPkValue());
            try (ResultSet rs = ps.executeQuery()) {
                exists = rs.next();
            }
        }
        write(cn, obj, exists, null);
        for (DynamicProperty property : type.getDynamicProperties()) {
            if (property.entryType != null) {
                try (PreparedStatement ps = cn.prepareStatement("DELETE FROM " + property.entryType.getTable() + " WHERE fid = ?")) {
                    ps.setObject(1, obj.getPkValue());
                    ps.executeUpdate();
                }
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(property.name);
                for (int i = 0; i < rows.size(); i++) {
                    DynamicObject row = rows.get(i);
                    if (isNew(row.getPkValue())) {
                        row.set("id", nextId(cn));
                    }
                    if (row.get("seq") == null) {
                        row.set("seq", i + 1);
                    }
                    write(cn, row, false, obj.getPkValue());
                }
            }
        }
    }

    private static void write(Connection cn, DynamicObject obj, boolean update, Object parentId) throws SQLException {
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (DynamicProperty property : obj.getDataEntityType().getDynamicProperties()) {
            if (property.column != null && !"id".equals(property.name)) {
                columns.add(property.column);
                Object value = obj.get(property.refEntity != null ? property.name + "_id" : property.name);
                values.add(value == null ? null : value instanceof Number ? value : value.toString());
            }
        }
        String table = obj.getDataEntityType().getTable();
        String idColumn = obj.getDataEntityType().getProperty("id").column;
        columns.add(idColumn);
        values.add(obj.getPkValue());
        if (parentId != null) {
            columns.add("fid");
            values.add(parentId);
        }
        String sql;
        if (update) {
            sql = "UPDATE " + table + " SET " + String.join(" = ?, ", columns.subList(0, columns.size() - 1)) + " = ? WHERE " + idColumn + " = ?";
        } else {
            sql = "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES (" + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
        }
        try (PreparedStatement ps = cn.prepareStatement(sql)) {
            for (int i = 0; i < values.size(); i++) {
                ps.setObject(i + 1, values.get(i));
            }
            ps.executeUpdate();
        }
    }

    private static boolean isNew(Object pk) {
        return pk == null || "0".equals(pk.toString()) || "".equals(pk.toString());
    }

    private static long nextId(Connection cn) throws SQLException {
        try (PreparedStatement ps = cn.prepareStatement("SELECT NEXT VALUE FOR t_pk_seq"); ResultSet rs = ps.executeQuery()) {
            rs.next();
            return rs.getLong(1);
        }
    }
}
