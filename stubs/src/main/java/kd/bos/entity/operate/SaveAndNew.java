// Stand-in for the host platform's save-and-new operation, which remembers the save-type key it wraps.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class SaveAndNew extends FormOperate {
    private final String oriOperateKey;

    public SaveAndNew(String operateKey, String oriOperateKey) {
        super(operateKey, "saveandnew");
        this.oriOperateKey = oriOperateKey;
    }

    public String getOriOperateKey() {
        return oriOperateKey;
    }
}
