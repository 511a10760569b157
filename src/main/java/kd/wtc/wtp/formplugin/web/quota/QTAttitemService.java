/*
 * Two static validators for quota forms. Each takes a list of property keys naming attendance-item
 * fields and reads each field's id through key + ".id". Each problem found produces an error
 * notification on the view. The method returns true if any problem was found and false otherwise,
 * with labels taken from QTAttItemDescEnum.
 */
package kd.wtc.wtp.formplugin.web.quota;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.enums.quota.QTAttItemDescEnum;

public class QTAttitemService {
    /**
     * 判断考勤项目是否相同
     *
     * @param dynamicObject 当前单据
     * @param view          view
     * @param pros          属性集合
     */
    public static boolean checkAttitemEqual(DynamicObject dynamicObject, IFormView view, List<String> pros) {
        //判断考勤项目字段值是否互斥
        Map<Long, List<String>> map = Maps.newHashMapWithExpectedSize(pros.size());
        // Groups the bracketed labels by the item id read, so fields pointing to the same item
        // fall into one list.
        boolean tag = false;
        for (String str : pros) {
            String pro = str + "." + "id";
            Long itemId = dynamicObject.getLong(pro);
            List<String> proList = map.get(itemId) != null ? map.get(itemId) : new ArrayList<>();
            String msg = WTCSymbolMultiLanguageUtil.getOpenQuotaSymbol() +
                    QTAttItemDescEnum.getEnumDesc(str) +
                    WTCSymbolMultiLanguageUtil.getCloseQuotaSymbol();
            proList.add(msg);
            map.put(itemId, proList);
        }
        // One notification per id shared by more than one field, with the labels joined by the
        // caesura symbol. For example, keys a, b and c with ids 5, 5 and 7 give one message naming
        // a and b, and the method returns true.
        for (Map.Entry<Long, List<String>> entry : map.entrySet()) {
            if (entry.getValue().size() > 1) {
                //获取考勤项目名称
                String itemMsg = String.join(WTCSymbolMultiLanguageUtil.getCaesuraSymbol(), entry.getValue());
                String msg = ResManager.loadKDString(
                        "{0}不能为同一个考勤项目。",
                        "QTGenConfigService_2",
                        "wtc-wtp-formplugin", itemMsg);
                view.showErrorNotification(msg);
                tag = true;
            }
        }
        return tag;
    }

    /**
     * 判断考勤项目是否为空
     *
     * @param dynamicObject 当前单据
     * @param view          view
     * @param pros          属性集合
     */
    public static boolean checkAttitemEmpty(DynamicObject dynamicObject, IFormView view, List<String> pros) {
        //判断考勤项目字段值是否为空
        boolean tag = false;
        // Every key is checked, so each empty field gets its own notification and the loop does
        // not stop at the first.
        for (String str : pros) {
            String pro = str + "." + "id";
            Long itemId = dynamicObject.getLong(pro);
            String itemName = QTAttItemDescEnum.getEnumDesc(str);
            // Null and 0 both count as empty.
            if (itemId != null && itemId != 0) {
                continue;
            }
            String msg = ResManager.loadKDString(
                    "{0}不能为空。",
                    "QTGenConfigService_4",
                    "wtc-wtp-formplugin", itemName);
            view.showErrorNotification(msg);
            tag = true;
        }
        return tag;
    }
}
