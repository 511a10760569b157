/*
 * Keeps a mobile configuration form's checkboxes and its selectedbill text in step both ways, and
 * opens attendance item details under a page id kept per item in the page cache. The single shared
 * instance holds no state.
 */
package kd.wtc.wtp.business.mobile;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtp.constants.mobile.MobileConfConstants;

/**
 * 考勤移动端方案、规则的表单服务
 */
public final class MobileSchemaHelper {

    private static final MobileSchemaHelper INSTANCE = new MobileSchemaHelper();

    private MobileSchemaHelper() {
    }

    public static MobileSchemaHelper getInstance() {
        return INSTANCE;
    }

    /** 按 selectedbill（",A,B,"）回填勾选框 */
    public void setSelectBillToData(IFormView view) {
        String selectBills = (String) view.getModel().getValue("selectedbill");
        if (HRStringUtils.isEmpty(selectBills)) {
            return;
        }
        // Splitting ",AA,BB," yields an empty first element, which is skipped; each code is
        // lowercased to name its checkbox, undoing the uppercasing on write-back.
        for (String bill : selectBills.split(",")) {
            if (HRStringUtils.isNotEmpty(bill)) {
                view.getModel().setValue(bill.toLowerCase(), Boolean.TRUE);
            }
        }
    }

    /** 勾选框写回 selectedbill：勾选的字段大写，前后带逗号；有勾选时隐藏 selectedbill */
    public void setDataToSelectBill(IFormView view) {
        StringBuilder result = new StringBuilder(10);
        for (String field : MobileConfConstants.SELECT_BILLS) {
            if (Boolean.TRUE.equals(view.getModel().getValue(field))) {
                result.append(field.toUpperCase()).append(',');
            }
        }
        // With AA and BB ticked the stored value becomes ",AA,BB,", so each code sits between
        // commas; nothing ticked clears the field and shows it again.
        if (result.length() > 0) {
            view.getModel().setValue("selectedbill", "," + result);
            view.setVisible(Boolean.FALSE, "selectedbill");
        } else {
            view.getModel().setValue("selectedbill", null);
            view.setVisible(Boolean.TRUE, "selectedbill");
        }
    }

    /**
     * 打开考勤项目详情：同一项目用同一页面id（缓存在页面缓存中），再次点击时打开的是同一页面
     */
    public void cacheAttItemPageId(long attItemId, BillShowParameter showParameter, IFormView view) {
        String cacheKey = "attitem_pageid_" + attItemId;
        String pageId = view.getPageCache().get(cacheKey);
        // Item 7 first gets the view's page id followed by "_attitem_7", and later opens of item 7
        // reuse that cached id.
        if (pageId == null) {
            pageId = view.getPageId() + "_attitem_" + attItemId;
            view.getPageCache().put(cacheKey, pageId);
        }
        showParameter.setPageId(pageId);
        view.showForm(showParameter);
    }
}
