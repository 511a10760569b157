// Stand-in for the host platform's main entity type of a form: its fields are the form's controls.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;
    private final Map<String, IDataEntityProperty> allFields = new LinkedHashMap<>();

    public MainEntityType(String name, Iterable<String> fieldKeys) {
        super(name);
        for (String key : fieldKeys) {
            allFields.put(key, new DynamicProperty(key, this));
        }
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        return allFields;
    }
}
