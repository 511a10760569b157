package kd.wtc.wtp.formplugin.web.coordination;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.wtc.wtp.business.coordination.CoordinationConfTreeService;
import kd.wtc.wtp.enums.coordination.CoordinationConfTypeEnums;

/**
 * 考勤对接-接口规则历史查看
 */
public class CoordinationConfHisEdit extends CoordinationConfEdit {
    /**
     * History view of interface rules. It rebuilds the rule tree, focuses the employee-group node,
     * caches each entry's policy JSON, redraws that node's tab from it, then forces the form into view status.
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // 加载考勤接口规则树
        TreeView treeView = (TreeView) this.getControl("treeviewap");
        CoordinationConfTreeService.reloadApiTreeData(this.getView(), treeView);
        // 默认考勤组
        TreeNode node = CoordinationConfTreeService.buildNode(CoordinationConfTypeEnums.EMPGROUP.getCode(), CoordinationConfTypeEnums.EMPGROUP.getName(), Boolean.TRUE, false);
        treeView.focusNode(node);
        // The focused node's id is kept as "curr_type" so that later handlers can see which type
        // is current.
        this.getPageCache().put("curr_type", node.getId());
        // tab缓存js对象
        DynamicObjectCollection dys = this.getModel().getEntryEntity("entryentity");
        // Each entry's policy JSON is cached under its type code. If two rows share a type, the
        // later row overwrites the earlier one.
        for (DynamicObject dy : dys) {
            String type = dy.getString("type");
            this.getPageCache().put(type, dy.getString("policyjson"));
        }
        this.refreshRuleEngineData(node.getId());
        // 设置状态
        this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        this.getModel().setValue("status", "C");

        // Setting "status" marks the model as changed, so the flag is reset afterwards. Otherwise
        // the page would count as having unsaved edits.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        super.treeNodeClick(evt);
        // 切换节点时不影响校验
        this.getModel().setDataChanged(false);
    }
}
