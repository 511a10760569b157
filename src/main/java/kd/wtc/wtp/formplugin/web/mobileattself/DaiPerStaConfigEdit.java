/*
 * Configures statistic sources for three entry grids: a plain one, a "rank" one and a "chart" one.
 * Each grid is selected by a name prefix that the helper methods map to an entry entity, a source
 * field and an applylayout value of 1, 2 or 3. Clicking a newentry label stores the label key in
 * the page cache and clicks a hidden source field. That field's F7 list shows only enabled, status
 * C sources of the matching layout that the grid does not already hold. The close callback appends
 * the picked rows and sets adjustment to 1 on each. Display and terminal edits are checked through
 * TeamHomeHelper.checkDisplay and page cache flags.
 */
package kd.wtc.wtp.formplugin.web.mobileattself;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.mobile.TeamHomeHelper;
import kd.wtc.wtp.utils.PerSumCommUtils;

public class DaiPerStaConfigEdit extends HRDataBaseEdit implements BeforeF7SelectListener, AfterF7SelectListener {

    /**
     * Every grid gets the same wiring: its label opens the shared picker, and its own source field
     * is filtered and post-processed by this plugin.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Label newentry = (Label) this.getView().getControl("newentry");
        newentry.addClickListener(this);

        BasedataEdit stasource = this.getView().getControl("stasource");
        stasource.addBeforeF7SelectListener(this);
        stasource.addAfterF7SelectListener(this);

        Label ranknewentry = (Label) this.getView().getControl("ranknewentry");
        ranknewentry.addClickListener(this);

        BasedataEdit rankstasource = this.getView().getControl("rankstasource");
        rankstasource.addBeforeF7SelectListener(this);
        rankstasource.addAfterF7SelectListener(this);

        Label chartnewentry = (Label) this.getView().getControl("chartnewentry");
        chartnewentry.addClickListener(this);

        BasedataEdit chartstasource = this.getView().getControl("chartstasource");
        chartstasource.addBeforeF7SelectListener(this);
        chartstasource.addAfterF7SelectListener(this);

        // Only one hidden picker field is hooked, chosen by form entity. click() picks the field
        // with the same test, so the two must stay in step.
        if("wtp_perstaconfig".equals(this.getView().getEntityId())){
            BasedataEdit perstasource = this.getView().getControl("perstasource");
            perstasource.addBeforeF7SelectListener(this);
        }else{
            BasedataEdit dailystasource = this.getView().getControl("dailystasource");
            dailystasource.addBeforeF7SelectListener(this);
        }
    }


    /**
     * Resets the cache on each bind: grid flags become "false" and row markers become "-1".
     * propertyChanged treats "-1" as "no row to reset".
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        this.getView().getPageCache().put("entryentity", "false");
        this.getView().getPageCache().put("rankentryentity", "false");
        this.getView().getPageCache().put("chartentryentity", "false");
        this.getView().getPageCache().put("display", "-1");
        this.getView().getPageCache().put("rankdisplay", "-1");
        this.getView().getPageCache().put("chartdisplay", "-1");
        this.getView().getPageCache().put("terminal", "-1");
        this.getView().getPageCache().put("rankterminal", "-1");
        this.getView().getPageCache().put("chartterminal", "-1");
    }

    /**
     * Handles two kinds of lookup: the hidden picker opened from a label, and direct lookups on a
     * grid's own source field.
     */
    public void beforeF7Select(BeforeF7SelectEvent args) {

        String name = args.getProperty().getName();
        if("dailystasource".equals(name) || "perstasource".equals(name)){
            ListShowParameter listFilterParameter = (ListShowParameter)args.getFormShowParameter();
            // clickKey was stored by click() just before the programmatic click, so it names the
            // grid whose label was pressed, e.g. "ranknewentry".
            String key = this.getPageCache().get("clickKey");
            QFilter qfilter = getStaSourceFilter(key);
            if(qfilter!=null){
                listFilterParameter.getListFilterParameter().getQFilters().add(qfilter);
            }
            // The key becomes the callback action id, which is how closedCallBack knows which grid
            // to fill.
            listFilterParameter.setCloseCallBack(new CloseCallBack(this,key));
        } else {
            // Strips "stasource" to find the grid. For example, "chartstasource" gives "chart" and
            // then "chartentryentity". An unrecognised prefix yields "" and the lookup opens
            // unfiltered.
            String fieldKervalue = getEntityName(name, "stasource");
            if (fieldKervalue.equals("")) {
                return;
            }
            DynamicObjectCollection staDynamicCollection = this.getModel().getEntryEntity(fieldKervalue);
            ListShowParameter listFilterParameter = (ListShowParameter) args.getFormShowParameter();
            String fieldName = args.getProperty().getName();
            // Collects ids already chosen in this grid's source column, so the "not in" filter
            // hides them.
            List<Long> FilterIds = PerSumCommUtils.filterParamToList(staDynamicCollection, fieldName);
            QFilter f = new QFilter("id", "not in", FilterIds);
            f.and(new QFilter("enable", QFilter.equals, "1"));
            f.and(new QFilter("status", QFilter.equals, "C"));
            // Restricts the list to sources of this grid's layout. For example, "rankstasource"
            // maps to applylayout "2".
            f.and(new QFilter("applylayout", QFilter.equals, getIndex(fieldName, "stasource")));
            listFilterParameter.getListFilterParameter().setFilter(f);
        }
    }

