/*
 * Adds a "show disabled files" checkbox to the organisation-tree filter form of a list and passes
 * its value back to that list. When the form opens, the checkbox takes its value from the
 * "chkshowdisablefile" custom parameter. When the user toggles it, the flag is written into the
 * parent list's show parameters and page cache, the parent's tree is refreshed, and this form
 * closes. A loading mask is shown when either checkbox changes and is hidden again in
 * beforeClosed.
 */
package kd.wtc.wtp.formplugin.web.attfile.treelist;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.org.template.OrgTreeListFilterTemplatePlugin;

/**
 * 考勤人员表组织树
 */
public class AttFileOrgTreeListFilterTemplatePlugin extends OrgTreeListFilterTemplatePlugin {
    /**
     * Key of a second checkbox; this class uses it only to decide whether to show the loading
     * mask.
     */
    private static final String CHKSHOWDISABLE = "chkshowdisable";

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propName = args.getProperty().getName();

        // The mask goes up before super.propertyChanged so that it also covers any work done by
        // the base class.
        if ("chkshowdisablefile".equals(propName) || CHKSHOWDISABLE.equals(propName)) {
            getView().showLoading(new LocaleString(" "));

        }
        super.propertyChanged(args);
        if ("chkshowdisablefile".equals(propName)) {
            IFormView parentView = getView().getParentView();
            // Without a parent view nothing is written back and the form stays open.
            if (parentView != null) {
                // The cast assumes the parent is a list view; any other parent type fails with
                // ClassCastException.
                IListView iListView = (IListView) parentView;
                // The value is read through toString; Boolean.parseBoolean yields true only for
                // "true", ignoring case.
                boolean isShowDisableFile = Boolean.parseBoolean(getModel().getValue("chkshowdisablefile").toString());
                ITreeListView adminOrgTreeView = iListView.getTreeListView();

                // The flag is stored twice: as a Boolean in the parent's custom params and as the
                // string "true" or "false" in the parent list's page cache.
                Map<String, Object> customParamMap = parentView.getFormShowParameter().getCustomParams();
                customParamMap.put("chkshowdisablefile", isShowDisableFile);
                iListView.getPageCache().put("chkshowdisablefile", String.valueOf(isShowDisableFile));
                adminOrgTreeView.refresh();
                // Pushes the parent view's queued actions, including the tree refresh, to the
                // client before this form is closed.
                getView().sendFormAction(parentView);

                getView().close();
            }
        }

    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        boolean isShowDisableFile = false;
        // A missing or empty parameter leaves the checkbox false, and "true" checks it.
        String chkShowDisableFile = (String) getView().getFormShowParameter().getCustomParam("chkshowdisablefile");
        if (!HRStringUtils.isEmpty(chkShowDisableFile)) {
            isShowDisableFile = Boolean.parseBoolean(chkShowDisableFile);
        }
        getModel().setValue("chkshowdisablefile", isShowDisableFile);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Removes the mask shown in propertyChanged, whichever way the form is closed.
        getView().hideLoading();
    }

}
