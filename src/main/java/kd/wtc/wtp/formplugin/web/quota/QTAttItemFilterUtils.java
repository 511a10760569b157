/*
 * Static helpers for quota configuration forms. One builds the query filter for attendance items
 * that can be chosen on a given date. The other checks that each chosen item already takes effect
 * by the form's effective date, using QTControlInfo to pair a field key with the name shown in the
 * message.
 */
package kd.wtc.wtp.formplugin.web.quota;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.web.attitem.AttItemFilterHelper;
import kd.wtc.wtbs.wtbd.common.attitem.AttItmeDataTypeEnum;

public final class QTAttItemFilterUtils {

    /**
     * Keeps items of the duration data type that are not original items, are saved, and have a
     * firstbsed on or before the given date.
     */
    public static QFilter getQTConfigItemFilter(Date date) {
        return AttItemFilterHelper.dataTypeFilter(Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal))
                .and("isorginattitem", "=", Boolean.FALSE)
                .and(new QFilter("issave", "=", Boolean.TRUE))
                .and("firstbsed", "<=", date);
    }

    /**
     * 页面控件信息,控件number，页面展示name
     */
    public static class QTControlInfo {
        /**
         * 控件number
         */
        private final String number;

        /**
         * 页面展示name
         */
        private final String name;

        public QTControlInfo(String number, String name) {
            this.number = number;
            this.name = name;
        }
    }

    /**
     * Returns null when every listed control passes, otherwise one localized message. Each control
     * must hold an item, since its object is dereferenced without a null check.
     */
    public static String checkFirstBSED(DynamicObject dataEntity, QTControlInfo[] arr) {
        Date startDate = dataEntity.getDate("bsed");
        List<String> errName = Arrays.stream(arr)
                .filter(ctrl -> dataEntity.getDynamicObject(ctrl.number)
                        .getDate("firstbsed").after(startDate))
                .map(ele -> "【" + ele.name + "】").collect(Collectors.toList());
        if (errName.isEmpty()) {
            return null;
        }
        String errNameMsg = String.join("，", errName);
        return ResManager.loadKDString("%s的最早生效时间需早于“生效时间”。", "QTAttItemFilterUtils_1",
                "wtc-wtp-formplugin", errNameMsg);
    }
}
