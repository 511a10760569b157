/*
 * Renders one card of an attendance file's timeline. Before data binding it sets the title from
 * the opener's name parameter and queries the schedule rows of the related page for the given file
 * boid. It then either shows the empty-state panel or builds one row panel per record inside
 * mainflexap. Rows are filtered by file, common schedule and permission filters, and ordered
 * newest first by start date, then by modify time. Each row holds a name label and a start~end
 * date label. The currentRelatePage parameter selects the entity, fields and date columns, so it
 * must name a page known to AttFileScheduleEnum.
 */
package kd.wtc.wtp.formplugin.web.attfile.schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;

/**
 * <p>
 * 类名称: AttFileScheduleCardEdit
 * </p>
 * 类描述:    考勤档案时间轴左侧右侧列表卡片/查看全部卡片
 */
public class AttFileScheduleCardEdit extends HRDynamicFormBasePlugin {

    /**
     * Keys of the empty-state panel and the data panel; after binding, exactly one of the two is
     * visible.
     */
    private static final String NONDATAFLEXAP = "nondataflexap";
    private static final String DATAFLEXAP = "dataflexap";
    private static final String TITLE = "title";

    /**
     * The title is set before the query, so the card keeps its title even when no rows are found
     * and the method returns early.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String titleName = (String) getView().getFormShowParameter().getCustomParam("name");
        getModel().setValue(TITLE, titleName);
        DynamicObject[] dys = queryAttFileScheduleData();
        if (setVisibleByDysLength(dys)) {
            return;
        }
        fillData(dys);
    }

    /**
     * Turns each queried row into a display panel, numbered from 1 so control keys stay unique.
     * All panels are added to mainflexap in one call, in the query's newest-first order.
     */
    private void fillData(DynamicObject[] dys) {
        String currenRelatePage = (String) getView().getFormShowParameter().getCustomParam("currentRelatePage");
        List<Map<String, Object>> flexList = new ArrayList<>(dys.length);
        for (int i = 0; i < dys.length; i++) {
            DynamicObject dy = dys[i];
            String name = dy.getString("name");
            // 模式-名称字段名是unitmode-只能通过代码的comboItems过滤一下
            if (AttFileScheduleEnum.MODE.getPageId().equals(currenRelatePage)) {
                List<ValueMapItem> comboItems = ((ComboProp) MetadataServiceHelper.getDataEntityType(currenRelatePage)
                        .getProperties().get(AttFileScheduleEnum.MODE.getKey())).getComboItems();
                String finalName = name;
                Optional<ValueMapItem> first = comboItems.stream()
                        .filter(comboItem -> finalName.equals(String.valueOf(comboItem.getValue()))).findFirst();
                // On the mode page the stored name is a combo value, so it is replaced by the
                // display name of the matching combo item. If no item matches, the raw value is
                // kept.
                name = first.isPresent() ? String.valueOf(first.get().getName()) : name;
            }
            String startDate = HRDateTimeUtils.format(dy.getDate("startdate"), "yyyy-MM-dd");
            String endDate = HRDateTimeUtils.format(dy.getDate("enddate"), "yyyy-MM-dd");
            // Both dates are formatted as yyyy-MM-dd and joined with a tilde, giving start~end.
            String dateScope = WTCStringUtils.joinStr(startDate, "~", endDate);
            createFlexAp(flexList, name, dateScope, i + 1);
        }
        Container mainFlexAp = getView().getControl("mainflexap");
        mainFlexAp.addControls(flexList);
    }

    /**
     * With no rows it makes only the empty-state panel visible and returns true. Otherwise it
     * makes only the data panel visible and returns false, so the caller goes on to fill it.
     */
    private boolean setVisibleByDysLength(DynamicObject[] dys) {
        if (dys == null || dys.length == 0) {
            getView().setVisible(true, new String[]{NONDATAFLEXAP});
            getView().setVisible(false, new String[]{DATAFLEXAP});
            return true;
        }
        getView().setVisible(true, new String[]{DATAFLEXAP});
        getView().setVisible(false, new String[]{NONDATAFLEXAP});
        return false;
    }

