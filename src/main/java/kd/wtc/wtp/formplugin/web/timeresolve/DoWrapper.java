/*
 * Holds a DynamicObject together with an int type code, both replaceable through setters after
 * construction.
 */
package kd.wtc.wtp.formplugin.web.timeresolve;

import kd.bos.dataentity.entity.DynamicObject;

public class DoWrapper{

    /**
     * Both values are stored as given, with no checks.
     */
    public DoWrapper(DynamicObject dynamicObject,int type){
        this.dynamicObject = dynamicObject;
        this.type = type;
    }
    private DynamicObject dynamicObject;
    private int type;

    public DynamicObject getDynamicObject() {
        return dynamicObject;
    }

    public void setDynamicObject(DynamicObject dynamicObject) {
        this.dynamicObject = dynamicObject;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
