/*
 * Toggles the must-input flag on a form's field controls by key; keys whose control is not found
 * are skipped.
 */
package kd.wtc.wtp.business.supple;

import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;

/**
 * 补签表单服务
 */
public final class SuppleService {

    private SuppleService() {
    }

    /** 设置字段是否必录 */
    public static void setMustInput(boolean mustInput, IFormView view, String... keys) {
        for (String key : keys) {
            FieldEdit edit = view.getControl(key);
            if (edit != null) {
                edit.setMustInput(mustInput);
            }
        }
    }
}
