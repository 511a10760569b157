// Stand-in for the HR platform's admin org tree list: the tree beside the list holds the orgs of the
// structure entity (only enabled ones unless the page cache's "chkshowdisable" is "true", and built again
// when that changes); clicking a node narrows the list to that org, and with "include child" to the orgs
// below it too; a row click focuses the row's org. The user holds every permission, so no permission
// filter applies. The plug-in is created anew per request: which orgs the tree was built with is kept in
// the page cache.
package kd.hr.hbp.formplugin.web.org.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;

public class AdminOrgTreeListTemplate extends StandardTreeListPlugin {
    private static final String BUILT_WITH_DISABLED = "orgTreeBuiltWithDisabled";

    protected final OrgTreeModel orgTreeModel;
    protected HasPermOrgResult permOrgResultWithSub;
    private boolean includeChild;
    private Long currentNodeId;

    public AdminOrgTreeListTemplate(OrgTreeModel orgTreeModel) {
        this.orgTreeModel = orgTreeModel;
    }

    @Override
    public void initialize() {
        super.initialize();
        permOrgResultWithSub = new HasPermOrgResult(true, Collections.emptyList());
    }

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btntreefilter");
    }

    @Override
    public void initializeTree(EventObject e) {
        getPageCache().put(BUILT_WITH_DISABLED, String.valueOf("true".equals(getPageCache().get("chkshowdisable"))));
        List<DynamicObject> nodes = nodes();
        for (DynamicObject node : nodes) {
            if (node.getLong("parent.id") == 0) {
                getTreeModel().setRoot(node(node, nodes));
            }
        }
    }

    /** The orgs of the tree as it was built: all, or only the enabled ones. */
    private List<DynamicObject> nodes() {
        boolean builtWithDisabled = "true".equals(getPageCache().get(BUILT_WITH_DISABLED));
        return MemoryStore.query(orgTreeModel.getStructEntity(), builtWithDisabled ? Collections.emptyList()
                : Collections.singletonList(new QFilter("enable", "=", "1")), "id");
    }

    private TreeNode node(DynamicObject org, List<DynamicObject> nodes) {
        TreeNode treeNode = new TreeNode(org.getLong("parent.id") == 0 ? null : org.getString("parent.id"),
                org.getString("id"), org.getString("name"));
        List<TreeNode> children = new ArrayList<>();
        for (DynamicObject child : nodes) {
            if (child.getLong("parent.id") == org.getLong("id")) {
                children.add(node(child, nodes));
            }
        }
        if (!children.isEmpty()) {
            treeNode.addChildren(children);
        }
        return treeNode;
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        if ("true".equals(getPageCache().get(BUILT_WITH_DISABLED)) != "true".equals(getPageCache().get("chkshowdisable"))) {
            initializeTree(new EventObject(this));
            Host.log(getView().getFormShowParameter().getFormId(), "tree " + getTreeModel().getRoot());
        }
        QFilter permFilter = getPermFilter();
        if (permFilter != null) {
            e.getQFilters().add(permFilter);
        }
    }

    public void setInCludeChild(Boolean includeChild) {
        this.includeChild = Boolean.TRUE.equals(includeChild);
    }

    /** The clicked org and, with include child, the orgs below it in the tree. */
    protected List<Long> getAllOrgBoIdList() {
        List<Long> ids = new ArrayList<>();
        if (currentNodeId != null) {
            List<DynamicObject> nodes = nodes();
            ids.add(currentNodeId);
            for (int i = 0; includeChild && i < ids.size(); i++) {
                for (DynamicObject node : nodes) {
                    if (node.getLong("parent.id") == ids.get(i)) {
                        ids.add(node.getLong("id"));
                    }
                }
            }
        }
        return ids;
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        currentNodeId = e.getNodeId() == null ? null : DynamicObject.toLong(e.getNodeId());
        QFilter filter = buildNodeClickFilter(e);
        if (filter != null) {
            e.addQFilter(filter);
        }
    }

    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent e) {
        return new QFilter(getListPermProKey(), "in", getAllOrgBoIdList());
    }

    protected QFilter getPermFilter() {
        return permOrgResultWithSub != null && !permOrgResultWithSub.isHasAllOrgPerm()
                ? new QFilter(getListPermProKey(), "in", permOrgResultWithSub.getHasPermOrgs()) : null;
    }

    protected String getListPermProKey() {
        return "adminorg";
    }

    /** A row click makes the row's org the current node of the tree. */
    @Override
    public void listRowClick(ListRowClickEvent e) {
        Long nodeId = getCurNodeIdByRowClick(e);
        if (nodeId != null) {
            currentNodeId = nodeId;
            Host.log(getView().getFormShowParameter().getFormId(), "tree focus " + nodeId);
        }
    }

    /** The node that a row click makes current: the row's org. */
    protected Long getCurNodeIdByRowClick(ListRowClickEvent evt) {
        if (evt.getCurrentListSelectedRow() == null) {
            return null;
        }
        DynamicObject row = MemoryStore.load(getView().getEntityId(), evt.getCurrentListSelectedRow().getPrimaryKeyValue());
        return row == null ? null : row.getLong(getListPermProKey() + ".id");
    }

    /** The property of the parent's F7 field that the lookup fills. */
    protected String getParentF7PropWrap(ListShowParameter listParameter) {
        return listParameter.getCloseCallBack() == null ? null : listParameter.getCloseCallBack().getControlKey();
    }
}
