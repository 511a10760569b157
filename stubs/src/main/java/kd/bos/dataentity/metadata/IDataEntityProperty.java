// Stand-in for the host platform's property metadata.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
