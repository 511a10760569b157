/*
 * Adds a two-pass discard flow to the attendance file list. On the first pass, beforeDoOperation
 * intercepts "discard", requires exactly one selected row and runs three checks through
 * AttFileDiscardCheckService. It then either stops with a message or opens a confirmation page,
 * cancelling the operation on those paths. When that page returns "success", or a message box with
 * callback id "wtp_discardconfirms" returns Yes, the page-cache key "discard" is set to "btnok"
 * and the operation is invoked again. The second pass sees the marker, removes it and lets the
 * discard run. After discard the list selection is cleared and refreshed.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.AbstractFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileDiscardCheckService;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 考勤档案基础资料列表插件，扩展了标准基础资料列表插件。
 */
public class AttFileBaseDiscardList extends HRDataBaseList {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // In lookup mode the method returns before any discard check.
        if (isLookUp()) {
            return;
        }
        FormOperate operate = (FormOperate) args.getSource();
        String opKey = operate.getOperateKey();

        // 考勤档案作废
        if ("discard".equals(opKey)) {
            // 作废操作时，有二次确认（此时pageCache中无discard label页面信息，需要触发作废流程）
            if (!"btnok".equals(this.getView().getPageCache().get("discard"))) {
                // The marker is one-shot: removing it on the second pass means the next
                // user-initiated discard runs all checks again.
                discardOpCheck(args);
            } else {
                //去除本地缓存
                this.getView().getPageCache().remove("discard");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
        String opKey = operate.getOperateKey();

        //考勤档案作废
        if ("discard".equals(opKey)) {
            // Clearing the selection and refreshing shows the new state of the discarded file and
            // leaves no stale row selected.
            BillList billListAp = this.getView().getControl("billlistap");
            if (billListAp != null) {
                billListAp.clearSelection();
                billListAp.refresh();
            }
        }
    }

    /**
     * 校验考勤档案能否作废
     * 该方法只校验第一张考勤档案，用于作废按钮
     * @param args
     */
    private void discardOpCheck(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        ListView view = (ListView)this.getView();

        // 存在校验:未选中任何数据
        if (listSelectedData == null || listSelectedData.size() == 0) {
            //请选择需要作废的数据
            view.showTipNotification(AttFileKDString.discardNothing());
            // Cancelling here stops the discard operation itself, not just this check.
            args.setCancel(true);
            return;
        }

        // 数量校验：不支持同时作废多条数据
        if (listSelectedData.size() > 1) {
            // 当前作废仅支持选择一条数据进行操作
            view.showTipNotification(AttFileKDString.discardTooMuch());
            args.setCancel(true);
            return;
        }

        // 选中的第一条档案
        ListSelectedRow row = view.getCurrentSelectedRowInfo();
        // Without current row info the method returns without setCancel, so the operation is not
        // cancelled here.
        if (row == null) {
            return;
        }
        // Only the selected file's id is queried, and every check below reads results only for
        // boIdList.get(0), the BO id of that file.
        Long pkId = (Long) row.getPrimaryKeyValue();
        List<DynamicObject> dataEntities = new ArrayList<>(AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id,boid,person,person.id,person.name,number,employee.id,usablestatus", Collections.singletonList(pkId)));

        // 作废业务校验出的校验结果
        Map<Long, List<String>> resultMsgMap = Maps.newHashMapWithExpectedSize(dataEntities.size());
        // 高亮显示的提示信息
        Map<Long, List<String>> topTipsMsgMap = Maps.newHashMapWithExpectedSize(dataEntities.size());
        List<Long> boIdList = dataEntities.stream().map(dy -> dy.getLong("boid")).collect(Collectors.toList());

        // Each BO id gets empty lists up front, so the check services can append messages and the
        // lookups below never see a null list.
        for (Long boId : boIdList) {
            resultMsgMap.put(boId, new ArrayList<>());
            topTipsMsgMap.put(boId, new ArrayList<>());
        }
        // 校验项 1：校验档案能否作废
        AttFileDiscardCheckService.getInstance().checkAttFileDiscard(dataEntities, resultMsgMap);
        // A check-1 failure shows only the first message as a tip notification and cancels.
        if (!CollectionUtils.isEmpty(resultMsgMap.get(boIdList.get(0)))) {
            // 校验如果有提示则展示提示信息
            Optional<String> firstElement = resultMsgMap.get(boIdList.get(0)).stream().findFirst();
            firstElement.ifPresent(((AbstractFormView) view)::showTipNotification);
            args.setCancel(true);
            return;
        }

        /*
         * 校验项 2：越权校验员工是否越权
         */
        Map<Long, Long> boToLastBoMap = AttFileDiscardCheckService.getInstance().checkAttFileLatestDiscardAuth(dataEntities, resultMsgMap);
        // Check 2 also returns a map from BO id to another BO id, which is used further down to
        // build the other-version notes; any failure message stops the flow through showMsgBox.
        if (!CollectionUtils.isEmpty(resultMsgMap.get(boIdList.get(0)))) {
            // 校验如果有提示则展示弹框弹窗
            showMsgBox(args, view, resultMsgMap, boIdList);
            return;
        }

        /*
         * 校验项 3：最新版本校验该档案是不是人员最新版本
         */
        AttFileDiscardCheckService.getInstance().checkAttFileVersionAuth(dataEntities, resultMsgMap);
        // Check 3 stops the flow the same way, with an OK-only message box.
        if (!CollectionUtils.isEmpty(resultMsgMap.get(boIdList.get(0)))) {
            // 校验如果有提示则展示弹框弹窗
            showMsgBox(args, view, resultMsgMap, boIdList);
            return;
        }

        // Files are keyed by BO id; if two share a BO id the later one is kept.
        Map<Long, DynamicObject> personAttFileMap = dataEntities.stream()
                .collect(Collectors.toMap(d -> d.getLong("boid"), Function.identity(), (a, b) -> b));

        /*
         * 存在其他版本时生成提示信息
         */
        if (boToLastBoMap != null && kd.bos.util.CollectionUtils.isNotEmpty(boToLastBoMap.values())) {
            // 生成提示信息
            AttFileDiscardCheckService.getInstance().samePersonOtherBoProcessNew(boToLastBoMap, personAttFileMap, resultMsgMap, topTipsMsgMap);
        }

        // Gathered messages and top tips, including any other-version notes, go to the
        // confirmation page with coordination type 0L. Cancelling afterwards is required because
        // the actual discard runs only after the callback re-invokes it.
        AttFileHelper.genShowDiscardConfirmPageByBusinessDataNew(dataEntities, resultMsgMap, boIdList, this, this.getView(), 0L, topTipsMsgMap);
        //打开确认页面后取消本次操作，确认后由回调重新执行作废
        args.setCancel(true);
    }

    private void showMsgBox(BeforeDoOperationEventArgs args, ListView view, Map<Long, List<String>> resultMsgMap,
                            List<Long> boIdList) {
        // Only the first message of the first BO is shown. An empty list shows nothing but still
        // cancels, so callers invoke this only after a non-empty check.
        Optional<String> firstElement = resultMsgMap.get(boIdList.get(0)).stream().findFirst();
        firstElement.ifPresent(s -> view.showConfirm(s, MessageBoxOptions.OK));
        args.setCancel(true);
    }

    private boolean isLookUp() {
        // The cast assumes this view was opened with a list show parameter.
        return ((ListShowParameter) this.getView().getFormShowParameter()).isLookUp();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 获取传递的动作标识
        String actionId = closedCallBackEvent.getActionId();
        // Only the "discard" action returning "success" sets the marker and re-invokes discard;
        // any other return, such as closing the page, leaves the operation cancelled.
        if ("discard".equals(actionId)) {
            // 获取回传参数
            Object returnData = closedCallBackEvent.getReturnData();
            // 当返回值为success的时候才是我们需要的
            if ("success".equals(returnData)) {
                //将作废操作的二次确认回传的提示值pageCache中
                this.getView().getPageCache().put("discard", "btnok");
                //执行作废按钮对应的业务
                this.getView().invokeOperation("discard");
            }
        }
    }

    /**
     * 在二次确认回调方法中处理对应的业务（仅采用本地缓存的方式，不采用全局缓存）
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        MessageBoxResult result = event.getResult();
        //确认作废后重新执行作废操作（仅采用本地缓存的方式，不采用全局缓存）
        if ("wtp_discardconfirms".equals(event.getCallBackId())
                && MessageBoxResult.Yes == result) {
            // This is the same marker closedCallBack sets, so the re-invoked discard skips
            // discardOpCheck once.
            this.getView().getPageCache().put("discard", "btnok");
            this.getView().invokeOperation("discard");
        }
    }

}
