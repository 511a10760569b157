// Stand-in for the host platform's property that holds entry rows.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
}
