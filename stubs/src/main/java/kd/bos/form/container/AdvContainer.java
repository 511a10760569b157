// Stand-in for the host platform's advanced container: a container that can carry tips, which are recorded.
package kd.bos.form.container;

import kd.bos.entity.Tips;
import kd.bos.form.TipsSupport;
import kd.bos.host.Host;

public class AdvContainer extends Container implements TipsSupport {
    @Override
    public void addTips(Tips tip) {
        Host.log(getView().getFormShowParameter().getFormId(), "tips " + getKey() + " = " + tip);
    }
}
