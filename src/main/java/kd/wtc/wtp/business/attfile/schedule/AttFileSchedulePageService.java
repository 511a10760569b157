/*
 * Opens the schedule pages of an attendance file. These are the modal edit page for adding or
 * editing a schedule record, the modal history list for one record, and, for each of a set of
 * schedule types, an embedded list and card on the file page. The edit and history openers take
 * the bill form from the calling view's ListShowParameter, so they must be called on a list view,
 * and they find the file's boid through getListAttFileBoId. genShowScheduleDetails stores in the
 * page cache each list's page id under its schedule page id, and the shown set of schedules under
 * its JSON text.
 */
package kd.wtc.wtp.business.attfile.schedule;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;

/**
 * 档案排班页面：打开排班的新增、编辑、历史版本页面，在档案上展示各排班的列表与卡片
 */
public final class AttFileSchedulePageService {

    /**
     * 档案上展示排班列表的列表表单
     */
    private static final String SCHEDULE_LIST_FORM = "wtp_attfileschedulenosear";

    /**
     * 档案上展示排班卡片的表单
     */
    private static final String SCHEDULE_CARD_FORM = "wtp_attfileschedulecard";

    private AttFileSchedulePageService() {
    }

    /**
     * 档案（boid）的当前版本
     */
    public static DynamicObject queryAttFileDyByBoid(Long attFileBoId) {
        return new HRBaseServiceHelper(AttFileQueryServiceImpl.ENTITY).loadDynamicObject(
                new QFilter("boid", "=", attFileBoId).and("iscurrentversion", "=", "1"));
    }

    /**
     * 列表所属档案的 boid：customvariables 中的 boid，或参数 boid、attfileid
     */
    private static Object getListAttFileBoId(IFormView view) {
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        Object custom = params.get("customvariables");
        // A customvariables map wins even when it holds no boid, giving null without falling back
        // to the top-level boid or attfileid; without that map, boid is used, then attfileid.
        if (custom instanceof Map) {
            return ((Map<?, ?>) custom).get("boid");
        }
        return params.get("boid") != null ? params.get("boid") : params.get("attfileid");
    }

    /**
     * 打开列表的排班编辑页面：rowId 为空时新增，否则编辑该记录（基础排班 operation 为 edit，规则为 editrule）
     */
    public static void addOp(IFormView view, Object currentPkId, String isBaseSche, Object rowId, Object attFileBoId) {
        BillShowParameter parameter = new BillShowParameter();
        // The cast requires a view opened by a ListShowParameter; the page opened is the bill form
        // that this list shows.
        parameter.setFormId(((ListShowParameter) view.getFormShowParameter()).getBillFormId());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // rowId only chooses the mode: when it is null the page opens as a new record with no pk,
        // otherwise it opens currentPkId, not rowId, for editing.
        parameter.setStatus(rowId == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        parameter.setPkId(rowId == null ? null : currentPkId);
        // An explicit attFileBoId is used as is; null falls back to the boid found on the list's
        // parameters.
        parameter.setCustomParam("attfileid", attFileBoId == null ? getListAttFileBoId(view) : attFileBoId);
        parameter.setCustomParam("isBaseSche", isBaseSche);
        parameter.setCustomParam("isAddNew", rowId == null ? "true" : "false");
        parameter.setCustomParam("isHavePlan", view.getFormShowParameter().getCustomParam("isHavePlan"));
        if (rowId != null) {
            parameter.setCustomParam("rowid", rowId);
            // Any isBaseSche other than the text "true", including null, opens the rule edit mode.
            parameter.setCustomParam("operation", "true".equals(isBaseSche) ? "edit" : "editrule");
        }
        parameter.setAppId(view.getFormShowParameter().getAppId());
        view.showForm(parameter);
    }

    /**
     * 编辑规则排班的记录
     */
    public static void modifyOp(IFormView view, Object pkValue) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(((ListShowParameter) view.getFormShowParameter()).getBillFormId());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setStatus(OperationStatus.EDIT);
        parameter.setPkId(pkValue);
        parameter.setCustomParam("attfileid", getListAttFileBoId(view));
        parameter.setCustomParam("isBaseSche", "false");
        parameter.setCustomParam("rowid", pkValue);
        parameter.setCustomParam("operation", "editrule");
        parameter.setAppId(view.getFormShowParameter().getAppId());
        view.showForm(parameter);
    }

    /**
     * 打开记录的历史版本列表
     */
    public static void showHisVersion(IFormView view, Object pkValue) {
        String billFormId = ((ListShowParameter) view.getFormShowParameter()).getBillFormId();
        // The clicked row's boid selects every version of that record; if no row has this id,
        // pkValue itself is used as the boid.
        DynamicObject row = new HRBaseServiceHelper(billFormId).queryOne("boid", new QFilter[]{new QFilter("id", "=", pkValue)});
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(billFormId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("boid", getListAttFileBoId(view));
        parameter.setCustomParam("isShowHisVersion", Boolean.TRUE);
        parameter.getListFilterParameter().setFilter(new QFilter("boid", "=", row == null ? pkValue : row.get("boid")));
        parameter.setAppId(view.getFormShowParameter().getAppId());
        view.showForm(parameter);
    }

    /**
     * 在档案页面上展示排班：每个排班的列表放入其列表面板、卡片放入其卡片面板；列表的页面记入页面缓存，
     * 这组排班记为已展示
     */
    public static void genShowScheduleDetails(IFormView view, AttFileScheduleEnum[] schedules) {
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        for (AttFileScheduleEnum schedule : schedules) {
            ListShowParameter list = new ListShowParameter();
            list.setFormId(SCHEDULE_LIST_FORM);
            list.setBillFormId(schedule.getPageId());
            list.getOpenStyle().setShowType(ShowType.InContainer);
            list.getOpenStyle().setTargetKey(schedule.getOutFlexKey());
            list.setCustomParam("boid", params.get("boid"));
            list.setCustomParam("attfileid", params.get("attfileid"));
            list.setAppId(view.getFormShowParameter().getAppId());
            view.showForm(list);
            // The list's page id is kept under the schedule's page id, so that list page can be
            // found again from this view's page cache.
            view.getPageCache().put(schedule.getPageId(), list.getPageId());

            FormShowParameter card = new FormShowParameter();
            card.setFormId(SCHEDULE_CARD_FORM);
            card.getOpenStyle().setShowType(ShowType.InContainer);
            card.getOpenStyle().setTargetKey(schedule.getCardFlexKey());
            card.setCustomParam("name", schedule.getScheduleName());
            card.setCustomParam("boid", params.get("boid"));
            card.setCustomParam("currentRelatePage", schedule.getPageId());
            card.setAppId(view.getFormShowParameter().getAppId());
            view.showForm(card);
        }
        // The key is the JSON text of the whole array, so the flag is for this exact set and order
        // of schedules, not for each schedule alone.
        view.getPageCache().put(JSON.toJSONString(schedules), "true");
    }
}
