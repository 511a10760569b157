// Stand-in for the HR platform's floating filter of an org tree: its "show disabled" check box, taken
// from and handed back to the tree list that opened it, whose tree is then built again.
package kd.hr.hbp.formplugin.web.org.template;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class OrgTreeListFilterTemplatePlugin extends HRDynamicFormBasePlugin {
    @Override
    public void afterCreateNewData(EventObject e) {
        Object showDisable = getView().getFormShowParameter().getCustomParam("chkshowdisable");
        getModel().setValue("chkshowdisable", Boolean.parseBoolean(String.valueOf(showDisable)));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        if ("chkshowdisable".equals(args.getProperty().getName())) {
            IFormView parentView = getView().getParentView();
            if (parentView instanceof IListView) {
                parentView.getPageCache().put("chkshowdisable", String.valueOf(getModel().getValue("chkshowdisable")));
                ((IListView) parentView).getTreeListView().refresh();
                getView().close();
            }
        }
    }
}
