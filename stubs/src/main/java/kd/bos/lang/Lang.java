// Stand-in for the host platform's languages; the current one is the request context's.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN, zh_TW, en_US;

    public static Lang get() {
        return Lang.valueOf(RequestContext.get().getLang());
    }
}
