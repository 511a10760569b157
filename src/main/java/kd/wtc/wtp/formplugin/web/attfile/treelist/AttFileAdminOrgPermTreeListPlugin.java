/*
 * Drives an attendance-file tree list whose left tree is the admin-org structure. preOpenForm runs
 * when the opening parameters carry orgEntityId, orgField and orgAppId. In that case it saves the
 * parent view's "customHREntityNumber" and "custom_parent_f7_prop" in the parent's page cache and
 * overwrites them with the supplied values; beforeClosed writes the saved values back. List rows
 * are limited by affiliateadminorg through the permission filter and the node-click filter. In
 * lookup mode setFilter also limits rows by attendance status, driven by the "chkshowdisablefile"
 * page-cache value. click opens a small floating filter panel anchored to the filter button.
 */
package kd.wtc.wtp.formplugin.web.attfile.treelist;

import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDException;
import kd.bos.form.FloatingDirection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;
import kd.hr.hbp.formplugin.web.org.template.AdminOrgTreeListTemplate;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * description: 考勤档案行政组织权限树列表插件
 *
 */
public class AttFileAdminOrgPermTreeListPlugin extends AdminOrgTreeListTemplate {

    private static final String BUTTON_OK = "btnok";

    private static final String BTNTREEFILTERF_7 = "btntreefilterf7";

    private static final String PARENT_F_7_PROP = "parentF7Prop";

    private static final String PARENT_CUSTOM_ENTITY_NUMBER = "parentCustomEntityNumber";

    public AttFileAdminOrgPermTreeListPlugin() {
        // The tree uses haos_adminorgstruct for structure and haos_adminorgdetail for org details.
        super(new OrgTreeModel("haos_adminorgstruct","haos_adminorgdetail",Boolean.TRUE, Boolean.TRUE,false));
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        IFormView parentView;
        try {
            // If looking up the parent view throws KDException, preOpenForm stops without touching
            // the parent.
            parentView = SessionManager.getCurrent()
                    .getView(args.getFormShowParameter().getParentPageId());
        } catch (KDException exception) {
            return;
        }
        if (parentView != null) {
            FormShowParameter parameter = parentView.getFormShowParameter();
            Map<String, Object> customParams = args.getFormShowParameter().getCustomParams();
            Object fileF7OrgEntityID = customParams.get("orgEntityId");
            Object fileF7OrgField = customParams.get("orgField");
            Object fileF7AppId = customParams.get("orgAppId");
            // All three parameters are required; otherwise the parent's parameters are left as
            // they are, though they are still re-cached below.
            if (fileF7OrgEntityID != null && fileF7OrgField != null && fileF7AppId != null) {
                //缓存父面板的参数，待下个页面关闭时设置回去
                this.cacheOriParentParam(parameter, parentView);

                parameter.setCustomParam("customHREntityNumber", String.valueOf(fileF7OrgEntityID));
                parameter.setCustomParam("custom_parent_f7_prop", String.valueOf(fileF7OrgField));
                // The opened list runs under the supplied app id.
                args.getFormShowParameter().setAppId(String.valueOf(fileF7AppId));
            }
            // Re-caching is what keeps the parent's changed show parameters.
            parentView.cacheFormShowParameter();
        }
    }

    private void cacheOriParentParam(FormShowParameter parameter, IFormView view) {
        IPageCache pageCache = view.getPageCache();
        pageCache.put(PARENT_CUSTOM_ENTITY_NUMBER,
                (String) parameter.getCustomParam("customHREntityNumber"));
        pageCache.put(PARENT_F_7_PROP, (String) parameter.getCustomParam("custom_parent_f7_prop"));
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners("btnok");
        this.addClickListeners("btntreefilterf7");
    }

