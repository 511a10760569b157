/*
 * Decides whether an operation key counts as a save-type action, covering both the toolbar button
 * keys and the plain operation keys.
 */
package kd.wtc.wtp.formplugin.web.filter;

public class WTPValidate {

    /**
     * 判断操作是否属于保存类操作
     */
    public static boolean validateSave(String id) {
        // A null id returns false, because each comparison calls equals on the literal.
        return "bar_saveandnew".equals(id) || "bar_save".equals(id)
            || "bar_submit".equals(id) || "bar_submitandaudit".equals(id)
            || "confirmchange".equals(id) || "bar_audit".equals(id)
            || "save".equals(id) || "submit".equals(id)
            || "submitandaudit".equals(id);
    }
}
