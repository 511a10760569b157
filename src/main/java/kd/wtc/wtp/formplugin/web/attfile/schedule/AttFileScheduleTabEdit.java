/*
 * Hosts the attendance-file schedule page: before binding it embeds the base record form in view
 * mode and shows the schedule details for the selected tab. It hides controls based on the tab,
 * the formula grayscale switch and the discard check. Tab selection and clicks on the two vector
 * buttons switch between the list and card panels of the base or rule tab, and selecting any tab
 * other than the detail tab simulates a list-button click. Add operations whose key carries an
 * appId prefix are checked for discard state, add permission and data permission. They are then
 * run on a child list view whose page id is kept in the page cache under the enum's page id.
 */
package kd.wtc.wtp.formplugin.web.attfile.schedule;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.util.WTCPermUtils;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.attfile.schedule.AttFileSchedulePageService;

/**
 * 档案记录edit
 *
 */
public class AttFileScheduleTabEdit extends HRDynamicFormBasePlugin implements TabSelectListener {
    private static final String ATTFILE_BASE_TARGETKEY = "tabpageap";// 档案基础tabap targetKey
    private static final String SPLIT_STR = "_";// 新增操作的拆分字符
    private static final String TABAP = "tabap";// tab区域
    private static final String BASEPLANLISTVECTORAP = "baseplanlistvectorap";// 基础-列表
    private static final String BASEPLANCARDVECTORAP = "baseplancardvectorap";// 基础-单据
    private static final String BASELISTFLEXAP = "baselistflexap";// 基础-列表区域
    private static final String BASECARDFLEXAP = "basecardflexap";// 基础-单据区域
    private static final String RULELISTFLEXAP = "rulelistflexap";// 规则-列表区域
    private static final String RULECARDFLEXAP = "rulecardflexap";// 规则-单据区域
    private static final String BASETABAP = "basetabap";// 基础策略tab
    private static final String RULETABAP = "ruletabap";// 参数、规则、方案tab
    private static final String TABPAGEAP = "tabpageap1";// 档案详情tab
    /**
     * Passed to PermissionServiceHelper.checkPermission together with the current user, the host
     * app id and the schedule enum's page id in beforeDoOperation.
     */
    private static final String ADD_PERMITEMID = "0=KX5+RHU1BB"; // 添加按钮权限

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{BASEPLANLISTVECTORAP, BASEPLANCARDVECTORAP});
        // 注册tab选中事件
        Tab tab = (Tab)this.getControl(TABAP);
        // The listener is this plugin, so switching tabs lands in tabSelected below.
        tab.addTabSelectListener(this);
        addClickListeners(new String[]{"advconbaritemap1"});
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // 档案基础
        this.genAttFileBase(this.getView());

        // 绘制档案记录相关信息
        String currentTab = this.getCurrentTab();
        // For the base tab this yields the time-history enums and for the rule tab the rest; for
        // the detail tab (tabpageap1) or any other key it yields an empty array.
        AttFileScheduleEnum[] attFileScheduleEnumList = this.getAttFileScheduleEnumsByTab(currentTab);
        List<AttFileScheduleEnum> attFileScheduleEnums = new ArrayList<>(Arrays.asList(attFileScheduleEnumList));
        // With the formula switch off, the FM panels are hidden and FM is dropped from the list,
        // so both the cache key and the generated details leave it out.
        if (!WTCGrayscaleUtils.isFormulaOpen()) {
            this.getView().setVisible(Boolean.FALSE, new String[]{AttFileScheduleEnum.FM.getOutFlexKey(), AttFileScheduleEnum.FM.getCardFlexKey()});
            // 移除公式
            attFileScheduleEnums.removeIf(currentEnum -> AttFileScheduleEnum.FM == currentEnum);
        }
        AttFileScheduleEnum[] enums = attFileScheduleEnums.toArray(new AttFileScheduleEnum[0]);
        // The cache key is the JSON text of the enum array; here details are regenerated only when
        // an entry under that key already exists, the opposite of the test in tabSelected.
        if (this.getPageCache().get(JSON.toJSONString(enums)) != null) {
            AttFileSchedulePageService.genShowScheduleDetails(this.getView(), enums);
        }

        // 处理tab的显隐
        // 档案详情时不显示列表或者单据切换按钮
        if(TABPAGEAP.equals(currentTab)) {
           this.getView().setVisible(Boolean.FALSE, new String[]{"listorcardflexap"});
        }
        // 跨档案及跨档案的异动档案
        String errTips = AttFileHelper.checkIsDiscard(this.getView());
        // checkIsDiscard returns a non-empty message for cross-file and cross-file change cases;
        // when it does, every schedule enum key is hidden.
        if (WTCStringUtils.isNotEmpty(errTips) && HRStringUtils.isNotEmpty(errTips)) {
            List<String> list = Arrays.stream(AttFileScheduleEnum.values()).map(AttFileScheduleEnum::getKey).collect(Collectors.toList());
            this.getView().setVisible(Boolean.FALSE, list.toArray(new String[0]));
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The cast assumes the clicked control is a Vector.
        String key = ((Vector)evt.getSource()).getKey();
        String currentTab = this.getCurrentTab();
        if (BASEPLANLISTVECTORAP.equals(key)) {
            // 设置列表和卡片面板的显隐
            setFlexApVisible(currentTab, true, false);
            // 先重置单据按钮颜色
            VectorAp ap = new VectorAp();
            ap.setKey(BASEPLANLISTVECTORAP);
            ap.setForeColor("themeColor");
            VectorAp carAp = new VectorAp();
            carAp.setKey(BASEPLANCARDVECTORAP);
            carAp.setForeColor("#666666");
            // The new fore colors reach the client only through updateControlMetadata; setting
            // them on the VectorAp objects alone changes nothing on screen.
            this.getView().updateControlMetadata(ap.getKey(), ap.createControl());
            this.getView().updateControlMetadata(carAp.getKey(), carAp.createControl());
        } else if (BASEPLANCARDVECTORAP.equals(key)) {
            // 设置列表和卡片面板的显隐
            setFlexApVisible(currentTab, false, true);
            // 先重置列表按钮颜色
            VectorAp ap = new VectorAp();
            ap.setKey(BASEPLANLISTVECTORAP);
            ap.setForeColor("#666666");
            VectorAp carAp = new VectorAp();
            carAp.setKey(BASEPLANCARDVECTORAP);
            carAp.setForeColor("themeColor");
            this.getView().updateControlMetadata(ap.getKey(), ap.createControl());
            this.getView().updateControlMetadata(carAp.getKey(), carAp.createControl());
            // Only the switch to card mode also runs the refresh operation.
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 设置列表和卡片面板的显隐
     * @param currentTab tab类型，基础策略/参数、规则、方案
     * @param b1 列表面板是否显示
     * @param b2 卡片面板是否显示
     */
    private void setFlexApVisible(String currentTab, boolean b1, boolean b2) {
        // On tabs other than the base and rule tabs nothing is toggled.
        if (BASETABAP.equals(currentTab)) {
            this.getView().setVisible(b1, new String[]{BASELISTFLEXAP});
            this.getView().setVisible(b2, new String[]{BASECARDFLEXAP});
        } else if (RULETABAP.equals(currentTab)) {
            this.getView().setVisible(b1, new String[]{RULELISTFLEXAP});
            this.getView().setVisible(b2, new String[]{RULECARDFLEXAP});
        }
    }

    /**
     * tab切换事件
     * @param tabSelectEvent
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String currentTab = this.getCurrentTab();
        AttFileScheduleEnum[] attFileScheduleEnums = getAttFileScheduleEnumsByTab(currentTab);
        // The first visit to a tab draws its details when no cache entry exists for its enum
        // array; the detail tab passes an empty array.
        if (this.getPageCache().get(JSON.toJSONString(attFileScheduleEnums)) == null) {
            AttFileSchedulePageService.genShowScheduleDetails(this.getView(), attFileScheduleEnums);
        }

        boolean isAttFileDetailsTabPageAp = TABPAGEAP.equals(currentTab);
        if (!isAttFileDetailsTabPageAp) {
            Vector vector = (Vector)this.getControl(BASEPLANLISTVECTORAP);
            // 切换回列表，默认使用ap
            vector.click();
        }
        // 档案详情时不显示列表或者单据切换按钮
        this.getView().setVisible(!isAttFileDetailsTabPageAp, new String[]{"listorcardflexap"});
    }

    /**
     * 获取当前tab
     * @return
     */
    private String getCurrentTab() {
        Tab tab = (Tab)this.getControl(TABAP);
        return tab.getCurrentTab();
    }

    /**
     * 档案基础
     * @param view
     */
    private void genAttFileBase(IFormView view) {
        FormShowParameter detailFormShowParameter = view.getFormShowParameter();
        Map<String, Object> customParams = detailFormShowParameter.getCustomParams();
        // Opens wtp_attfilemodifybase for the boid passed to this page, hosted in the tabpageap
        // container.
        BillShowParameter billShowParameter = DataBaseEditService.getBillShowParameter("wtp_attfilemodifybase", ShowType.InContainer, customParams.get("boid"));
        billShowParameter.getOpenStyle().setTargetKey(ATTFILE_BASE_TARGETKEY);
        // The child form gets the same custom params as this page, so it sees the same boid and
        // attfileid.
        billShowParameter.setCustomParams(customParams);
        billShowParameter.setBillStatus(BillOperationStatus.VIEW);
        billShowParameter.setStatus(OperationStatus.VIEW);
        // The embedded form is shown read-only in both bill and operation status and flagged as
        // having rights.
        billShowParameter.setHasRight(true);
        view.showForm(billShowParameter);
    }

    /**
     * 重写新增和新增规则事件
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Operation keys take the form appId_op; for example "xx_add" gives appId "xx" and op
        // "add". A key without an underscore leaves appId empty, and with more underscores only
        // the first two pieces are used.
        String[] strs = operateKey.split(SPLIT_STR);
        String appId = "";
        if (strs.length > 1) {
            appId = strs[0];
            operateKey = strs[1];
        }
        // Both plain and prefixed add/addrule keys go through the discard check first; when it
        // reports a message the method returns before any permission check or forwarding.
        if (WTCStringUtils.isNotEmpty(operateKey) && (operateKey.equals("add") || operateKey.equals("addrule"))) {
            // 判断跨档案或者跨档案异动的相关提示
            String tips = AttFileHelper.checkIsDiscard(this.getView());
            if (WTCStringUtils.isNotEmpty(tips)) {
                this.getView().showErrorNotification(tips);
                return;
            }
        }
        if (!StringUtils.isEmpty(appId)) {
            // The enum is looked up by the appId prefix; its page id serves both as the permission
            // target and as the page-cache key for the child list view.
            AttFileScheduleEnum attFileScheduleEnum = AttFileScheduleEnum.getAttFileScheduleEnumByKey(appId);
            // 校验，是否有新增权限
            boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                    this.getView().getFormShowParameter().getAppId(),
                    attFileScheduleEnum.getPageId(), ADD_PERMITEMID);
            if (!hasPerm) {
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("无“考勤档案-%1$s”的“添加”权限，请联系管理员。", "AttFileScheduleTabEdit_0", "wtc-wtp-formplugin", new Object[0]),attFileScheduleEnum.getScheduleName()));
                args.setCancel(true);
                return;
            }
            // The attfileid custom param is unboxed to a long for the data-permission check on
            // wtp_attfilebase in the wtam app.
            long attFileId = (Long)this.getView().getFormShowParameter().getCustomParams().get("attfileid");
            boolean noPermission  = WTCPermUtils.noDataPermission(attFileId, "wtp_attfilebase", "wtam", this.getView(), null);
            if(noPermission){
                return;
            }
            String pageId = this.getView().getPageCache().get(attFileScheduleEnum.getPageId());
            IFormView listView = SessionManager.getCurrent().getView(pageId);
            // The child list view is resolved from the session by the page id cached under the
            // enum's page id; if it is gone the operation is cancelled.
            if (listView == null) { // 如果获取页面不存在，则操作无效
                args.setCancel(true);
                return;
            }
            dynamicInvokeOperation(listView, operateKey);
        }
    }
    private void dynamicInvokeOperation(IFormView listView, String operateKey) {
        // The operation runs on the child list view, and sendFormAction forwards that view's
        // pending actions to the client through this view.
        listView.invokeOperation(operateKey);
        this.getView().sendFormAction(listView);
    }

    /**
     *   获取对应tab页签下的考勤档案信息
     * @param currentTab
     * @return
     */
    private AttFileScheduleEnum[] getAttFileScheduleEnumsByTab(String currentTab) {
        // Starts empty so tabs other than the base and rule tabs yield no schedule enums.
        AttFileScheduleEnum[] values = new AttFileScheduleEnum[]{};
        if(BASETABAP.equals(currentTab)) {
            values = Arrays.stream(AttFileScheduleEnum.values())
                    .filter(AttFileScheduleEnum::isTimeHis)
                    .toArray(AttFileScheduleEnum[]::new);
        } else if (RULETABAP.equals(currentTab)) {
            values = Arrays.stream(AttFileScheduleEnum.values())
                    .filter(value -> !value.isTimeHis())
                    .toArray(AttFileScheduleEnum[]::new);
        }
        return values;
    }
}
