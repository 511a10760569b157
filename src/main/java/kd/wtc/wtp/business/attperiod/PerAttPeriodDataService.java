package kd.wtc.wtp.business.attperiod;

import java.util.Map;
import java.util.Set;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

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
     * The list of personal attendance periods in a new tab, with the given page id and parameters, and
     * the given rows selected.
     */
    public FormShowParameter showPerAttPeriod(String pageId, Map<String, Object> customParams, Set<?> selectedIds) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("wtp_perattperiod");
        parameter.setPageId(pageId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParams(customParams);
        parameter.setSelectedRows(selectedIds.toArray());
        return parameter;
    }
}
