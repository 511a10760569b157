// Stand-in for the host platform's entity metadata of a form: its fields as the form metadata
// (metadata/<formId>.json) declares them; a combo field carries its items.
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
import kd.bos.host.FormMeta;

public class MainEntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;

    private final DataEntityPropertyCollection fields = new DataEntityPropertyCollection();

    public MainEntityType(FormMeta meta) {
        super(meta.getEntity());
        for (String key : meta.getFieldKeys()) {
            Map<String, String> items = meta.getComboItems(key);
            if (items == null) {
                fields.add(new DynamicProperty(key, this));
            } else {
                List<ValueMapItem> list = new ArrayList<>();
                items.forEach((value, name) -> list.add(new ValueMapItem(value, new LocaleString(name))));
                fields.add(new ComboProp(key, this, list));
            }
        }
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return fields;
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        for (DynamicProperty p : fields) {
            all.put(p.getName(), p);
        }
        return all;
    }
}
