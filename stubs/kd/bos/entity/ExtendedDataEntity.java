// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/** One of an operation's records with its place in the batch. */
public class ExtendedDataEntity {
    private final DynamicObject dataEntity;
    private final int dataEntityIndex;

    public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex) {
        this.dataEntity = dataEntity;
        this.dataEntityIndex = dataEntityIndex;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public Object getBillPkId() {
        return dataEntity.getPkValue();
    }

    public Object getValue(String name) {
        return dataEntity.get(name);
    }
}
