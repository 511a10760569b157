package kd.wtc.wtp.business.coordination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.wtc.wtp.enums.coordination.CoordinationConfTypeEnums;

/**
 * 考勤对接-接口规则树：根节点下每个规则类型一个节点。
 */
public final class CoordinationConfTreeService {

    /** The root node's id. */
    public static final String ROOT_ID = "root";

    /** Page cache key of the type nodes, for the search. */
    private static final String TREE_NODES = "apiTreeNodes";

    private CoordinationConfTreeService() {
    }

    /** Builds the tree again: the root, opened, with a node per type; the nodes are kept for the search. */
    public static void reloadApiTreeData(IFormView view, TreeView treeView) {
        treeView.deleteAllNodes();
        TreeNode root = new TreeNode(null, ROOT_ID,
                ResManager.loadKDString("接口规则", "CoordinationConfTreeService_0", "wtc-wtp-formplugin"));
        root.setIsOpened(true);
        List<TreeNode> nodes = new ArrayList<>();
        for (CoordinationConfTypeEnums type : CoordinationConfTypeEnums.values()) {
            nodes.add(buildNode(type.getCode(), type.getName(), Boolean.TRUE, false));
        }
        root.addChildren(nodes);
        treeView.addNode(root);
        view.getPageCache().put(TREE_NODES, SerializationUtils.toJsonString(nodes));
    }

    /** A node under the root; a node that is no leaf gets an (empty) list of children. */
    public static TreeNode buildNode(String id, String text, Boolean isLeaf, boolean isOpened) {
        TreeNode node = new TreeNode(ROOT_ID, id, text);
        node.setIsOpened(isOpened);
        if (!Boolean.TRUE.equals(isLeaf)) {
            node.addChildren(Collections.emptyList());
        }
        return node;
    }

    /** The type nodes that the tree shows. */
    public static List<TreeNode> getTreeNodes(IFormView view) {
        String nodes = view.getPageCache().get(TREE_NODES);
        return nodes == null ? Collections.emptyList() : SerializationUtils.fromJsonStringToList(nodes, TreeNode.class);
    }

    /** The first node whose text holds the text searched, or null. */
    public static TreeNode matchNodeText(String text, List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            if (node.getText() != null && node.getText().contains(text)) {
                return node;
            }
        }
        return null;
    }
}