    /**
     * After a direct pick, the selected rows fill the grid from the current row downward. Each of
     * those rows has its prefix's adjustment field set to 1.
     */
    @Override
    public void afterF7Select(AfterF7SelectEvent args){
        BasedataEdit source=(BasedataEdit)args.getSource();
        String fieldKeyName = source.getFieldKey();
        if(fieldKeyName.contains("stasource")) {
            int size = args.getListSelectedRowCollection().size();
            int changeRowIndex=args.getCurrentRowIndex();
            for(int i=0;i<size;i++){
                // For example, "rankstasource" becomes "rankadjustment". With three rows picked at
                // row 4, rows 4, 5 and 6 are set.
                this.getModel().setValue(fieldKeyName.replace("stasource","")+"adjustment", 1, changeRowIndex);
                changeRowIndex++;
            }
        }
    }

    /**
     * Any control key containing "newentry" counts, so all three labels share this path.
     */
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if (key.contains("newentry")) {
            this.getPageCache().put("clickKey", key);
            // The hidden field is clicked in place of the label, so its beforeF7Select builds the
            // filter for the grid named by clickKey.
            String F7PageFieldEdit = "wtp_perstaconfig".equals(this.getView().getEntityId())?"perstasource":"dailystasource";
            BasedataEdit editPage = this.getControl(F7PageFieldEdit);
            editPage.click();
        }
    }

    /**
     * Runs when the picker closes. It only acts on action ids from the newentry labels set in
     * beforeF7Select.
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        if (closedCallBackEvent.getActionId().contains("newentry")) {
            // A closed picker with no choice returns null or an empty collection, and nothing is
            // added either way.
            if (null == closedCallBackEvent.getReturnData()) {
                return;
            }
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (returnData == null || returnData.isEmpty()) {
                return;
            }
            String fieldFilterName = getFieldName(closedCallBackEvent.getActionId(), "newentry");
            String fieldKervalue = getEntityName(closedCallBackEvent.getActionId(), "newentry");
            // The row count before appending is captured so the loop below marks only the newly
            // added rows.
            int ectityAfterIndex = model.getEntityEntity(fieldKervalue).size();
            // PerSumCommUtils.duplicateParamToList adds the picked sources to the grid and returns
            // how many rows to mark, counted from the old end of the grid.
            int size = PerSumCommUtils.duplicateParamToList(returnData, model, fieldFilterName,fieldKervalue);
            int changeRowIndex = ectityAfterIndex;
            for(int i=0;i<size;i++){
                // For example, "chartnewentry" becomes "chartadjustment". With 2 rows before and 3
                // added, rows 2, 3 and 4 get 1.
                this.getModel().setValue(closedCallBackEvent.getActionId().replace("newentry","")+"adjustment", 1, changeRowIndex);
                changeRowIndex++;
            }
            //动态实体的存在空行
            DynamicObjectCollection dynObjColl = this.getModel().getDataEntity().getDynamicObjectCollection(fieldKervalue);
            // A blank first row (no source set) is removed, so the grid does not keep a
            // placeholder line above the added rows.
            if (dynObjColl.size() > 0) {
                DynamicObject firstEntity = dynObjColl.get(0);
                if(firstEntity.getDynamicObject(fieldFilterName)==null){
                    this.getModel().deleteEntryRow(fieldKervalue, 0);
                }
            }
            // Refreshes only the affected grid so the new rows and the deleted placeholder show.
            this.getView().updateView(fieldKervalue);
        }
    }

    /**
     * Maps a changed display or terminal field to its grid by prefix. For example, "rankterminal"
     * maps to "rankentryentity". Other properties leave entityName null and skip the check.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        String entityName = null;
        String entityNamePix = null;
        if(propName.contains("display")){
            entityName = getEntityName(propName, "display");
            entityNamePix = getFieldNamePix(propName, "display");
        }else if(propName.contains("terminal")){
            entityName = getEntityName(propName, "terminal");
            entityNamePix = getFieldNamePix(propName, "terminal");
        }
        if(WTCStringUtils.isNotEmpty(entityName)) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entityName);
            ChangeData[] changeSet = e.getChangeSet();
            // Only the first changed row is checked, so the changeRowIndex passed to check comes
            // from changeSet[0].
            if (null != changeSet && changeSet.length != 0) {
                int changeRowIndex = changeSet[0].getRowIndex();
                check(entryEntity, entityName, entityNamePix, changeRowIndex);
            }
        }
        // 缓存标识为true时，将缓存行的显示值重置为0并清除标识
        if (this.getView().getPageCache().get(entityName) != null
                && this.getView().getPageCache().get(entityName).equals("true")) {
            // The cache entry under the property name holds a row index as text. "-1" means no
            // row, so it is only parsed when it differs.
            if (propName.contains("display")
                    && !"-1".equals(this.getView().getPageCache().get(propName))) {
                this.getModel().setValue(propName, 0,
                        Integer.parseInt(this.getView().getPageCache().get(propName)));
                this.getView().getPageCache().put(entityName, "false");
                this.getView().getPageCache().put(propName, "-1");
            }
        }
        // 缓存标识为true且终端原值为0时，还原为原本的值
        if (this.getView().getPageCache().get(entityName) != null) {
            // The previous value is read safely through getEleFromArr, and an empty change set
            // gives "" rather than an exception.
            if (propName.contains("terminal")
                    && "0".equals(WTCCollectionIndexUtil.getEleFromArr(e.getChangeSet(), 0).map(ChangeData::getOldValue).orElse(""))) {
                if (this.getView().getPageCache().get(entityName).equals("true")) {
                    this.getModel().setValue(propName, e.getChangeSet()[0].getOldValue(),
                            Integer.parseInt(this.getView().getPageCache().get(propName)));
                }
            }
        }
    }

    /**
     * 多看板、必显看板勾选判断
     */
    private void check(DynamicObjectCollection entryEntity, String type, String entityNamePix, int changeRowIndex) {
        // A non-empty message from checkDisplay means the grid breaks a display rule. The user is
        // told, and display on the edited row is switched back to false.
        String resultMsg = TeamHomeHelper.checkDisplay(entryEntity,type);
        if (WTCStringUtils.isNotEmpty(resultMsg)){
            this.getView().showErrorNotification(resultMsg);
            this.getModel().setValue(entityNamePix + "display", Boolean.FALSE, changeRowIndex);
        }
    }

    /**
     * Builds the same filter as the direct-lookup branch, but for the grid named by the clicked
     * label key. An unknown key returns null, so no filter is added.
     */
    private QFilter getStaSourceFilter(String key) {
        String fieldKervalue = getEntityName(key, "newentry");
        if (fieldKervalue.equals("")) {
            return null;
        }
        DynamicObjectCollection staDynamicCollection = this.getModel()
                .getEntryEntity(fieldKervalue);
        String fieldFilterName = getFieldName(key, "newentry");
        List<Long> staSourceParam = PerSumCommUtils.filterParamToList(staDynamicCollection, fieldFilterName);
        QFilter f = new QFilter("id", "not in", staSourceParam);
        f.and(new QFilter("enable", QFilter.equals, "1"));
        f.and(new QFilter("status", QFilter.equals, "C"));
        f.and(new QFilter("applylayout", QFilter.equals, getIndex(key, "newentry")));
        return f;
    }

    /**
     * Returns the grid prefix, for example "rankdisplay" gives "rank". Empty means the plain grid.
     */
    private String getFieldNamePix(String propName, String stext) {
        return propName.replace(stext, "");
    }

    /**
     * Maps a prefix to its source field. An unknown prefix returns "".
     */
    private String getFieldName(String propName, String stext) {
        String ext = propName.replace(stext, "");
        String fieldFilterName = "";
        switch (ext) {
            case "":
                fieldFilterName = "stasource";
                break;
            case "rank":
                fieldFilterName = "rankstasource";
                break;
            case "chart":
                fieldFilterName = "chartstasource";
                break;
        }
        return fieldFilterName;
    }

    /**
     * 根据数据标识获取分录实体
     */
    private String getEntityName(String propName, String stext) {
        // Maps a prefix to its entry entity: "" to "entryentity", "rank" to "rankentryentity" and
        // "chart" to "chartentryentity". Other values give "", which callers treat as no grid.
        String ext = propName.replace(stext, "");
        String fieldKervalue = "";
        switch (ext) {
            case "":
                fieldKervalue = "entryentity";
                break;
            case "rank":
                fieldKervalue = "rankentryentity";
                break;
            case "chart":
                fieldKervalue = "chartentryentity";
                break;
        }
        return fieldKervalue;
    }

    /**
     * Maps a prefix to the applylayout code matched in the filters, "1" to "3". A null field or an
     * unknown prefix gives "".
     */
    private String getIndex(String field, String stext) {
        if (null == field) {
            return "";
        }
        String ext = field.replace(stext, "");
        String applylayout = "";
        switch (ext) {
            case "":
                applylayout = "1";
                break;
            case "rank":
                applylayout = "2";
                break;
            case "chart":
                applylayout = "3";
                break;
        }
        return applylayout;
    }

}
