// Stand-in for the host platform's base data controller: the F7 lookup of a base data entity asks the
// controllers that its metadata names ("controllers") for the filters of the lookup list.
package kd.bos.base;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;

public abstract class AbstractBasedataController {
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event) {
    }
}
