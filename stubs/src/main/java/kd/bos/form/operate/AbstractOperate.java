// Stand-in for the host platform's operation base: its key and its type.
package kd.bos.form.operate;

public abstract class AbstractOperate {
    private String operateKey;
    private String type;

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
