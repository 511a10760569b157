// Stand-in for the attendance platform's file service: the app that a file page belongs to.
package kd.wtc.wtbs.business.web;

public final class WTCAttFileService {
    private WTCAttFileService() {
    }

    /** The vacation app for the vacation file pages ("wtp_va..."), the attendance app for the others. */
    public static String getAppName(String pageId) {
        return pageId != null && pageId.startsWith("wtp_va") ? "wtabm" : "wtam";
    }
}
