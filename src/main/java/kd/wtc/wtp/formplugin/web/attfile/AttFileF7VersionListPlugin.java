/*
 * Supports the history version list of the file model configuration. It copies the "name"
 * parameter into the model's name field before binding, and fixes the hisversion column so it
 * stays in place when the list scrolls sideways.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.IListColumn;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * @类型: AttFileF7VersionListPlugin
 * @描述: 档案模型配置-查看历史版本
 */

public class AttFileF7VersionListPlugin extends AbstractListPlugin {

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        String name = (String)getView().getFormShowParameter().getCustomParam("name");
        getModel().setValue("name",name);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);

        List<IListColumn> listColumns = args.getListColumns();
        listColumns.stream()
                .filter(column -> "hisversion".equals(column.getListFieldKey())).forEach(iListColumn -> iListColumn.setFixed(true));

    }
}
