/*
 * Hosts two embedded child pages for one attendance file behind a pair of icon toggles: a list
 * page in LIST_PANEL and a statistics page in TIMELINE_PANEL. afterBindData opens both children,
 * caches their page ids, hides the timeline panel and greys its icon, so the list is shown first.
 * click uses the cached ids to refresh the chosen child, recolors both icons and swaps which panel
 * is visible. The title and the timeline tip text come from the AttFileScheduleEnum entry for the
 * list page, with localized defaults when none matches.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.control.VectorAp;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtp.common.enums.FileGroupEnum;

/*
*档案调动页面基础插件
 */
public class TabTemplateBasePlugin extends HRDynamicFormBasePlugin {

    private static final String TAB_AP = "tabap";
    private static final String LIST_PANEL = "listflexpanelap";
    private static final String TIMELINE_PANEL = "timeflexpanelap";
    private static final String LIST_PAGE = "listpage";
    private static final String LIST_ICON = "listview";
    private static final String TIMELINE_ICON = "tiemlineview";
    private static final String STATISTICS_PAGE = "statisticspage";
    /**
     * Page-cache keys under which afterBindData stores the child page ids that click later reads
     * back.
     */
    private static final String TIME_LIST_PAGE_ID = "timeListPageId";
    private static final String LIST_PAGE_ID = "listPageId";
    private static final String TITLE_TEMP = "titletemp";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // These literals equal LIST_ICON and TIMELINE_ICON, which click compares against, so
        // renaming either control means changing both places.
        this.addClickListeners("listview","tiemlineview");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The cast holds because only the two icon controls registered above send clicks to this
        // handler.
        String key = ((Vector)evt.getSource()).getKey();
        if(LIST_ICON.equals(key)){
            // The child view is found through the page id cached in afterBindData. If no view
            // comes back, the refresh is skipped but the icons and panels still switch.
            IFormView view = getView().getView(getPageCache().get(LIST_PAGE_ID));
            if (view != null) {
                // The child is refreshed and its pending actions are then sent through this host
                // view, which contains it.
                view.updateView();
                getView().sendFormAction(view);
            }
            // The active icon gets themeColor and the inactive one #666666. Only one panel is
            // visible at a time.
            updateIconMetaData(LIST_ICON,true);
            updateIconMetaData(TIMELINE_ICON,false);
            this.getView().setVisible(Boolean.TRUE,LIST_PANEL);
            this.getView().setVisible(Boolean.FALSE,TIMELINE_PANEL);
        }else if (TIMELINE_ICON.equals(key)){
            IFormView view = getView().getView(getPageCache().get(TIME_LIST_PAGE_ID));
            if (view != null) {
                view.updateView();
                getView().sendFormAction(view);
            }
            updateIconMetaData(LIST_ICON,false);
            updateIconMetaData(TIMELINE_ICON,true);
            this.getView().setVisible(Boolean.FALSE,LIST_PANEL);
            this.getView().setVisible(Boolean.TRUE,TIMELINE_PANEL);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // currentObjectPKId carries the file id as a string. When it is null, both children open
        // without any file parameters.
        String attFileId = ((String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
        String listPageId = String.valueOf(this.getModel().getValue(LIST_PAGE));
        // 考勤档案页面按应用号取对应的档案页面
        if (FileGroupEnum.ATT.getVersionPageId().equals(listPageId)) {
            FileGroupEnum fileGroupEnum = FileGroupEnum.getEnumByAppId(this.getView().getFormShowParameter().getAppId());
            listPageId = fileGroupEnum.getVersionPageId();
        }
        // The lookup uses the final page id. A null result means no schedule type is defined for
        // that page, so the title falls back to the localized default.
        AttFileScheduleEnum attFileScheduleEnum = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(listPageId);
        String title = attFileScheduleEnum != null ? attFileScheduleEnum.getScheduleName() : ResManager.loadKDString("档案信息","TabTemplateBasePlugin_0","wtc-wtp-formplugin",new Object[0]);
        Label label = getView().getControl(TITLE_TEMP);
        label.setText(title);
        ListShowParameter listShowParameter = DataBaseEditService.getListShowParameter(listPageId, "wtp_attfileschedulenosear", ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey(LIST_PANEL);
        if (attFileId != null){
            ListFilterParameter fParameter = new ListFilterParameter();
            // The same id is passed as both attfileid and boid, the keys that list plugins such as
            // AttFileTimeLineList read to filter their rows.
            listShowParameter.setCustomParam("attfileid",Long.valueOf(attFileId));
            listShowParameter.setCustomParam("boid",Long.parseLong(attFileId));
            // The filter parameter is left empty, so any narrowing depends on the custom
            // parameters set above.
            listShowParameter.setListFilterParameter(fParameter);
        }
        // 设置查看权限，不受数据范围影响
        listShowParameter.setHasRight(true);
        getView().showForm(listShowParameter);
        // Stored after showForm so click can find this child later; the timeline child is cached
        // the same way below.
        getView().getPageCache().put(LIST_PAGE_ID,listShowParameter.getPageId());
        String statisticsPageId = (String) this.getModel().getValue(STATISTICS_PAGE);
        String timeLinePageLanguageId = (String) this.getModel().getValue("timelinelanguageid");
        // The fallback text holds two %1$S and %2$S placeholders and is passed as a plain string
        // to the statistics page as timelinezhcn.
        String timeLinePageZhCn = attFileScheduleEnum != null ? attFileScheduleEnum.getTimeLineTips().loadKDString() : ResManager.loadKDString("总共经历了%1$S次考勤管理信息变动。其中，有效记录有%2$S条",
            "TabTemplateBasePlugin_1", "wtc-wtp-formplugin", new Object[0]);
        String timeLinePageId = (String) this.getModel().getValue("timelinepage");
        String hideHelpTipsId = (String) this.getModel().getValue("hideDelptips");
        // The statistics page's form id comes from the statisticspage field. Its parameters use
        // the same keys that TimeLineStatisticsTemplateEdit reads back: listPage, timelinepage,
        // timelinelanguageid, timelinezhcn, hideDelptips and currentObjectPKId.
        FormShowParameter timeListShowParameter = new FormShowParameter();
        timeListShowParameter.getOpenStyle().setTargetKey(TIMELINE_PANEL);
        timeListShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        timeListShowParameter.setFormId(statisticsPageId);
        timeListShowParameter.setCustomParam("listPage",listPageId);
        timeListShowParameter.setCustomParam("timelinepage",timeLinePageId);
        timeListShowParameter.setCustomParam("timelinelanguageid",timeLinePageLanguageId);
        timeListShowParameter.setCustomParam("timelinezhcn",timeLinePageZhCn);
        timeListShowParameter.setCustomParam("hideDelptips",hideHelpTipsId);
        if (attFileId != null){
            timeListShowParameter.setCustomParam("currentObjectPKId",attFileId);
        }
        getView().showForm(timeListShowParameter);
        getView().getPageCache().put(TIME_LIST_PAGE_ID,timeListShowParameter.getPageId());

        // Initial state: the list is visible, the timeline is hidden and its icon greyed. The list
        // icon's color is not set here, so it keeps its designed color.
        this.getView().setVisible(Boolean.FALSE,TIMELINE_PANEL);
        updateIconMetaData(TIMELINE_ICON,false);

    }

    /**
     * Builds a VectorAp carrying only the key and foreground color, then sends its control
     * metadata to recolor the existing icon with that key.
     */
    private void updateIconMetaData(String Key,boolean active){
        VectorAp ap = new VectorAp();
        ap.setKey(Key);
        String color = active ? "themeColor" : "#666666";
        ap.setForeColor(color);
        getView().updateControlMetadata(ap.getKey(), ap.createControl());
    }

}