    /**
     * 树过滤条件
     *
     * @param setFilterEvent 过滤事件
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // The include-child checkbox is pushed to the template before the filters are built.
        super.setInCludeChild((Boolean)this.getModel().getValue("chkincludechild"));
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        boolean isLookUp = ((ListShowParameter)this.getView().getFormShowParameter()).isLookUp();
        // The attendance-status filter applies only when the list is opened as a lookup.
        if (isLookUp) {
            this.setAttendStatusQFilter(qFilters);
        }
    }

    public void click(EventObject evt) {
        Control control = (Control)evt.getSource();
        // Lookup mode listens to btntreefilterf7, other modes to btntreefilter; clicks on any
        // other control do nothing.
        String targetKey =
            ((ListShowParameter)this.getView().getFormShowParameter()).isLookUp() ? "btntreefilterf7" :
                "btntreefilter";
    
        this.genShowFileOrgTreeFilter(control, targetKey);
    }

    private void genShowFileOrgTreeFilter(Control control, String targetKey) {
        // The key is lower-cased before comparing, so differences in letter case do not matter.
        if (targetKey.equals(control.getKey().toLowerCase(Locale.ROOT))) {
            FormShowParameter formShowParameter = new FormShowParameter();
            OpenStyle openStyle = formShowParameter.getOpenStyle();
            openStyle.setShowType(ShowType.Floating);
            openStyle.setFloatingDirection(FloatingDirection.RightCenter);
            openStyle.setTargetKey(targetKey);
            StyleCss cssValue = new StyleCss();
            // The F7 panel also receives the cached "chkshowdisablefile" value and is larger,
            // 200x67px against 140x50px.
            if ("btntreefilterf7".equals(targetKey)) {
                formShowParameter.setFormId("wtc_attfileorgtreefiter");
                formShowParameter.setCustomParam("chkshowdisablefile",
                    this.getPageCache().get("chkshowdisablefile"));
                cssValue.setWidth("200px");
                cssValue.setHeight("67px");
            } else {
                formShowParameter.setFormId("wtbs_orgtreefiter");
                cssValue.setWidth("140px");
                cssValue.setHeight("50px");
            }
            openStyle.setInlineStyleCss(cssValue);
            // Both panel variants receive the cached "chkshowdisable" value.
            formShowParameter.setCustomParam("chkshowdisable", this.getPageCache().get("chkshowdisable"));
            //不显示标题
            formShowParameter.setShowTitle(false);
            this.getView().showForm(formShowParameter);
        }
    }

    public void beforeClick(BeforeClickEvent evt) {
        Control control = (Control)evt.getSource();
        if (((ListView)control.getView()).getBillFormId().equals("wtp_attfilebase")
            && control.getKey().equals(BUTTON_OK)) {
            // 获取选中数据
            ListSelectedRowCollection selectedRows = ((ListView)control.getView()).getSelectedRows();
            // The cap is fixed at 100000 rows here; the F7 subclass replaces this check with its
            // own limit.
            if (selectedRows.size() > 100000) {
                this.getView().showErrorNotification(ResManager.loadKDString("不能选择超过100000条。",
                    "AttFileAdminOrgPermTreeListPlugin_0", "wtc-wtp-formplugin", new Object[0]));
                evt.setCancel(true);
            }
        }
    }

    private void setAttendStatusQFilter(List<QFilter> qFilters) {
        boolean isIncludeStop = false;
        // An absent or empty cache value keeps the default of false, and Boolean.parseBoolean
        // treats anything but "true" as false.
        String isIncludeStopObj = this.getView().getPageCache().get("chkshowdisablefile");
        if (HRStringUtils.isNotEmpty(isIncludeStopObj)) {
            isIncludeStop = Boolean.parseBoolean(isIncludeStopObj);
        }

        QFilter attendStatusQFilter;
        // By default only files with attendstatus '1' appear; when stopped files are included, the
        // only condition is a non-zero atttag id.
        if (!isIncludeStop) {
            attendStatusQFilter = new QFilter("atttag.attendstatus", "=", '1');
        } else {
            attendStatusQFilter = new QFilter("atttag.id", "!=", 0);
        }
        qFilters.add(attendStatusQFilter);
    }

    protected QFilter getPermFilter() {
        // No filter is added when there is no permission result or when the user has permission
        // for all orgs.
        return permOrgResultWithSub != null && !permOrgResultWithSub
            .isHasAllOrgPerm() ? new QFilter("affiliateadminorg", "in", getAllOrgBoIdList()) : null;
    }

    protected String getListPermProKey() {
        return "affiliateadminorg";
    }

    @Override
    protected String getParentF7PropWrap(ListShowParameter listParameter) {
        String f7PropWrap = super.getParentF7PropWrap(listParameter);
        // When the wrapped property matches the close callback's control key, "affiliateadminorg"
        // is joined to it with a "." separator.
        if (HRStringUtils.isNotEmpty(f7PropWrap)
            && f7PropWrap.equals(listParameter.getCloseCallBack().getControlKey())) {
            f7PropWrap = WTCStringUtils.joinStr(f7PropWrap, ".", "affiliateadminorg");
        }
        return f7PropWrap;
    }

    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent event) {
        super.setInCludeChild((Boolean)this.getModel().getValue("chkincludechild"));
        List<Long> allOrgBoIdList = this.getAllOrgBoIdList();
        // An empty org list yields no node filter rather than an empty "in" condition.
        if (allOrgBoIdList.isEmpty()) {
            return null;
        }
        return new QFilter("affiliateadminorg", "in", allOrgBoIdList);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // The parent is fetched without plugins; if it no longer exists, nothing is restored.
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        if (parentView != null) {
            FormShowParameter parameter = parentView.getFormShowParameter();
            IPageCache pageCache = parentView.getPageCache();

            parameter.setCustomParam("customHREntityNumber", pageCache.get(PARENT_CUSTOM_ENTITY_NUMBER));
            parameter.setCustomParam("custom_parent_f7_prop", pageCache.get(PARENT_F_7_PROP));
            // Re-caching keeps the restored values in the parent's show parameters.
            parentView.cacheFormShowParameter();
        }
    }
}
