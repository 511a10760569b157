/*
 * Drives an absence-configuration sub-form opened inside a parent view: before binding, it locks
 * or unlocks its controls from the parent's lock state, then fills the model from the first custom
 * parameter present ("absnextsheet" JSON, then "absexentryentitydata" map, then "absnextsheetview"
 * map, then a numeric "exAttributeId"). It then copies createorg from the parent and sets field
 * tips. It registers itself as the F7 listener of three basedata fields. When a picker opens, it
 * either hides punch cards already chosen on sibling sub-pages, or limits item pickers to saved
 * duration items of detail or detail-sum type.
 */
package kd.wtc.wtp.formplugin.web.ex;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.web.attitem.AttItemFilterHelper;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;
import kd.wtc.wtbs.wtbd.common.attitem.AttItmeDataTypeEnum;
import kd.wtc.wtp.formplugin.web.ex.common.ExCommonViewService;
import kd.wtc.wtp.formplugin.web.ex.common.ExConfigViewService;

public class ExAbsPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    private static final String BUTTON_DELETE = "deletebtn";

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Defaults to unlocked, so without a parent view every control stays visible and editable.
        boolean lock = false;
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            lock = WTCHisService.isLock(parentView);
        }
        this.getView().setVisible(!lock,BUTTON_DELETE);
        this.getView().setEnable(!lock,"punchcardshow","originalitem","attitems");
        // Only the presence of "new" matters; its value is never read. A new sheet hides delete
        // even when unlocked and gets the default card.
        String newJson = (String) getView().getFormShowParameter().getCustomParam("new");
        if (newJson != null) {
            getView().setVisible(Boolean.FALSE,BUTTON_DELETE);
            ExConfigViewService.setDefaultCard(getModel());
        }
        JSONObject customObject = (JSONObject) this.getView().getFormShowParameter().getCustomParam("absnextsheet");
        Map<String,Object> customObjectView = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("absnextsheetview");
        Map<String,Object> map = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("absexentryentitydata");
        // The branch order sets precedence: if several parameters are passed, "absnextsheet" wins,
        // then the entry map, then the view map, then the attribute id.
        if(customObject != null){
            customObject(customObject);
        }else if(map != null){
            ExConfigViewService.setAbsValue(map,getModel());
        }else if(customObjectView != null){
            ExConfigViewService.setAbsValueOfView(customObjectView,getModel());
        }else {
            Object obj = this.getView().getFormShowParameter().getCustomParam("exAttributeId");
            // Integer and Long are both accepted; any other type, or no parameter, leaves 0, which
            // skips the defaults below. For example, Integer 12 becomes 12L and both item displays
            // are filled for attribute 12.
            long exAttributeId = 0;
            if(obj instanceof Integer){
               exAttributeId = ((Integer)obj).longValue();
            }else if ( obj instanceof Long){
               exAttributeId = (Long) obj;
            }
            if(exAttributeId != 0L){
                ExConfigViewService.setOrgItemShow(exAttributeId,getModel());
                ExConfigViewService.setResultItemShow(exAttributeId,getModel());
            }

        }
        // Runs after whichever branch ran, so the org always comes from the parent when there is
        // one.
        if(parentView != null){
            this.getModel().setValue("createorg",parentView.getModel().getValue("createorg"));
        }
        setTips();
    }


    private void setTips(){
        // Keys are label control keys and values are the field keys whose tips they show.
        Map<String,String> map = Maps.newHashMapWithExpectedSize(3);
        map.put("punchcardshowlabelap","punchcardshow");
        map.put("originalitemshowlabelap","originalitemshow");
        map.put("attitemsshowlabelap","attitems");
        ExConfigViewService.setTips(map,this.getView());
    }

    /**
     * Reference fields arrive as JSON objects, and only their "id" is written to the model. A
     * missing key leaves that field as it was.
     */
    private void customObject(JSONObject customObject) {
        Object orgItemShow = customObject.get("originalitem");
        if(orgItemShow != null){
            this.getModel().setValue("originalitem",((JSONObject)orgItemShow).get("id"));
        }
        Object punchCardShow = customObject.get("punchcardshow");
        if(punchCardShow != null){
            this.getModel().setValue("punchcardshow",((JSONObject)punchCardShow).get("id"));
        }

        // 设置fbasedataid
        JSONArray attItems = customObject.getJSONArray("attitems");
        ExConfigViewService.setResultItem(attItems,getModel());

    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Each control is null-checked because the form layout may not contain it.
        BasedataEdit showCard = (BasedataEdit)this.getView().getControl("punchcardshow");
        if(showCard != null){
            showCard.addBeforeF7SelectListener(this);
        }
        MulBasedataEdit mulBasedataEdit = (MulBasedataEdit) this.getView().getControl("attitems");
        if(mulBasedataEdit != null){
            mulBasedataEdit.addBeforeF7SelectListener(this);
        }

        BasedataEdit originalItemFilter = (BasedataEdit) this.getView().getControl("originalitem");
        if(originalItemFilter != null){
            originalItemFilter.addBeforeF7SelectListener(this);
        }

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        super.beforeBindData(beforeF7SelectEvent);
        String key = ((BasedataEdit)beforeF7SelectEvent.getSource()).getKey();
        if(HRStringUtils.equals("punchcardshow",key)){
            IFormView parentView = this.getView().getParentView();
            WTCPageCache pageCache = new WTCPageCache(parentView);
            // The parent's page cache holds the page ids of every sibling sub-page under
            // "wtp_exabs".
            List<String> pageIds = (List<String>)pageCache.get("wtp_exabs",List.class);
            List<Long> list = Lists.newArrayListWithExpectedSize(pageIds.size());
            for(int index = 0;index < pageIds.size(); index ++){
                String pageId = pageIds.get(index);
                IFormView subView = this.getView().getView(pageId);
                // Skips pages that are closed or have no model, so only live sibling pages add
                // card ids.
                if(subView == null || subView.getModel() == null){
                    continue;
                }
                DynamicObject subDy = subView.getModel().getDataEntity();
                Long cardId = HistoryEntityUtils.getDynamicObjectFieldId(subDy,"punchcardshow");
                list.add(cardId);
            }
            List<QFilter> appFileQFilter = Lists.newArrayListWithExpectedSize(1);
            // Excludes every collected card id. For example, if two siblings hold cards 101 and
            // 205, the picker lists neither.
            QFilter idQFilter = new QFilter("id","not in",list);
            appFileQFilter.add(idQFilter);
            beforeF7SelectEvent.setCustomQFilters(appFileQFilter);
            ((ListShowParameter)beforeF7SelectEvent.getFormShowParameter()).getListFilterParameter().setOrderBy("index asc");
        }else if(StringUtils.equalsAny(key,"attitems","originalitem")){
            // If this check returns false, the method returns before any item filter is added.
            boolean check = ExCommonViewService.checkBeSdBeforeF7SelectWithSubPage(this.getView(), beforeF7SelectEvent);
            if(!check){
                return;
            }
            // 数据类型维度过滤，只能时长
            QFilter qFilter = AttItemFilterHelper.dataTypeFilter(Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal))
                    // 数据属性维度过滤，必须是保存的
                    .and(AttItemFilterHelper.issaveQFilter(true))
                    // 过滤项目类型：明细项目、明细合计项目
                    .and(AttItemFilterHelper.itemtypeQFilter(new String[]{AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type}));
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        }
    }

}
