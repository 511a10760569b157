// Stand-in for the host platform's entry grid metadata: whether rows show operation icons and numbers.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class EntryAp extends ControlAp {
    public void setHasOperateIcon(boolean hasOperateIcon) {
        props.put("hasOperateIcon", hasOperateIcon);
    }

    public void setShowSeq(boolean showSeq) {
        props.put("showSeq", showSeq);
    }
}
