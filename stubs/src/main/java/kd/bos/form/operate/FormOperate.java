// Stand-in for the host platform's form operation.
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey, String type) {
        setOperateKey(operateKey);
        setType(type);
    }
}
