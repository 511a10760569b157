package kd.wtc.wtp.business.attperiod;

import java.util.Map;
import java.util.Set;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 人员考勤期间数据服务
 */
public final class PerAttPeriodDataService {

    private static final PerAttPeriodDataService INSTANCE = new PerAttPeriodDataService();

    private PerAttPeriodDataService() {
    }

    public static PerAttPeriodDataService getInstance() {
        return INSTANCE;
    }

    /**
     * The list of personal attendance periods in a new tab, under the given page id, with the custom
     * parameters; with file boids it lists only their periods.
     */
    public FormShowParameter showPerAttPeriod(String pageId, Map<String, Object> customParams, Set<Long> fileBoIds) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("wtp_perattperiod");
        parameter.setPageId(pageId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParams(customParams);
        if (fileBoIds != null && !fileBoIds.isEmpty()) {
            parameter.getListFilterParameter().setFilter(new QFilter("attfileid", "in", fileBoIds));
        }
        return parameter;
    }
}
