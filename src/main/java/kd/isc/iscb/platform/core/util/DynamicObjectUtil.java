/*
 * Converts a DynamicObject into an ordered map of property name to value for display or JSON,
 * recursing into entry rows.
 */
package kd.isc.iscb.platform.core.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectUtil {
    /**
     * Property name to value: references as their id, entry rows as lists of maps, multi-language
     * fields as text.
     */
    public static Map<String, Object> object2Map(DynamicObject obj) {
        // A LinkedHashMap keeps the properties in the order the entity type lists them.
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty property : obj.getDataEntityType().getProperties()) {
            String name = property.getName();
            Object value = obj.get(name);
            if (value instanceof DynamicObjectCollection) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    // Each row is converted by the same rules, so entries within entries become
                    // lists within lists.
                    rows.add(object2Map(row));
                }
                value = rows;
            } else if (value instanceof DynamicObject) {
                // Only the referenced record's primary key is kept; its other fields are dropped.
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof OrmLocaleValue) {
                // The localized value is replaced by the text getString gives for that property.
                value = obj.getString(name);
            }
            // Null values are kept as keys with null, and Json writes them since it serialises
            // nulls.
            map.put(name, value);
        }
        return map;
    }
}
