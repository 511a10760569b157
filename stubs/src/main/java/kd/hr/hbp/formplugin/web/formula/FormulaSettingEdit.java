// Stand-in for the HR platform's formula setting edit plug-in: the formula editor (not rebuilt) shows an
// item tree, a function tree and the result items. On binding it builds them from what the subclass
// hands in (getTreeNodeItemList, getResultItemList) and from the functions in the store
// (hbp_formulafunc: id, name, functype number), leaving out the function types of
// getExtFuncTypeNumbers; each tree shown is recorded, and kept in the page cache when asked to.
package kd.hr.hbp.formplugin.web.formula;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.host.MemoryStore;
import kd.hr.hbp.business.service.formula.entity.item.ResultItem;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class FormulaSettingEdit extends HRDataBaseEdit {

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        initItemTree(getTreeNodeItemList().orElse(Collections.emptyList()), false);
        List<TreeNodeItem> functions = new ArrayList<>();
        Set<String> excluded = getExtFuncTypeNumbers();
        for (DynamicObject func : MemoryStore.query("hbp_formulafunc", Collections.emptyList(), "id")) {
            if (!excluded.contains(func.getString("functype.number"))) {
                functions.add(new TreeNodeItem(func.getString("id"), func.getString("functype.number"),
                        func.getString("name")));
            }
        }
        initFuncTree(functions, false);
        getView().getPageCache().put("resultItems",
                SerializationUtils.toJsonString(getResultItemList().orElse(Collections.emptyList())));
    }

    protected Optional<List<TreeNodeItem>> getTreeNodeItemList() {
        return Optional.empty();
    }

    protected Optional<List<ResultItem>> getResultItemList() {
        return Optional.empty();
    }

    protected Set<String> getExtFuncTypeNumbers() {
        return Collections.emptySet();
    }

    protected void initItemTree(List<TreeNodeItem> treeNodeCacheList, boolean isUpdateCache) {
        showTree("itemTree", treeNodeCacheList, isUpdateCache);
    }

    protected void initFuncTree(List<TreeNodeItem> treeNodeCacheList, boolean isUpdateCache) {
        showTree("funcTree", treeNodeCacheList, isUpdateCache);
    }

    private void showTree(String key, List<TreeNodeItem> nodes, boolean isUpdateCache) {
        kd.bos.host.Host.log(getView().getFormShowParameter().getFormId(), key + " " + nodes);
        if (isUpdateCache) {
            getView().getPageCache().put(key, SerializationUtils.toJsonString(nodes));
        }
    }
}
