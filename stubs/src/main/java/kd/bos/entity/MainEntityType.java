// Stand-in for the host platform's entity type of a form's data: its fields, as the metadata lists
// them, with their captions and default values.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.FieldProp;
import kd.bos.host.FormMeta;

public class MainEntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;

    private final transient Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();

    public MainEntityType(FormMeta meta) {
        super(meta.getEntity());
        for (String key : meta.getControlKeys()) {
            FieldProp prop = new FieldProp(key, this, meta.getDefaults().get(key));
            prop.setDisplayName(new LocaleString(meta.getCaption(key)));
            fields.put(key, prop);
        }
    }

    public Map<String, IDataEntityProperty> getFields() {
        return fields;
    }
}
