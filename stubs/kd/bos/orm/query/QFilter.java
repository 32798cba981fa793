// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.exception.KDBizException;

/** A condition on a property: "=", "!=" or "in", joined with others by and. */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> others = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        others.add(filter);
        return this;
    }

    /** The WHERE clause of the filters on the entity's table ("" for none); values go to params. */
    public static String toWhere(DynamicObjectType type, QFilter[] filters, List<Object> params) {
        List<String> conditions = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            conditions.add(filter.toSql(type, params));
        }
        return conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
    }

    private String toSql(DynamicObjectType type, List<Object> params) {
        DynamicProperty p = type.getProperty(property);
        if (p == null || p.column == null) {
            throw new KDBizException("Unknown property " + property + " of " + type.getName());
        }
        String sql;
        if ("in".equalsIgnoreCase(cp)) {
            Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
            params.addAll(values);
            sql = values.isEmpty() ? "1 = 0" : p.column + " IN (" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
        } else if ("=".equals(cp) || "!=".equals(cp)) {
            params.add(value);
            sql = p.column + ("=".equals(cp) ? " = ?" : " <> ?");
        } else {
            // Any other comparison throws in this stub, whereas the host's QFilter also accepts
            // others, such as ">" and "like".
            throw new KDBizException("Unsupported comparison " + cp);
        }
        for (QFilter other : others) {
            sql += " AND " + other.toSql(type, params);
        }
        return "(" + sql + ")";
    }
}
