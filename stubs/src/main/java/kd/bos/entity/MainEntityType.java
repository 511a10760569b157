// Stand-in for the host platform's entity type of a form's data: its fields, as the metadata lists
// them, with their captions and default values; a combo field carries its items.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.host.FormMeta;

public class MainEntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;

    private final transient Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public MainEntityType(FormMeta meta) {
        super(meta.getEntity());
        for (String key : meta.getControlKeys()) {
            Map<String, String> items = meta.getComboItems(key);
            DynamicProperty prop;
            if (items == null) {
                prop = new FieldProp(key, this, meta.getDefaults().get(key));
            } else {
                List<ValueMapItem> list = new ArrayList<>();
                items.forEach((value, name) -> list.add(new ValueMapItem(value, new LocaleString(name))));
                prop = new ComboProp(key, this, list);
            }
            prop.setDisplayName(new LocaleString(meta.getCaption(key)));
            prop.setOrdinal(properties.size());
            fields.put(key, prop);
            properties.add(prop);
        }
    }

    /** The route of the entity's database: the stand-in has one database, under the app's route. */
    public String getDBRouteKey() {
        return "wtc";
    }

    public Map<String, IDataEntityProperty> getFields() {
        return fields;
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        return fields;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
