/*
 * Form plug-in for overtime rules set per attendance item that narrows the selection lists of six
 * fields and rejects an item field value that another field in the set already holds.
 * registerListener passes the shared key set to OverworkRuleUtil.listenF7 with this plug-in as
 * listener, so beforeF7Select is called for those fields. beforeF7Select adds filters by field
 * key. After one of the four item fields changes, propertyChanged hands its value to
 * checkPrjRepest, which compares it with the other keys.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbd.common.enums.ot.OtCompentEnum;
import kd.wtc.wtbs.business.web.attitem.AttItemFilterHelper;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;
import kd.wtc.wtbs.wtbd.common.attitem.AttItmeDataTypeEnum;
import kd.wtc.wtp.business.overtime.OverworkRuleUtil;

/**
 * @Description 加班规则按考勤项目设置
 */
public class OtCalculRuleAttItemF7Plugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    /**
     * Static and filled once in the initializer, so every instance shares the same six keys; the
     * set drives both listener registration and the duplicate check.
     */
    private static Set<String> propertySet = new HashSet<>(16);

    static {
        propertySet.add("originalprj");
        propertySet.add("originalcalprj");
        propertySet.add("subprj");
        propertySet.add("resultprj");
        propertySet.add("otcompenmode");
        propertySet.add("overtimesub");

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        OverworkRuleUtil.listenF7(propertySet, this.getView(), this);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = ((Control) beforeF7SelectEvent.getSource()).getKey();
        // The three source fields accept duration items that are either saved detail or detail-sum
        // items, or not saved at all.
        if (StringUtils.equalsAny(key, "originalprj", "originalcalprj", "subprj")) {
            OverworkRuleUtil.setFilter(propertySet, this.getView(), beforeF7SelectEvent);
            //类型为时长
            QFilter qFilter = AttItemFilterHelper.dataTypeFilter(Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal));
            //已保存的明细类项目，或不保存的项目
            qFilter = qFilter.and(AttItemFilterHelper.issaveQFilter(true).and(AttItemFilterHelper.itemtypeQFilter(AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type)).or(AttItemFilterHelper.issaveQFilter(false)));
            beforeF7SelectEvent.addCustomQFilter(qFilter);
            return;
        }
        // The result field is stricter: the unsaved branch is dropped, so only saved detail or
        // detail-sum duration items remain.
        if (StringUtils.equals(key, "resultprj")) {
            OverworkRuleUtil.setFilter(propertySet, this.getView(), beforeF7SelectEvent);
            //结果项目类型为时长
            QFilter qFilter = AttItemFilterHelper.dataTypeFilter(Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal));
            //排除只算不存的明细类项目
            qFilter = qFilter.and(AttItemFilterHelper.issaveQFilter(true).and(AttItemFilterHelper.itemtypeQFilter(AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type)));
            beforeF7SelectEvent.addCustomQFilter(qFilter);
            return;
        }


        if (StringUtils.equals(key, "otcompenmode")) {
            // Excludes the single row whose id is the primary key of OtCompentEnum.EMPTY.
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "!=", OtCompentEnum.EMPTY.getPkId()));
            return;
        }

        if (HRStringUtils.equals(key, "overtimesub")) {
            // Passes a set holding only this key rather than propertySet.
            OverworkRuleUtil.setFilter(Sets.newHashSet("overtimesub"), this.getView(), beforeF7SelectEvent);
            return;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();

        switch (name) {
            case "originalprj":
            case "originalcalprj":
            case "subprj":
            case "resultprj":
                // Only these four keys run the check; a change to otcompenmode or overtimesub does
                // not, though those two keys are still compared against.
                checkPrjRepest(name, (DynamicObject) this.getModel().getValue(name));
                break;
            default:
                break;
        }
    }

    private void checkPrjRepest(String key, DynamicObject dynamicObject) {
        // Clearing a field yields null and ends the check here.
        if (dynamicObject == null) {
            return;
        }

        for (String property : propertySet) {
            if (HRStringUtils.equals(property, key)) {
                continue;
            }
            DynamicObject propertyValue = (DynamicObject) this.getModel().getValue(property);
            // Equal ids mean the same item. For example, setting resultprj to the item already in
            // subprj shows the error naming both fields and clears resultprj. The loop keeps
            // going, so each further match adds its own notification.
            if (propertyValue != null && propertyValue.getLong("id") == dynamicObject.getLong("id")) {
                String name1 = OverworkRuleUtil.getMutiLangInfo(key);
                String name2 = OverworkRuleUtil.getMutiLangInfo(property);
                // String.format with no arguments leaves the text unchanged; MessageFormat then
                // fills {0} with the changed field's name and {1} with the clashing field's name.
                String mul = String.format(ResManager.loadKDString("{0}、{1}两者不能为同一个考勤项目。", "OtCalculRuleAttItemF7Plugin_0", "wtc-wtp-formplugin"));
                this.getView().showErrorNotification(MessageFormat.format(mul, name1, name2));
                this.getModel().setValue(key, null);
            }
        }


    }


}
