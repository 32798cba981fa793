// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Reads the values of the row it is set to. */
public class RowDataModel {
    private DynamicObject row;

    /**
     * Both arguments are ignored in this stub, so getValue reads the name straight off the row
     * given to setRowContext, whereas the host's model resolves the field through the entity key
     * and type.
     */
    public RowDataModel(String entityKey, DynamicObjectType type) {
    }

    public void setRowContext(DynamicObject row) {
        this.row = row;
    }

    public Object getValue(String name) {
        return row.get(name);
    }
}
