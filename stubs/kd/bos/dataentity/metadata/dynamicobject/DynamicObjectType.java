// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/** An entity or entry type: its table, properties, and the plug-ins and built-in action of each operation. */
public class DynamicObjectType {
    private final String name;
    private final String table;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();
    private final Map<String, List<String>> plugIns = new HashMap<>();
    private final Map<String, String> actions = new HashMap<>();

    public DynamicObjectType(String name, String table) {
        this.name = name;
        this.table = table;
        for (String action : new String[]{"save", "delete", "enable", "disable"}) {
            actions.put(action, action);
        }
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return table;
    }

    public DataEntityPropertyCollection getProperties() {
        return new DataEntityPropertyCollection(properties.values());
    }

    public Collection<DynamicProperty> getDynamicProperties() {
        return properties.values();
    }

    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }

    public void addProperty(DynamicProperty property) {
        properties.put(property.name, property);
    }

    /** Plug-in class names by operation key. */
    public Map<String, List<String>> getPlugIns() {
        return plugIns;
    }

    /** Built-in action by operation key ("" for none). */
    public Map<String, String> getActions() {
        return actions;
    }
}
