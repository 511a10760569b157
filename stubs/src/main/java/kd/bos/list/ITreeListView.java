// Stand-in for the host platform's tree of a tree list: its nodes are built again on refresh.
package kd.bos.list;

public interface ITreeListView {
    void refresh();
}
