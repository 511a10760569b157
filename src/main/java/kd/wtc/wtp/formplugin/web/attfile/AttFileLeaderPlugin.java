/*
 * Builds the leader display at runtime from the allInfo custom parameter, a JSON array string of
 * groups. Each group carries a titleInfo and a detailInfo array of people with name and
 * headsculpture. Each group becomes an optional title row plus a wrapping row of person cards
 * (avatar and name), nested in one column panel. That panel's items are then injected into the
 * existing "contentpanel" control.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 动态展示领导信息
 */
public class AttFileLeaderPlugin extends HRDynamicFormBasePlugin {
    /**
     * Custom parameter key holding the JSON string of leader groups.
     */
    private static final String ALL_INFO = "allInfo";
    private static final String TITLE_INFO = "titleInfo";
    private static final String DETAIL_INFO = "detailInfo";
    private static final String FLEX_START = "flex-start";
    private static final String FLEX_ID = "P6iQxj89uf";
    /**
     * At most this many people are drawn per group; the rest are not shown.
     */
    private static final int MAX_VIEW_NUM = 10;

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs customControlMetasArgs) {
        super.loadCustomControlMetas(customControlMetasArgs);

        // The source of the event is cast to the show parameter to reach the caller's custom
        // params.
        FormShowParameter source = (FormShowParameter) customControlMetasArgs.getSource();
        Map<String, Object> customParams = source.getCustomParams();
        String allInfoListStr = (String) customParams.get(ALL_INFO);
        // Without allInfo no controls are added, and the form keeps its design-time content.
        if (StringUtils.isEmpty(allInfoListStr)) {
            return;
        }

        // Each array element becomes a JSONObject, and null elements are skipped in the loop.
        List<JSONObject> allInfoList = JSON.parseArray(allInfoListStr, JSONObject.class);
        FlexPanelAp infoFlexPanelAp = getInfoFlexPanelAp();

        for (int index = 0; index < allInfoList.size(); index++) {
            JSONObject infoObject = allInfoList.get(index);
            if (infoObject == null) {
                continue;
            }

            // 多个层级情况下，添加标题
            if (allInfoList.size() > 1) {
                // A title row is added only when there are two or more groups, so a single group
                // shows its people without a heading.
                String titleName = infoObject.getString(TITLE_INFO);
                FlexPanelAp titleFlexPanelAp = createLeadersTitleFlexPanelAp(index, titleName);
                infoFlexPanelAp.getItems().add(titleFlexPanelAp);
            }

            // detailInfo是一个数组添加人数据
            JSONArray array = infoObject.getJSONArray(DETAIL_INFO);
            // The person row's key uses the group index, e.g. group 0 gives "myflex0".
            FlexPanelAp leadersFlexPanelAp = createLeadersFlexPanelAp(array, index);
            infoFlexPanelAp.getItems().add(leadersFlexPanelAp);
        }

        // Only the generated items are sent, under the id "contentpanel", so the existing panel's
        // contents are replaced rather than a new container being added.
        Map<String, Object> mapHeadMap = new HashMap<>();
        mapHeadMap.put("id", "contentpanel");
        mapHeadMap.put("items", infoFlexPanelAp.createControl().get("items"));
        customControlMetasArgs.getItems().add(mapHeadMap);
    }

    /**
     * 创建领导的标题控件
     *
     * @param index
     * @param title
     * @return 领导的标题flex容器控件
     */
    private FlexPanelAp createLeadersTitleFlexPanelAp(int index, String title) {
        // The title row key is "titleflex" plus the group index, and the label inside it shows the
        // title with a colon.
        FlexPanelAp myTitleFlexPanelAp = getTitleFlexPanelAp(index);
        LabelAp labelAp = getPersonTitleLabelAp(title);
        myTitleFlexPanelAp.getItems().add(labelAp);
        return myTitleFlexPanelAp;
    }


    /**
     * 创建领导flex容器控件
     *
     * @param personList 领导
     * @param groupIndex 组index
     * @return 领导flex容器控件
     */
    private FlexPanelAp createLeadersFlexPanelAp(JSONArray personList, int groupIndex) {
        FlexPanelAp myFlexFlexPanelAp = getMyFlexFlexPanelAp(groupIndex);
        // Stops at MAX_VIEW_NUM: with 15 people only the first 10 get cards, with index suffixes 1
        // to 10.
        for (int index = 0; index < personList.size() && index < MAX_VIEW_NUM; index++) {
            Map map = (Map) personList.get(index);
            int suffix = index + 1;
            FlexPanelAp personFlexPanelAp = getPersonFlexPanelAp(suffix);
            LabelAp personNameLabelAp = getPersonNameLabelAp();
            ImageAp headSculptureImageAp = getHeadSculptureImageAp();
            // A font size of 0 is set on the avatar image.
            headSculptureImageAp.setFontSize(0);
            personNameLabelAp.setName(new LocaleString((String) map.getOrDefault("name", "")));
            String pic = (String) map.getOrDefault("headsculpture", "");
            if (HRStringUtils.isNotEmpty(pic)) {
                // The bundled default-person path is kept as it is, and any other picture path is
                // turned into a full image URL.
                pic = "/images/pc/emotion/default_person_82_82.png".equals(pic) ? pic : HRImageUrlUtil.getImageFullUrl(pic);
                headSculptureImageAp.setImageKey(pic);
            }
            // The avatar is added before the name, so it appears to the left of the name in the
            // row.
            personFlexPanelAp.getItems().add(headSculptureImageAp);
            personFlexPanelAp.getItems().add(personNameLabelAp);
            myFlexFlexPanelAp.getItems().add(personFlexPanelAp);
        }

        return myFlexFlexPanelAp;
    }

    /**
     * 创建领导flex容器控件
     *
     * @param index
     * @return 领导flex容器控件
     */
    private FlexPanelAp getMyFlexFlexPanelAp(int index) {
        FlexPanelAp ap = new FlexPanelAp();
        ap.setDirection("row");
        ap.setAlignContent(FLEX_START);
        ap.setAlignItems(FLEX_START);
        ap.setJustifyContent(FLEX_START);
        ap.setIndex(6);
        ap.setKey("myflex" + index);
        // Wrapping lets the person cards, each 110px wide, flow onto new lines within the row.
        ap.setWrap(true);
        ap.setGrow(0);
        return ap;
    }

    /**
     * 创建基本信息容器控件
     *
     * @return 基本信息容器控件
     */
    private FlexPanelAp getInfoFlexPanelAp() {
        FlexPanelAp ap = new FlexPanelAp();
        ap.setDirection("cloumn");
        ap.setAlignItems(FLEX_START);
        ap.setJustifyContent(FLEX_START);
        ap.setIndex(6);
        ap.setKey("infoflex");
        ap.setWrap(false);
        ap.setGrow(0);
        return ap;
    }

    /**
     * 创建标题容器控件
     *
     * @param index
     * @return 标题容器控件
     */
    private FlexPanelAp getTitleFlexPanelAp(int index) {
        FlexPanelAp ap = new FlexPanelAp();
        ap.setDirection("row");
        ap.setAlignItems(FLEX_START);
        ap.setJustifyContent(FLEX_START);
        ap.setIndex(6);
        ap.setKey("titleflex" + index);
        ap.setWrap(false);
        ap.setStyle(withMargin("0px", "0px", "10px", "0px"));
        ap.setGrow(0);
        return ap;
    }

    /**
     * 创建人容器控件
     *
     * @param index
     * @return 创建人容器控件
     */
    private FlexPanelAp getPersonFlexPanelAp(int index) {
        FlexPanelAp ap = new FlexPanelAp();
        // Every person card gets this same id and the key "personflex", and the avatar and label
        // controls name FLEX_ID as their parent.
        ap.setId(FLEX_ID);
        ap.setDirection("row");
        ap.setAlignItems(FLEX_START);
        ap.setJustifyContent(FLEX_START);
        ap.setIndex(index);
        ap.setName(new LocaleString(ResManager.loadKDString("Flex容器", "AttFileLeaderPlugin_0", "wtc-wtp-formplugin", new Object[0])));
        ap.setKey("personflex");
        ap.setParentId("kVcGY4BJCq");
        ap.setWrap(false);
        ap.setGrow(0);
        ap.setShrink(0);
        ap.setWidth(new LocaleString("110px"));
        ap.setStyle(withMargin("5px", "5px", "10px", "5px"));
        return ap;
    }

    /**
     * 创建头像图片控件
     *
     * @return 创建头像图片控件
     */
    private ImageAp getHeadSculptureImageAp() {
        ImageAp ap = new ImageAp();
        // A default head image is used unless the person entry supplies a headsculpture.
        ap.setImageKey("/icons/pc/other/default_head.png");
        ap.setId("micCxIk7ib");
        // A radius of half the 24px size draws the avatar as a circle.
        ap.setRadius("12px");
        ap.setKey("headsculpture");
        ap.setHeight(new LocaleString("24px"));
        ap.setParentId(FLEX_ID);
        ap.setWidth(new LocaleString("24px"));
        ap.setGrow(0);
        ap.setShrink(1);
        return ap;
    }

    /**
     * 创建姓名标签控件
     *
     * @return 姓名标签控件
     */
    private LabelAp getPersonNameLabelAp() {
        LabelAp ap = new LabelAp();
        ap.setLabelStyle("1");
        ap.setKey("personname");
        ap.setIndex(1);
        ap.setParentId(FLEX_ID);
        ap.setName(new LocaleString(ResManager.loadKDString("标签", "AttFileLeaderPlugin_1", "wtc-wtp-formplugin", new Object[0])));
        ap.setFontSize(14);
        ap.setStyle(withMargin("3px", "4px", "0px", "4px"));
        ap.setGrow(0);
        ap.setShrink(1);
        return ap;
    }


    /**
     * 创建头部层级标签控件
     *
     * @return 头部层级标签控件
     */
    private LabelAp getPersonTitleLabelAp(String tilte) {
        LabelAp ap = new LabelAp();
        ap.setLabelStyle("1");
        ap.setKey("titlename");
        ap.setIndex(1);
        ap.setParentId(FLEX_ID);
        // The title is shown with a trailing colon, e.g. "Sales" becomes "Sales:".
        ap.setName(new LocaleString(tilte + ":"));
        ap.setFontSize(12);
        ap.setStyle(withMargin("3px", "4px", "0px", "4px"));
        ap.setGrow(0);
        ap.setShrink(1);
        return ap;
    }

    /**
     * Arguments follow the CSS margin order: top, right, bottom, left.
     */
    private Style withMargin(String top, String right, String bottom, String left) {
        Style style = new Style();
        final Margin margin = new Margin();
        margin.setTop(top);
        margin.setRight(right);
        margin.setBottom(bottom);
        margin.setLeft(left);
        style.setMargin(margin);
        return style;
    }
}
