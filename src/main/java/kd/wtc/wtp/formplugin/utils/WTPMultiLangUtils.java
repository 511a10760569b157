/*
 * Wraps ResManager string loading so that every call passes this plugin's fixed resource project
 * name, and the varargs form also forwards format arguments.
 */
package kd.wtc.wtp.formplugin.utils;

import kd.bos.dataentity.resource.ResManager;

/**
 * WTP多语
 *
 */
public class WTPMultiLangUtils {

    private static final String WTP_FORM_PLUGIN = "wtc-wtp-formplugin";

    public static String loadKDString(String desc,String resourceId) {
        return ResManager.loadKDString(desc, resourceId, WTP_FORM_PLUGIN);
    }

    public static String loadKDString(String desc,String resourceId,Object... args) {
        return ResManager.loadKDString(desc, resourceId, WTP_FORM_PLUGIN,args);
    }

}
