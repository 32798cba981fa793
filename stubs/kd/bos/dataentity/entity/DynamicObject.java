// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A record: values by property name. A reference holds the referenced record once loaded, or what
 * was set; "&lt;reference&gt;_id" reads and writes the referenced id. A new record's id is 0.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        values.put("id", 0L);
        for (DynamicProperty property : type.getDynamicProperties()) {
            if (property.entryType != null) {
                values.put(property.name, new DynamicObjectCollection(property.entryType));
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    private String referenceOf(String name) {
        if (type.getProperty(name) == null && name.endsWith("_id")) {
            DynamicProperty property = type.getProperty(name.substring(0, name.length() - 3));
            if (property != null && property.refEntity != null) {
                return property.name;
            }
        }
        return null;
    }

    public Object get(String name) {
        String reference = referenceOf(name);
        if (reference != null) {
            Object value = values.get(reference);
            return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        }
        // A name the type does not have gives null in this stub, unlike the platform's
        // DynamicObject, which throws for an unknown property.
        return values.get(name);
    }

    public void set(String name, Object value) {
        String reference = referenceOf(name);
        values.put(reference != null ? reference : name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : String.valueOf(value);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.get(name);
    }
}
