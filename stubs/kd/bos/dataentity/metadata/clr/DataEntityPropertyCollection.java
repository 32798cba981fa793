// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    public DataEntityPropertyCollection(Collection<? extends IDataEntityProperty> properties) {
        super(properties);
    }

    public boolean containsKey(String name) {
        for (IDataEntityProperty property : this) {
            if (property.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
