/*
 * Child form for one compensation mode, opened by OtCalculRuleAttItemFlexPlugin inside a panel
 * keyed by its page id. On binding, it copies the ChildInfo JSON from CHILD_PARAM into model
 * fields and item values. A title label shows the one-based position taken from the index field
 * and refreshes whenever the parent rewrites index. When the compensation mode lookup opens, it
 * reads the parent's cached ChildInfo list under the parent's lock and filters out modes chosen in
 * the sibling children.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.overtime.OtRuleCalculCacheService;
import kd.wtc.wtp.business.overtime.OverworkRuleUtil;
import kd.wtc.wtp.common.ot.ChildInfo;

/**
 * 调休加班单加班规则子页面插件
 */
public class OtCalculRuleAttItemPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    /**
     * Zero-based position of this child among its siblings; the title shows it plus one.
     */
    protected static final String KEY_INDEX = "index";
    protected static final String KEY_PAGEID = "pageid";
    private static final String KEY_LABEL_TITLE = "title";
    private static final String KEY_SUBENTRYID = "subentryid";

    /**
     * An empty CHILD_PARAM leaves the model at its defaults; otherwise the index, page id, org,
     * date and sub-entry id are stored before the item values are synced.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String otRuleAttItemParamJson = (String) this.getView().getFormShowParameter().getCustomParam("CHILD_PARAM");
        if (HRStringUtils.isNotEmpty(otRuleAttItemParamJson)) {
            //把第几个补偿方式显示出来
            ChildInfo param = (ChildInfo) WTCSerializationUtils.fromJsonString(otRuleAttItemParamJson, ChildInfo.class);
            this.getModel().setValue(KEY_INDEX, param.getIndex());
            this.getModel().setValue(KEY_PAGEID, param.getPageId());
            this.getModel().setValue("createorg", param.getCreateOrg());
            this.getModel().setValue("bsed", param.getBsed());
            this.getModel().setValue(KEY_SUBENTRYID, param.getSubEntryId());
            //子页面显示
            OverworkRuleUtil.synChildInfoToView(this.getModel(), param);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //显示title
        this.changeTitle();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        if (HRStringUtils.equals(name, KEY_INDEX)) {
            this.changeTitle();
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit fieldEdit = (BasedataEdit) this.getView().getControl("otcompenmode");
        fieldEdit.addBeforeF7SelectListener(this);
    }

    /**
     * The index field must hold a value, since it is unboxed to int. Index 0 yields the title
     * numbered 1, and index 1 the one numbered 2.
     */
    private void changeTitle() {
        int index = (Integer) this.getModel().getValue(KEY_INDEX);
        // + 1补偿方式二...
        Label titleLabel = (Label) this.getView().getControl(KEY_LABEL_TITLE);
        String title = ResManager.loadKDString("补偿方式{0}:",
                "OtCalculRuleAttItemPlugin_0", "wtc-wtp-formplugin", new Object[0]);
        title = MessageFormat.format(title, index + 1);
        titleLabel.setText(title);
    }

    /**
     * Builds the cache service on the parent view, because the ChildInfo list is kept with the
     * parent. When the lock is refused, a tip is shown and the lookup is restricted by a filter on
     * id = 0 instead of the exclusion filter.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 设置补偿方式不能重复
        OtRuleCalculCacheService cacheService = new OtRuleCalculCacheService(getView().getParentView());
        final boolean lock = cacheService.getLock();
        if(!lock){
            this.getView().showTipNotification(cacheService.getTip());
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "=",
                    0L));
            return;
        }
        try{
            List<ChildInfo> childInfos = cacheService.getChildInfoListWithLock();
            Set<String> pageIds = childInfos.stream().map(
                    ChildInfo::getPageId).collect(Collectors.toSet());
            Set<Long> compenSets = Sets.newHashSetWithExpectedSize(childInfos.size());
            // The current page is skipped so this child's own selection stays selectable when it
            // reopens the lookup.
            String currentView = this.getView().getPageId();

            for (String pageId: pageIds) {
                if (HRStringUtils.equals(pageId, currentView)) {
                    continue;
                }
                IFormView childView = this.getView().getView(pageId);
                DynamicObject comDy = (DynamicObject) childView.getModel().getValue("otcompenmode");
                if (comDy != null) {
                    compenSets.add(comDy.getLong("id"));
                }

            }

            // Excludes every compensation mode already chosen in another child; an empty set adds
            // a "not in" filter with no ids.
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "not in",
                    compenSets));
        } finally {
            cacheService.unLock();
        }

    }

}
