// Stand-in for the host platform's operation base: its key and its type.
package kd.bos.form.operate;


import kd.bos.dataentity.OperateOption;

public abstract class AbstractOperate {
    private String operateKey;
    private OperateOption option = OperateOption.create();
    private String type;

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
