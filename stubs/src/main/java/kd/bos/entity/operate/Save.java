// Stand-in for the host platform's save operation.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Save extends FormOperate {
    public Save(String operateKey, String type) {
        super(operateKey, type);
    }
}
