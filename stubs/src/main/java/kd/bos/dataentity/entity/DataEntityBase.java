// Stand-in for the host platform's base of data objects: what every data object has, its primary key.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
    public abstract Object getPkValue();
}
