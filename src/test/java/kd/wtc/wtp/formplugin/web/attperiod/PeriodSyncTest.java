/*
 * Drives the period sync screens against seeded data: the sync dialog that starts a task, the
 * result list with its rerun and terminate checks, the detail form with its tabs, the exception
 * detail list and the task click handler. A started task is checked by reading the task object
 * that the opened progress form carries in a custom parameter. The result list tests run several
 * operations on one list in sequence, so the notifications and child forms build up across steps.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskRepVo;
import kd.wtc.wtp.formplugin.HostTestSupport;

/**
 * Period sync: the dialog, the result list, its detail with the task detail list
 * and its data provider, the exception detail list, the task form and the task
 * click.
 */
public class PeriodSyncTest {

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-attperiod.json");
    }

    /**
     * Maps rows to primary keys in row order, so that comparisons also check the sort order.
     */
    private static List<Object> ids(List<DynamicObject> rows) {
        return Arrays.asList(rows.stream().map(DynamicObject::getPkValue).toArray());
    }

    /**
     * Fails unless the given form is the task progress form. The task comes back by deserializing
     * the Base64 custom parameter "PerPeriodTaskRepVo".
     */
    private static PeriodTaskRepVo taskOf(FormView progress) {
        assertEquals("wtbs_taskprogress", progress.getFormShowParameter().getFormId());
        return SerializationUtils.deSerializeFromBase64(progress.getFormShowParameter().getCustomParam("PerPeriodTaskRepVo"));
    }

    @Test
    public void syncDialogStartsATaskForTheChosenFilesOfTheOrg() {
        FormView dialog = HostTestSupport.openForm("wtp_attperiodsyn", OperationStatus.ADDNEW, null);
        // With no org chosen the file F7 is empty. After org 100000 is set it offers three files.
        assertTrue(dialog.openF7("attfilevid", 0).isEmpty());
        dialog.getModel().setValue("org", 100000L);
        assertEquals(3, dialog.openF7("attfilevid", 0).size());
        dialog.getModel().setValue("attfilevid", Collections.singletonList(7021L));
        // Confirming starts a task for the chosen file and org. Version "000003" is used in the
        // caption, and the task id is kept in the dialog's page cache.
        dialog.invokeOperation("confirm");
        PeriodTaskRepVo task = taskOf(dialog.getLastChild());
        assertEquals(Collections.singleton(7021L), task.getAttFileVidSet());
        assertEquals(100000L, task.getOrgId());
        assertEquals("000003", task.getVersion());
        assertEquals("期间同步任务-000003", dialog.getLastChild().getFormShowParameter().getCaption());
        assertEquals(String.valueOf(task.getTaskId()), dialog.getPageCache().get("taskId"));
    }

    @Test
    public void resultListChecksTheTaskBeforeARerunOrAStop() {
        ListView list = HostTestSupport.openList("wtp_periodsynresult");
        // Results come newest first (952, then 951), and the cost time is shown as
        // hours:minutes:seconds.
        assertEquals(Arrays.asList(952L, 951L), ids(list.getRows()));
        assertEquals("01:02:03", list.getRows().get(0).getString("costtime"));
        // These three attempts all fail, in order: two rows selected, a rerun of the still-running
        // 952, and a terminate of the finished 951. Each adds one notification.
        list.select(Arrays.asList(951L, 952L));
        list.invokeOperation("rerun");
        list.select(Collections.singletonList(952L));
        list.invokeOperation("rerun");
        list.select(Collections.singletonList(951L));
        list.invokeOperation("terminate");
        assertEquals(Arrays.asList("只能选择一条数据。", "只能重新执行已完成或已终止的任务。", "只能终止运行中的任务。"),
                list.getNotifications());
        // 951 is still selected, so the rerun carries its files 7011 and 7021 and a description
        // built from its version "000001".
        list.invokeOperation("rerun");
        PeriodTaskRepVo task = taskOf(list.getLastChild());
        assertEquals(Arrays.asList(7011L, 7021L), Arrays.asList(task.getAttFileVidSet().toArray()));
        assertEquals("重新执行000001", task.getDescription());
        list.select(Collections.singletonList(952L));
        // Terminating 952 stores task 902 with status "3". After that a rerun of it is allowed.
        list.invokeOperation("terminate");
        assertEquals("3", MemoryStore.load("wtp_periodtask", 902).getString("taskstatus"));
        list.invokeOperation("rerun");
        assertEquals("重新执行000002", taskOf(list.getLastChild()).getDescription());
        // The taskdetail operation opens the task form named for period sync.
        list.invokeOperation("taskdetail");
        assertEquals("期间同步任务", list.getLastChild().getModel().getValue("name"));
    }

    @Test
    public void rerunIsOnlyForTheTaskCreator() {
        DynamicObject task = MemoryStore.load("wtp_periodtask", 901);
        // Points the creator at another record so that the current user is no longer the creator.
        task.set("creator", MemoryStore.load("bos_org", 100000));
        MemoryStore.save(task);
        ListView list = HostTestSupport.openList("wtp_periodsynresult");
        list.select(Collections.singletonList(951L));
        list.invokeOperation("rerun");
        assertEquals("只能重新执行自己创建的任务。", list.getNotifications().get(0));
    }

    /**
     * Opens the detail of task 901 on the given tab key. A null key leaves the form on its default
     * tab.
     */
    private FormView openDetail(String tabKey) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("wtp_periodsyndetail");
        param.setCustomParam("taskStr", "901");
        param.setCustomParam("tabKey", tabKey);
        return Host.open(param, null, null);
    }

    @Test
    public void detailShowsTheCountsAndTheRowsOfEachTab() {
        FormView detail = openDetail(null);
        // Host.drain returns the logged UI updates. The fail tab caption is expected to show a
        // count of one.
        assertTrue(Host.drain().stream().anyMatch(l -> l.endsWith("text failtab = 失败（1）")));
        ListView tab = (ListView) detail.getLastChild();
        // The default tab lists 9501 and 9502. Its export file name starts with the sync prefix
        // and the task version.
        assertEquals(Arrays.asList(9501L, 9502L), ids(tab.getRows()));
        assertEquals("考勤档案已停用", tab.getRows().get(1).getString("exinfo"));
        assertTrue(tab.export().startsWith("期间同步_000001_"));
        ((kd.bos.form.container.Tab) detail.getControl("tabap")).select("noruntab");
        // The no-run tab is empty, and the header links back to result 951.
        assertTrue(((ListView) detail.getLastChild()).getRows().isEmpty());
        assertEquals(951L, detail.getModel().getDataEntity().getLong("periodsynresult.id"));
    }

    @Test
    public void detailRerunsAndShowsTheSelectedFiles() {
        FormView detail = openDetail("failtab");
        // Viewing periods with nothing selected only warns. With 9502 selected it lists period
        // 403.
        detail.invokeOperation("viewperattperiod");
        assertEquals("请至少选择一条数据。", detail.getNotifications().get(0));
        ((ListView) detail.getLastChild()).select(Collections.singletonList(9502L));
        detail.invokeOperation("viewperattperiod");
        assertEquals(Collections.singletonList(403L), ids(((ListView) detail.getLastChild()).getRows()));
        // rerunselect takes only the selected row's file (7021). rerunall takes the files of every
        // row on the tab, here two.
        detail.invokeOperation("rerunselect");
        assertEquals(Collections.singleton(7021L), taskOf(detail.getLastChild()).getAttFileVidSet());
        detail.invokeOperation("rerunall");
        assertEquals(2, taskOf(detail.getLastChild()).getAttFileVidSet().size());
    }

    @Test
    public void exceptionDetailsAreThoseOfTheFile() {
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId("wtp_periodsynexdetail");
        // With taskId and attFile set, only 9602 is listed. Without them the list shows both
        // seeded rows.
        param.setCustomParam("taskId", 901L);
        param.setCustomParam("attFile", 702L);
        assertEquals(Collections.singletonList(9602L), ids(((ListView) Host.open(param, null, null)).getRows()));
        assertEquals(2, HostTestSupport.openList("wtp_periodsynexdetail").getRows().size());
    }

    @Test
    public void finishedTaskClickOpensItsResult() {
        FormView main = HostTestSupport.openForm("wtp_periodtask", OperationStatus.VIEW, 901L);
        PeriodTaskClick click = new PeriodTaskClick();
        ClickEventArgs args = new ClickEventArgs();
        // With the TaskInfo flag false, the click leaves the task and opens nothing. With the flag
        // true, it clears the task and opens the detail on runtab, whose list has two rows.
        click.init(new TaskInfo("901", false), new JobFormInfo(Collections.singletonMap("wtcTaskId", 901L)), main);
        click.click(args);
        assertFalse(args.isClearTask());
        assertNull(main.getLastChild());
        click.init(new TaskInfo("901", true), new JobFormInfo(Collections.singletonMap("wtcTaskId", 901L)), main);
        click.click(args);
        assertTrue(args.isClearTask());
        assertEquals("runtab", main.getLastChild().getFormShowParameter().getCustomParam("tabKey"));
        assertEquals(2, ((ListView) main.getLastChild().getLastChild()).getRows().size());
    }
}
