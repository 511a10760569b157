// Stand-in for the host platform's tree of a tree list, as its plug-in drives it.
package kd.bos.list;

public interface ITreeListView {
    void focusRootNode();

    void refresh();

    TreeModel getTreeModel();
}
