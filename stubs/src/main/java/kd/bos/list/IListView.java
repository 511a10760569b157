// Stand-in for the host platform's list view as a plug-in sees it.
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    ITreeListView getTreeListView();
}
