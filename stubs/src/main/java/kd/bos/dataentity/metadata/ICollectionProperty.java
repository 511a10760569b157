// Stand-in for the host platform's collection (entry) property metadata.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
}
