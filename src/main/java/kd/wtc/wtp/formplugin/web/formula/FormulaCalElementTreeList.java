/*
 * Tree list plugin whose overrides all call the base class. The only added step renames the tree
 * root when the tree is initialised.
 */
package kd.wtc.wtp.formplugin.web.formula;

import java.util.EventObject;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.wtc.wtp.constants.formula.FormulaConstants;

/**
 * @desc: 计算元素树形列表插件
 */
public class FormulaCalElementTreeList extends AbstractTreeListPlugin implements FormulaConstants {

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);

    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent evt) {
        super.buildTreeListFilter(evt);
    }

    @Override
    public void initializeTree(EventObject evt) {
        super.initializeTree(evt);
        // This runs after super.initializeTree, so the root already exists. Its text is replaced
        // with the caption from the form's configuration.
        this.treeListView.getTreeModel().getRoot().setText(this.getView().getFormShowParameter().getFormConfig().getCaption().toString());

    }
}
