// Stand-in for the host platform's storage of a data object's values.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataStorage {
    Object getLocalValue(IDataEntityProperty property);
}
