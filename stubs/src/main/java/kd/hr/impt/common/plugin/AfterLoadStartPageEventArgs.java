// Stand-in for the HR platform's import event arguments: whether the start page lets a person pick a template view or its items.
package kd.hr.impt.common.plugin;

public class AfterLoadStartPageEventArgs {
    private boolean enableSelectModelView;
    private boolean enableSelectModelItem;

    public boolean isEnableSelectModelView() {
        return enableSelectModelView;
    }

    public void setEnableSelectModelView(boolean enableSelectModelView) {
        this.enableSelectModelView = enableSelectModelView;
    }

    public boolean isEnableSelectModelItem() {
        return enableSelectModelItem;
    }

    public void setEnableSelectModelItem(boolean enableSelectModelItem) {
        this.enableSelectModelItem = enableSelectModelItem;
    }
}