    /**
     * Combines the file, common and permission filters with the page's ordering and field list,
     * then loads the rows directly from the page's entity.
     */
    private DynamicObject[] queryAttFileScheduleData() {
        Object attFileBoid = getView().getFormShowParameter().getCustomParam("boid");
        String pageId = (String) getView().getFormShowParameter().getCustomParam("currentRelatePage");
        String queryFiled = getQueryField(pageId);
        QFilter qFilter = getQFilter(attFileBoid, pageId);
        // The page's permission filters are appended with and, so only rows the user is allowed to
        // see are returned.
        QFilter[] authQFilters = AttFileHelper.getAuthQFilter(pageId);
        for (QFilter authQFilter : authQFilters) {
            qFilter.and(authQFilter);
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(pageId);
        String startDateStr = AttFileScheduleEnum.getDateStrByPageId(true, pageId);
        // Sorting by the page's start-date column descending, then modifytime descending, puts the
        // latest schedule first and orders rows that share a start date.
        startDateStr = startDateStr + " desc,modifytime desc";

        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        queryParam.setLoad(true);
        // Casting the boid to Long throws ClassCastException if the opener passed a value of
        // another type.
        queryParam.setFileBoIdSet(Collections.singleton((Long) attFileBoid));
        queryParam.setqFilter(qFilter);
        AttFileScheduleServiceImpl.getInstance().queryAttFileScheduleByList(AttFileScheduleEnum.getAttFileScheduleEnumByPageId(pageId), queryParam);

        // Only the aliased name, startdate and enddate columns are loaded, which are exactly the
        // fields fillData reads.
        return helper.queryOriginalArray(queryFiled, new QFilter[]{qFilter}, startDateStr);
    }

    /**
     * Starts from attfileid equal to the file boid and ANDs in the common schedule filters. Those
     * filters depend on whether the page is time-historical, on the details scope and on the
     * form's app id.
     */
    private QFilter getQFilter(Object attFileBoid, String pageId) {
        boolean isTimeHis = AttFileScheduleEnum.getIsTimeHisByPageId(pageId);
        QFilter qFilter = new QFilter("attfileid", "=", attFileBoid);
        List<QFilter> scheduleCommonQFilter = AttFileHelper.getScheduleCommonQFilter(isTimeHis, Boolean.FALSE, "details", pageId, getView().getFormShowParameter().getAppId());
        for (QFilter qFilter1 : scheduleCommonQFilter) {
            qFilter.and(qFilter1);
        }
        return qFilter;
    }

    /**
     * Builds a select list that aliases each page's own start and end date columns as startdate
     * and enddate, and its name as name. This lets fillData read every page the same way.
     */
    private String getQueryField(String pageId) {
        String startDateStr = WTCStringUtils.joinStr(AttFileScheduleEnum.getDateStrByPageId(true, pageId), " ", "startdate");
        String endDateStr = WTCStringUtils.joinStr(AttFileScheduleEnum.getDateStrByPageId(false, pageId), " ", "enddate");
        String nameStr;
        String key = AttFileScheduleEnum.getScheduleKeyByPageId(pageId);
        // For mode and card the key itself is the name column. For other keys it is a reference
        // whose name is read through key.name, giving for key k the entry "k.name name".
        if ("mode".equals(key) || "card".equals(key)) {
            nameStr = WTCStringUtils.joinStr(key, " ", "name");
        } else {
            nameStr = WTCStringUtils.joinStr(AttFileScheduleEnum.getScheduleKeyByPageId(pageId), ".", "name", " ", "name");
        }
        return WTCStringUtils.joinStr(nameStr, ",", startDateStr, ",", endDateStr);
    }

    /**
     * Builds one row: a flex panel numbered i that holds a 40.9%-wide name label and a date label.
     * The panel is converted to the control map form that mainflexap.addControls takes.
     */
    private void createFlexAp(List<Map<String, Object>> flexList, String name, String dateScope, int i) {
        FlexPanelAp flexPanelAp = createFlexPanelAp(i);
        LabelAp cardNameLabelAp = createLabelAp(name, "cardname" + i, "40.9%", getStyle("16.4px", "27px"));
        flexPanelAp.getItems().add(cardNameLabelAp);
        LabelAp dateScopeLabelAp = createLabelAp(dateScope, "carddatescope" + i, "", getStyle("", "16.4px"));
        flexPanelAp.getItems().add(dateScopeLabelAp);
        flexList.add((Map<String, Object>) flexPanelAp.createControl());
    }

    /**
     * A width is applied only when one is given, so the date label, which passes an empty width,
     * keeps its default width.
     */
    private LabelAp createLabelAp(String name, String key, String width, Style style) {
        LabelAp labelAp = new LabelAp();
        labelAp.setLineHeight("18px");
        labelAp.setStyle(style);
        if (HRStringUtils.isNotEmpty(width)) {
            labelAp.setWidth(new LocaleString(width));
        }
        labelAp.setKey(key);
        labelAp.setName(new LocaleString(name));
        return labelAp;
    }

    /**
     * Only non-empty margins are set; an empty string leaves that side unset.
     */
    private Style getStyle(String left, String right) {
        Style style = new Style();
        Margin margin = new Margin();
        if (HRStringUtils.isNotEmpty(left)) {
            margin.setLeft(left);
        }
        if (HRStringUtils.isNotEmpty(right)) {
            margin.setRight(right);
        }
        style.setMargin(margin);
        return style;
    }

    /**
     * A row is laid out horizontally with items centered and the name and dates pushed to opposite
     * ends. It has a fixed 24px height and shrink 0, so it keeps that height in the container.
     */
    private FlexPanelAp createFlexPanelAp(int num) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey("cardcontentflex" + num);
        flexPanelAp.setDirection("row");
        flexPanelAp.setAlignItems("center");
        flexPanelAp.setJustifyContent("space-between");
        flexPanelAp.setHeight(new LocaleString("24px"));
        flexPanelAp.setShrink(0);
        return flexPanelAp;
    }
}
