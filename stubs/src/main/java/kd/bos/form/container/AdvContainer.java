// Stand-in for the host platform's advanced container: a container that can carry tips.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.Tips;
import kd.bos.form.TipsSupport;
import kd.bos.host.Host;

public class AdvContainer extends Container implements TipsSupport {
    private final List<Tips> tips = new ArrayList<>();

    @Override
    public void addTips(Tips tip) {
        tips.add(tip);
        Host.log(getView().getFormShowParameter().getFormId(), "tips " + getKey() + " = " + tip);
    }

    public List<Tips> getTips() {
        return tips;
    }
}
