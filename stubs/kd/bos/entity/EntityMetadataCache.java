// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.entity;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.exception.KDBizException;

/**
 * Reads the entity metadata resource. A field is written "name[:type[:column]]" (type varchar,
 * bigint, int, timestamp or lang, a multi-language text) or "name>entity" for a reference; its
 * column is "f" + name unless given. An entry is keyed "name[:table]".
 */
public class EntityMetadataCache {
    private static final String RESOURCE = "/entity-metadata.json";
    private static final Map<String, DynamicObjectType> TYPES = new LinkedHashMap<>();

    static {
        // Types are read once, when the class loads, from a JSON resource on the class path. A
        // missing resource makes getResourceAsStream return null, which ends in an
        // IllegalStateException, so the class fails to load. The platform's cache instead takes
        // entity metadata from its own metadata store.
        try (Reader reader = new InputStreamReader(EntityMetadataCache.class.getResourceAsStream(RESOURCE), StandardCharsets.UTF_8)) {
            Map<String, Definition> definitions = new Gson().fromJson(reader, new TypeToken<Map<String, Definition>>() {
            }.getType());
            for (Map.Entry<String, Definition> entry : definitions.entrySet()) {
                TYPES.put(entry.getKey(), toType(entry.getKey(), entry.getValue()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + RESOURCE, e);
        }
    }

    private static class Definition {
        String table;
        String fields;
        Map<String, String> entries;
        Map<String, List<String>> operations;
        Map<String, String> actions;
    }

    private static DynamicObjectType toType(String name, Definition definition) {
        String table = definition.table != null ? definition.table : name;
        DynamicObjectType type = new DynamicObjectType(name, table);
        type.addProperty(new DynamicProperty("id", "fid", "BIGINT", null, false, null));
        addFields(type, definition.fields);
        if (definition.entries != null) {
            for (Map.Entry<String, String> entry : definition.entries.entrySet()) {
                String[] key = entry.getKey().split(":");
                DynamicObjectType entryType = new DynamicObjectType(key[0], key.length > 1 ? key[1] : table + "_" + key[0]);
                entryType.addProperty(new DynamicProperty("id", "fentryid", "BIGINT", null, false, null));
                entryType.addProperty(new DynamicProperty("seq", "fseq", "INT", null, false, null));
                addFields(entryType, entry.getValue());
                type.addProperty(new DynamicProperty(key[0], null, null, null, false, entryType));
            }
        }
        if (definition.operations != null) {
            type.getPlugIns().putAll(definition.operations);
        }
        if (definition.actions != null) {
            type.getActions().putAll(definition.actions);
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, String fields) {
        for (String field : fields == null ? new String[0] : fields.trim().split("\\s+")) {
            if (field.isEmpty()) {
                continue;
            }
            String[] reference = field.split(">");
            if (reference.length == 2) {
                type.addProperty(new DynamicProperty(reference[0], "f" + reference[0], "BIGINT", reference[1], false, null));
                continue;
            }
            String[] spec = field.split(":");
            String kind = spec.length > 1 ? spec[1] : "varchar";
            boolean localeText = "lang".equals(kind);
            type.addProperty(new DynamicProperty(spec[0], spec.length > 2 ? spec[2] : "f" + spec[0],
                    localeText ? "VARCHAR" : kind.toUpperCase(), null, localeText, null));
        }
    }

    public static DynamicObjectType getDataEntityType(String name) {
        DynamicObjectType type = TYPES.get(name);
        if (type == null) {
            throw new KDBizException("Unknown entity: " + name);
        }
        return type;
    }

    public static Collection<DynamicObjectType> getDataEntityTypes() {
        return TYPES.values();
    }
}
