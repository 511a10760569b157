/*
 * Extends the shared formula setting editor so that the result item always follows the chosen
 * attendance item "attitem". The property change handler, the F7 close callback and
 * beforeDoOperation each copy the attendance item's id into "resultitem". The attendance item F7
 * needs an effective date, and it lists only items that cover the record's date range, belong to
 * the create organisation's base data and were created earlier than this record. When the dates
 * change, an item that no longer covers the range is cleared along with the result item. The item
 * and function trees are fed from FormulaSetService with scene "1". The page cache keeps the
 * create organisation across new-data events.
 */
package kd.wtc.wtp.formplugin.web.formula;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.service.formula.entity.item.ResultItem;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.formplugin.web.formula.FormulaSettingEdit;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.formula.FormulaSetService;
import kd.wtc.wtp.constants.formula.FormulaConstants;

/**
 * @desc: WTC化计算组设置插件
 */
public class WtcFormulaSettingEdit extends FormulaSettingEdit implements BeforeF7SelectListener, FormulaConstants {

    private final static Log LOGGER = LogFactory.getLog(WtcFormulaSettingEdit.class);

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // This runs after super.afterBindData, so these settings override what the base editor
        // sets for the attendance item field and "opermorepanel".
        this.getView().setVisible(Boolean.TRUE, "attitem");
        BasedataEdit edit = this.getView().getControl("attitem");
        edit.setMustInput(true);
        this.getView().setVisible(Boolean.TRUE, "opermorepanel");

    }

    /**
     * 获取树节点列表
     *
     * @return Optional optional
     */
    protected Optional<List<TreeNodeItem>> getTreeNodeItemList() {
        // The calculation item tree is built from scene "1" and the current data entity.
        return FormulaSetService.getInstance().getCalItemList("1", this.getModel().getDataEntity());
    }

    /**
     * 新建时，因为结果项目与创建组织有关，创建组织变化后需要重新初始化项目树
     *
     * @param arg 参数
     */
    @Override
    public void afterCreateNewData(EventObject arg) {
        BillModel model = (BillModel) arg.getSource();
        long createOrgId = model.getDataEntity().getLong("createorg.id");
        // The previous organisation is read before being overwritten. On the first call nothing is
        // cached, so the value is only stored and the tree is not rebuilt here.
        final String createOrg = this.getView().getPageCache().get("createorg.id");
        this.getView().getPageCache().put("createorg.id", String.valueOf(createOrgId));
        //如果组织发生改变才重新初始化项目树
        if (WTCStringUtils.isNotEmpty(createOrg) && Long.parseLong(createOrg) != createOrgId) {
            List<TreeNodeItem> treeNodeCacheList = FormulaSetService.getInstance().initItemTree("1", this.getModel().getDataEntity());
            // Passing true stores the rebuilt tree in the cache.
            this.initItemTree(treeNodeCacheList, true);
        }

    }

    /**
     * 获取结果项目树的集合对象
     *
     * @return Optional optional
     */
    protected Optional<List<ResultItem>> getResultItemList() {
        // 取结果项目集合
        Optional<List<ResultItem>> optional = FormulaSetService.getInstance().getSlResultItemList("1");
        // The result item list comes from the service for scene "1".
        return optional;
    }

    @Override
    protected void initFuncTree(List<TreeNodeItem> treeNodeCacheList, boolean isUpdateCache) {
        // When the grayscale switch is off, tree nodes whose ids are in this list are removed
        // before the base class renders the tree.
        if(!WTCGrayscaleUtils.isElastictityOpen()){//弹性灰度未启用
            //弹性新增函数不渲染
            final List<String> flxFuncId = Arrays.asList("2017457748437916672",
                    "2007335953059927040",
                    "2015187653263118336",
                    "2015466718847161344",
                    "2015293966748060672",
                    "2015471462789508096",
                    "2010276307903982592",
                    "2005260282296797184",
                    "2060910634119220224",
                    "2060942207111913472");
            // Node ids are matched as strings against the listed ids.
            treeNodeCacheList = treeNodeCacheList.stream().filter(node -> !flxFuncId.contains(node.getId())).collect(Collectors.toList());
            // The cache update is forced so the stored tree matches the filtered list.
            isUpdateCache = true;
        }
        super.initFuncTree(treeNodeCacheList,isUpdateCache);
    }

    protected Set<String> getExtFuncTypeNumbers(){
        // The set returned holds the single entry "1100_S".
        Set<String> excludeFuncTypeNumbers = new HashSet<>();
        excludeFuncTypeNumbers.add("1100_S");
        return excludeFuncTypeNumbers;
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The F7 listener is registered for the attendance item field only.
        BasedataEdit attItem = getControl("attitem");
        attItem.addBeforeF7SelectListener(this);
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String key = operate.getOperateKey();
        // The attendance item is read once and used both for the grammar-check guard and for the
        // result item copy.
        DynamicObject dy = this.getModel().getDataEntity().getDynamicObject("attitem");

        // Only "grammarcheck" is blocked when no attendance item is chosen. Other operations go
        // on, and the result item is left as it is.
        if ("grammarcheck".equals(key) && dy == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("考勤项目为空。", "WtcFormulaSettingEdit_01", "wtc-wtp-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }

        //结果项目取所选考勤项目
        if (dy != null) {
            // The result item is set before super.beforeDoOperation runs, so the base operation
            // sees it.
            this.getModel().setValue("resultitem", dy.getLong("id"));
        }
        //当前触发保存的场景
        operate.getOption().setVariableValue("scene", "1");

        // The base handler runs last, after the guard, the result item copy and the scene option
        // are in place.
        super.beforeDoOperation(args);
    }

    //日期或考勤项目有变化，要重新处理结果项目的值
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        //更换生效日期，考勤项目不在有效期内时需清空结果项目
        if (StringUtils.equalsAny(name, "bsed", "bsled")) {
            DynamicObject dy = this.getModel().getDataEntity();
            Date bsed = dy.getDate("bsed");
            // Without an effective date the attendance item F7 cannot open, so both linked items
            // are cleared.
            if (bsed == null) {
                dy.set("resultitem", null);
                dy.set("attitem", null);
                this.getView().updateView("attitem");
                return;
            }
            // An empty end date is treated as the maximum end date, so an open-ended record needs
            // an open-ended item.
            Date bsled = dy.getDate("bsled") == null ? WTCDateUtils.getMaxEndDate() : dy.getDate("bsled");
            // An id of 0 means no attendance item is chosen, so there is nothing to check.
            long baseDataId = WTCDynamicObjectUtils.getBaseDataId(dy, "attitem");
            if (baseDataId != 0L) {
                // The item is reloaded by id and only if enabled. If no row comes back, nothing is
                // cleared.
                QFilter filter = new QFilter("id", "=", baseDataId).and(new QFilter("enable", "=", "1"));
                DynamicObjectCollection attItemDyList = FormulaSetService.getInstance().getAttItemDyList(null, new QFilter[]{filter});
                if (CollectionUtils.isNotEmpty(attItemDyList)) {
                    DynamicObject attItemDy = attItemDyList.get(0);
                    Date startDate = attItemDy.getDate("firstbsed");
                    Date endDate = attItemDy.getDate("bsled");
                    //如果考勤项目的生效日期在生效日期之后,或者失效日期在失效日期之前,需要清空结果项目
                    if (startDate.compareTo(bsed) > 0 || endDate.compareTo(bsled) < 0) {
                        dy.set("resultitem", null);
                        dy.set("attitem", null);
                        this.getView().updateView("attitem");
                    }
                }
            }
        } else if ("attitem".equals(name)) {
            // Picking an attendance item copies its id into the result item. Clearing it leaves
            // the result item unchanged.
            DynamicObject dy = this.getModel().getDataEntity().getDynamicObject("attitem");
            if (dy != null) {
                this.getModel().setValue("resultitem", dy.getLong("id"));
            }
        }
    }

    /*
     *生效日期为空,不让选择考勤项目
     **/
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The handler acts only for the attendance item property.
        String name = beforeF7SelectEvent.getProperty().getName();
        if ("attitem".equals(name)) {
            Date date = this.getModel().getDataEntity().getDate("bsed");
            // Cancelling stops the F7 until the effective date is filled, which keeps the date
            // filter below well defined.
            if (date == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“生效日期”。", "WtcFormulaSettingEdit_0", "wtc-wtp-formplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            DynamicObject dy = this.getModel().getDataEntity();
            Date endDate = dy.getDate("bsled") == null ? WTCDateUtils.getMaxEndDate() : dy.getDate("bsled");
            //考勤项目须覆盖当前生效区间,且创建时间早于当前记录的创建时间
            QFilter createTimeQFilter = new QFilter("createtime", "<", this.getModel().getDataEntity().get("createtime"));
            // The item must start on or before the record's effective date and end on or after its
            // end date. An empty record end date becomes the maximum end date.
            QFilter dateFilter = new QFilter("firstbsed", "<=", dy.getDate("bsed")).and("bsled", ">=", endDate);
            // The base data filter follows the create organisation's access to the attendance item
            // base data.
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtbd_attitem", WTCDynamicObjectUtils.getBaseDataId(dy, "createorg"));
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            ListFilterParameter listFilterParameter = listShowParameter.getListFilterParameter();
            // The conditions are appended to the list's existing filters rather than replacing
            // them.
            List<QFilter> qFilters = listFilterParameter.getQFilters();
            qFilters.add(dateFilter);
            qFilters.add(baseDataFilter);
            qFilters.add(createTimeQFilter);
            listShowParameter.setMustInput(true);
            // The action id "attitem" sends the F7's selection to closedCallBack.
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "attitem"));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("attitem".equals(actionId)) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            // A cancelled or empty selection leaves both fields unchanged.
            if (CollectionUtils.isEmpty(returnData)) {
                return;
            }
            // Only the first selected row is used.
            ListSelectedRow selectedRow = returnData.get(0);
            // The result item is set first. Setting the attendance item then raises
            // propertyChanged, which writes the same id into the result item again.
            this.getModel().setValue("resultitem", selectedRow.getPrimaryKeyValue());
            this.getModel().setValue("attitem", selectedRow.getPrimaryKeyValue());
        }
    }
}
