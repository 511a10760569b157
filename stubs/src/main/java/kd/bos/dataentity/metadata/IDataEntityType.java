// Stand-in for the host platform's entity metadata.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();

    kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection getProperties();
}
