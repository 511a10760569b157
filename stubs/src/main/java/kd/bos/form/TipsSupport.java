// Stand-in for the host platform's controls that show tips.
package kd.bos.form;

import kd.bos.entity.Tips;

public interface TipsSupport {
    void addTips(Tips tips);
}
