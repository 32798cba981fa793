// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
