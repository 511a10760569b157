// Stand-in for the HR rule engine's scene parameter helper: a scene (brm_scene) lists its input
// parameters (entry "inputparams") and output parameters (entry "outputparams"), each with number and name.
package kd.bos.ext.hr.ruleengine.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;

public final class ParamsUtil {

    private ParamsUtil() {
    }

    /** The scene's output parameters: number and name of each. */
    public static List<Map<String, Object>> getOutputParam(long sceneId) {
        List<Map<String, Object>> params = new ArrayList<>();
        DynamicObject scene = MemoryStore.load("brm_scene", sceneId);
        if (scene != null) {
            for (DynamicObject row : scene.getDynamicObjectCollection("outputparams")) {
                Map<String, Object> param = new LinkedHashMap<>();
                param.put("number", row.getString("number"));
                param.put("name", row.getString("name"));
                params.add(param);
            }
        }
        return params;
    }

    /** The scene's input parameters: number to name. */
    public static Map<String, Object> getInputValueParamMap(long sceneId) {
        Map<String, Object> params = new LinkedHashMap<>();
        DynamicObject scene = MemoryStore.load("brm_scene", sceneId);
        if (scene != null) {
            for (DynamicObject row : scene.getDynamicObjectCollection("inputparams")) {
                params.put(row.getString("number"), row.getString("name"));
            }
        }
        return params;
    }
}
