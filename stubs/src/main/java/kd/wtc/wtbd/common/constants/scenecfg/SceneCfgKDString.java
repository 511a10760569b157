// Stand-in for the attendance base data's scene configuration texts: the joining word "and".
package kd.wtc.wtbd.common.constants.scenecfg;

import kd.bos.dataentity.resource.ResManager;

public final class SceneCfgKDString {
    private SceneCfgKDString() {
    }

    public static String and() {
        return ResManager.loadKDString("且", "SceneCfgKDString_and", "wtc-wtbd-common");
    }
}
