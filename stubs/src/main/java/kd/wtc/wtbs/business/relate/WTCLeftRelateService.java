// Stand-in for the attendance platform's relation panel service: a page opened with
// "is_show_top_common_search" shows the common search on top (it picks its file itself).
package kd.wtc.wtbs.business.relate;

import kd.bos.form.IFormView;

public final class WTCLeftRelateService {
    private WTCLeftRelateService() {
    }

    public static boolean isShowTopCommonSearch(IFormView view) {
        return Boolean.TRUE.equals(view.getFormShowParameter().getCustomParam("is_show_top_common_search"));
    }
}
