// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** A field (stored in a column), a reference (its id in a column) or an entry collection. */
public class DynamicProperty implements IDataEntityProperty {
    public final String name;
    public final String column;
    public final String sqlType;
    public final String refEntity;
    public final boolean localeText;
    public final DynamicObjectType entryType;

    public DynamicProperty(String name, String column, String sqlType, String refEntity, boolean localeText,
                           DynamicObjectType entryType) {
        this.name = name;
        this.column = column;
        this.sqlType = sqlType;
        this.refEntity = refEntity;
        this.localeText = localeText;
        this.entryType = entryType;
    }

    @Override
    public String getName() {
        return name;
    }
}
