/*
 * Drives the edit form for an exception rule, which holds two entries: linked exception
 * configurations (ruleentryentity, mirrored in the multi-select field exconfig) and conversion
 * detail rows (entryentity), which are edited in a modal wtp_exruledetail form. Binding and entry
 * moves keep exconfig and ruleentryentity in step inside beginInit/endInit, and binding also fills
 * the display columns ruleshow and resultshow. Before save, submit and confirm-change operations,
 * checkExConfig, checkExConfigAndExConvert and checkConversionAttItems run in that order and stop
 * at the first failure. The last two also run after each detail dialog closes, with the save-only
 * validity checks skipped. A map from attendance item ID to exception attribute ID carries state
 * from the configuration checks into the conversion checks.
 */
package kd.wtc.wtp.formplugin.web.ex;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.NumberUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.ex.ExRuleService;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.common.ex.rule.ExRuleConstants;
import kd.wtc.wtp.common.ex.rule.vo.ExEntryEntityAttItemVo;
import kd.wtc.wtp.formplugin.web.ex.common.ExCommonViewService;
import kd.wtc.wtp.utils.WTCSheetUtil;

/**
 * @Description 例外规则单据
 * @see kd.wtc.wtp.formplugin.web.ex.common.ExCommonViewService
 *
 */
public class ExRuleEdit extends HRDataBaseEdit implements ExRuleConstants, BeforeF7SelectListener {
	
	@Override
	public void beforeBindData(EventObject evt) {
		super.beforeBindData(evt);
		// Sets which operation column is visible, based on the lock state, before the data is
		// bound.
		dealWithOperationColumn();
	}

	@Override
	public void afterBindData(EventObject evt) {
		super.afterBindData(evt);
		// A page opened to insert a new history version drops both entries so the new version
		// starts empty; otherwise exconfig is rebuilt from ruleentryentity and each conversion
		// row's display text is recomputed.
		Map<String,Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		String hisAction = (String) customParams.get("his_action");
		//是新版本则清空自身的值
		boolean isNewVersion = HRStringUtils.equals("open_insert_new_data_page", hisAction);
		if(isNewVersion) {
			IDataModel model = this.getModel();
			// The writes happen inside beginInit/endInit, so the affected views are refreshed by
			// hand afterwards.
			model.beginInit();
			model.deleteEntryData("ruleentryentity");
			model.deleteEntryData("entryentity");
			model.endInit();
			this.getView().updateView("ruleentryentity");
			this.getView().updateView("entryentity");
			return;
		}
		IDataModel model = this.getModel();
        DynamicObjectCollection exConvertEntry = model.getEntryEntity("entryentity");
        model.beginInit();
        DynamicObjectCollection exConfigEntryEntity = model.getEntryEntity("ruleentryentity");
		// Collects the configuration IDs in entry order and writes them into exconfig so the
		// multi-select shows the same set; e.g. rows holding configs 11 and 12 give [11, 12].
		Object[] pkIds = exConfigEntryEntity.stream().map(entry -> entry.getLong("exconfigid.id")).toArray();
		model.setValue("exconfig", pkIds);
        // ruleshow and resultshow are derived from each stored row by ExRuleService and set at
        // that same row index.
        for (int index = 0; index < exConvertEntry.size(); index++) {
            DynamicObject dy = exConvertEntry.get(index);
            model.setValue("ruleshow", ExRuleService.getRuleShow(dy), index);
            model.setValue("resultshow", ExRuleService.getResultShow(dy), index);
        }
        model.endInit();
        this.getView().updateView("exconfig");
        this.getView().updateView("entryentity");
	}

	@Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		// Registers clicks on the advcontoolbarap toolbar and makes this plugin the F7 listener of
		// exconfig, so beforeF7Select runs before its selection list opens.
		this.addItemClickListeners("advcontoolbarap");
		MulBasedataEdit exConfig = this.getView().getControl("exconfig");
		exConfig.addBeforeF7SelectListener(ExRuleEdit.this);
	}
	
	@Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent){
        super.closedCallBack(closedCallBackEvent);
        // Dispatches on the callback action: exattribute writes the picked row into that field;
        // exruledetail_add adds a detail row; any action for which editEntryIndex returns 0 or
        // more updates the row at that index.
        String actionId = closedCallBackEvent.getActionId();
        if ("exattribute".equals(actionId)) {
        	ListSelectedRowCollection response = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        	if (Objects.nonNull(response)) {
        		// Only the first selected row is used; the target row index must already be in the
        		// page cache under the key row, or parseInt fails.
        		getModel().setValue("exattribute", response.get(0).getPrimaryKeyValue(),Integer.parseInt(this.getPageCache().get("row")));
            }
        } else if (HRStringUtils.equals("exruledetail_add", actionId)) {
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            // A dialog closed without returning data leaves the form unchanged.
            if (returnData == null || returnData.isEmpty()) {
                return;
            }
            ExRuleService.addDetailClosedCallBack(returnData, getModel(), getView());
            // Re-runs the cross checks without the save-only validity checks, so a conflict is
            // shown as soon as the row is added; the return values are not used here, so the row
            // stays even on failure.
            this.checkExConfigAndExConvert(false);
            this.checkConversionAttItems(false);
        } else if (ExRuleService.editEntryIndex(actionId) >= 0) {
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if (returnData == null || returnData.isEmpty()) {
                return;
            }
            // exRuleView registers its callback as exruledetail_edit followed by the row index of
            // the edited conversion row.
            int row = ExRuleService.editEntryIndex(actionId);
            ExRuleService.editDetailClosedCallBack(returnData, getModel(), getView(), row);
            this.checkExConfigAndExConvert(false);
            this.checkConversionAttItems(false);
        }
    }
	
	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		super.propertyChanged(args);
		String name = args.getProperty().getName();
		// Changing a configuration inside ruleentryentity re-runs the attribute and time conflict
		// checks; changing the multi-select exconfig rebuilds ruleentryentity from it.
		if (StringUtils.equalsAny(name, "exconfigid")) {
			 this.checkExConfigAndExConvert(false);
		} else if (HRStringUtils.equals("exconfig", name)) {
			IDataModel model = this.getModel();
			model.beginInit();
			// The entry is cleared and recreated with one row per selected configuration, in the
			// multi-select's order, so configurations removed from exconfig also disappear from
			// the entry; e.g. selecting 11, 12 and 13 fills rows 0 to 2 with them.
			model.deleteEntryData("ruleentryentity");
            DynamicObjectCollection exConfig = model.getDataEntity().getDynamicObjectCollection("exconfig");
            model.batchCreateNewEntryRow("ruleentryentity", exConfig.size());
            for (int ii = 0; ii < exConfig.size(); ii++) {
				model.setValue("exconfigid", exConfig.get(ii).get("fbasedataid.id"), ii);
			}
            model.endInit();
            this.getView().updateView("ruleentryentity");
		}
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		 // Only the listed save-like operations are checked; the && chain stops at the first
		 // failing check so only one tip appears, and any failure cancels the operation.
		 FormOperate formOperate = (FormOperate) args.getSource();
	        String operateKey = formOperate.getOperateKey();
	        switch (operateKey) {
	            case "save":
	            case "submit":
	            case "submitandaudit":
	            case "confirmchange":
	            case "confirmchangenoaudit":
	            	boolean checkResult = this.checkExConfig();
	            	checkResult = checkResult && this.checkExConfigAndExConvert(true) && this.checkConversionAttItems(true);
	                if (!checkResult) {
	                    args.setCancel(true);
	                }
	                break;
	            default:
	                break;
	        }
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		super.afterDoOperation(evt);
		String operateKey = evt.getOperateKey();
		 switch (operateKey) {
	  	case "deleteentry":
	  	case "moveentryup":
	  	case "nextentry1":
	  		// deleteentry, moveentryup and nextentry1 change ruleentryentity, so exconfig is
	  		// rewritten from the remaining rows in their new order.
	  		IDataModel model = this.getModel();
			DynamicObjectCollection exConfigEntryEntity = model.getEntryEntity("ruleentryentity");
			Object[] pkIds = exConfigEntryEntity.stream().map(entry -> entry.getLong("exconfigid.id")).toArray();
			model.beginInit();
			model.setValue("exconfig", pkIds);
			model.endInit();
			this.getView().updateView("exconfig");
			break;
		case "addentry":
			// Adding configurations or details, editing and viewing all first require checkBeSd on
			// the view to pass; addentry then opens the exconfig selector instead of adding a
			// blank row.
			if (!ExCommonViewService.checkBeSd(getView())) {
				return;
			}
			MulBasedataEdit exConfig = this.getView().getControl("exconfig");
			exConfig.click();
			break;
		case "add":
			if (!ExCommonViewService.checkBeSd(getView())) {
				return;
			}
			// The detail form opens modally with this form's status and the creating organisation
			// ID, and its result returns to closedCallBack under exruledetail_add.
			FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.Modal, null, "wtp_exruledetail", new CloseCallBack(this, "exruledetail_add"), null, getView().getFormShowParameter().getStatus());
	        long createOrgId = getView().getModel().getDataEntity().getLong("createorg.id");  
	        parameter.setCustomParam("createorg", String.valueOf(createOrgId));
	        getView().showForm(parameter);
			break;
		case "modifyentry":
		case "see":
			if (!ExCommonViewService.checkBeSd(getView())) {
				return;
			}
			exRuleView(operateKey);
			break;
		case "save":
		case "submit":
		case "submitandaudit":
		case "confirmchange":
		case "confirmchangenoaudit":
		case "unsubmit":
			// The lock state is read again after these operations to refresh which operation
			// column is visible.
			this.dealWithOperationColumn();
			break;
		case "deentry":
			// deentry deletes the conversion row that is currently selected in entryentity.
			int row = this.getModel().getEntryCurrentRowIndex("entryentity");
			this.getModel().deleteEntryRow("entryentity", row);
			this.getView().updateView("entryentity");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void beforeClosed(BeforeClosedEvent evt) {
		super.beforeClosed(evt);
        // An empty status turns off the unsaved-changes check on close, and so does a locked
        // history view.
        String status = this.getView().getModel().getDataEntity().getString("status");
        if (HRStringUtils.isEmpty(status)) {
            evt.setCheckDataChange(false);
            return;
        }
		boolean lock = WTCHisService.isLock(this.getView());
		if(lock) {
			evt.setCheckDataChange(false);
		}
	}
	
	private void dealWithOperationColumn() {
		// A locked view shows only operationcolumnapsee and an unlocked one only
		// operationcolumnap, so exactly one of the two columns is visible.
		boolean lock = WTCHisService.isLock(this.getView());
		this.getView().setVisible(lock, "operationcolumnapsee");
		this.getView().setVisible(!lock, "operationcolumnap");
	}
    
    /**
     * Returns false at the first conflict, after the failing step shows a tip. attItemRuleMap maps
     * an attendance item ID string to the exception attribute that first used it. The same
     * attribute may reuse an item, but another attribute may not: config A with attribute 5 using
     * item 100, followed by config B with attribute 7 using item 100, fails.
     */
    @SuppressWarnings("unchecked")
	private boolean checkExConfigAndExConvert(boolean isBeforeSave){
    	// 校验各例外配置中的考勤项目是否被不同例外属性重复使用，并按例外属性汇总例外配置ID
        DynamicObjectCollection exConfigEntryEntity = this.getModel().getEntryEntity("ruleentryentity");
        Map<String, Long> attItemRuleMap = Maps.newHashMapWithExpectedSize(16);
        // Groups configuration IDs by exception attribute for timeCheck; e.g. configs 11 and 12,
        // both with attribute 5, give {5: [11, 12]}.
        Map<Long, List<Long>> map = Maps.newHashMapWithExpectedSize(exConfigEntryEntity.size());
        for (DynamicObject rule : exConfigEntryEntity) {
            long exAttributeId = rule.getLong("exconfigid.exattribute.id");
            DynamicObjectCollection entry = rule.getDynamicObjectCollection("exconfigid.entryentity");
            // A conflict in any configuration's items ends the whole check before the time check
            // runs.
            boolean success = dealConfigAttItems(attItemRuleMap,entry,exAttributeId);
            if(!success){
                return false;
            }
            List<Long> idList = map.get(exAttributeId);
            if(idList == null){
                idList = Lists.newArrayListWithExpectedSize(exConfigEntryEntity.size());
            }
            idList.add(rule.getLong("exconfigid.id"));
            map.put(exAttributeId,idList);
        }
        // 校验同一例外属性下的例外配置时间是否重复
        boolean checkResult = ExRuleService.timeCheck(map);
        // Overlapping dates among configurations of one attribute show the repeat-date tip.
        if (!checkResult){
            this.getView().showTipNotification(ExKDStringHelper.repeatExDate());
            return false;
        }
        //校验转换明细中的结果考勤项目是否被不同例外属性重复使用
		DynamicObjectCollection exConvertEntry = this.getModel().getEntryEntity("entryentity");
        // Conversion rows are checked against the same map, so they see the items recorded by
        // every configuration.
        return dealConversionAttItems(attItemRuleMap,exConvertEntry,isBeforeSave);
    }

    private boolean dealConfigAttItems(Map<String, Long> attItemRuleMap,DynamicObjectCollection exConfigEntryEntity,Long exAttributeId){
        // An empty item list has nothing to record and passes.
        if (CollectionUtils.isEmpty(exConfigEntryEntity)) {
            return true;
        }
        for (DynamicObject exConfigDy:exConfigEntryEntity) {
            if (!dealConfigAttItems(exConfigDy,attItemRuleMap,exAttributeId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Records the original item and each result item under exAttributeId. A map value of 0 means
     * unused, so an item conflicts only when it is already recorded with a different, nonzero
     * attribute. Result items are checked and recorded one at a time, so items recorded before a
     * conflict stay in the map.
     */
    private boolean dealConfigAttItems(DynamicObject exConfigDy,Map<String, Long> attItemRuleMap,Long exAttributeId) {
        String oriItemId = exConfigDy.getString("originalitem.id");
        if(StringUtils.isNotEmpty(oriItemId)){
            Long attributeId = attItemRuleMap.getOrDefault(oriItemId,0L);
            if (attributeId != 0 && NumberUtils.compare(attributeId,exAttributeId) != 0) {
                this.getView().showTipNotification(ExKDStringHelper.repeatExAtt());
                return false;
            }
        }
        DynamicObjectCollection resultItemsCollection = exConfigDy.getDynamicObjectCollection("attitems");
        if(CollectionUtils.isEmpty(resultItemsCollection)){
            // With no result items, only the original item is recorded.
            attItemRuleMap.put(oriItemId,exAttributeId);
            return true;
        }
        for (DynamicObject attItems : resultItemsCollection) {
            // Result items are keyed by their primary key as a string, the same form as
            // originalitem.id, so both kinds share one map.
            String attItemsId = attItems.getDynamicObject("fbasedataid").getPkValue().toString();
            Long attributeId = attItemRuleMap.getOrDefault(attItemsId,0L);
            if(attributeId != 0 && NumberUtils.compare(attributeId,exAttributeId) != 0){
                this.getView().showTipNotification(ExKDStringHelper.repeatExAtt());
                return false;
            }
            attItemRuleMap.put(attItemsId,exAttributeId);
        }
        attItemRuleMap.put(oriItemId,exAttributeId);
        return true;
    }

    private boolean dealConversionAttItems(Map<String, Long> attItemRuleMap,DynamicObjectCollection exConvertEntry,boolean isBeforeSave){
        // Each conversion row with both a result item and an attribute is checked against the map
        // and then added to it, so two rows with the same result item and different attributes
        // also conflict. Rows missing either ID are skipped, including their save-only checks.
        Date beSd = this.getModel().getDataEntity().getDate("bsed");
        for (DynamicObject exConvertEntity : exConvertEntry) {
            long exAttributeId = exConvertEntity.getLong("exattribute.id");
            long id = exConvertEntity.getLong("resattitem.id");
            if(id != 0 && exAttributeId != 0) {
                //原始和结果需保持一致
                Long attributeId = attItemRuleMap.getOrDefault(String.valueOf(id), 0L);
                if (null != attributeId && attributeId != 0 && NumberUtils.compare(attributeId, exAttributeId) != 0) {
                    this.getView().showTipNotification(ExKDStringHelper.repeatExAtt());
                    return false;
                }
                attItemRuleMap.put(String.valueOf(id), exAttributeId);
                // Only before save are the row's source items and its result item checked against
                // the rule's bsed date; both calls pass 3 to the helper.
                if (isBeforeSave) {
                    // 校验考勤项目是否失效
                    DynamicObjectCollection attItemColl = exConvertEntity.getDynamicObjectCollection("attitem");
                    boolean validate = ExCommonViewService.validateBeSdBeforeSave(this.getView(), beSd, attItemColl,
                            3);
                    if (!validate) {
                        return false;
                    }
                    //校验结果转换项是否失效
                    DynamicObject dy = exConvertEntity.getDynamicObject("resattitem");
                    boolean result = ExCommonViewService.validateBeSd(this.getView(), beSd,
                            3, dy);
                    if (!result) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
	
	/**
	 * Checks rows in order and stops at the first failure. Start and end values are first
	 * normalised by their units through getUnitValue. A row fails when the end value is positive
	 * and the start is not below it: start 8 with end 8 fails, while an end of 0 or less skips the
	 * comparison. One map is shared across all rows in the checkAttItems calls.
	 */
	@SuppressWarnings("unchecked")
	private boolean checkConversionAttItems(boolean isBeforeSave) {
		// 校验开始值和结束值，并校验每行转换明细的考勤项目
		DynamicObjectCollection exConvertEntry = this.getModel().getEntryEntity("entryentity");
		Map<Long, List<ExEntryEntityAttItemVo>> map = Maps.newHashMapWithExpectedSize(16);
		for (DynamicObject exConvertEntity : exConvertEntry) {
			// 开始值和结束值比较
			BigDecimal curValue = ExRuleService.getUnitValue(exConvertEntity.getBigDecimal("value"),
					exConvertEntity.getString("vunit"));
			BigDecimal maxValue = ExRuleService.getUnitValue(exConvertEntity.getBigDecimal("values"),
					exConvertEntity.getString("vunits"));
			if (curValue != null && maxValue != null) {
				if (maxValue.compareTo(BigDecimal.ZERO) > 0 && curValue.compareTo(maxValue) >= 0) {
					this.getView().showTipNotification(ExKDStringHelper.compareValue());
					return false;
				}
			}

			boolean result = ExRuleService.checkAttItems(this.getView(),exConvertEntity, map,isBeforeSave);
			if (!result)
				return false;
		}
		return true;
	}
	
	/**
	* @Description: 编辑、查看详情
	 *
	* @param opKey
	*/
	private void exRuleView(String opKey) {
		// Passes the current conversion row itself and the creating organisation to the detail
		// form; see forces read-only, while modifyentry keeps this form's status. The callback ID
		// carries the row index so closedCallBack can update that row.
		int row = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        DynamicObject dy = entryEntity.get(row);
        HashMap<String, Object> map = Maps.newHashMapWithExpectedSize(1);
        long createOrgId = getView().getModel().getDataEntity().getLong("createorg.id");
        map.put("createorg", String.valueOf(createOrgId));
        map.put("exruledetailview", dy);
        OperationStatus status = getView().getFormShowParameter().getStatus();
		if (HRStringUtils.equals(opKey, "see")) {
			status = OperationStatus.VIEW;
		}
        FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.Modal, null, "wtp_exruledetail",
            new CloseCallBack(this, "exruledetail_edit" + row), map, status);
        getView().showForm(parameter);
	}
	
	private boolean checkExConfig() {
        // Requires at least one configuration row, and each row must reference a configuration
        // with a nonzero ID; each referenced configuration is then checked by validateBeSd against
        // the rule's bsed date, passing 3.
        DynamicObjectCollection exConfigEntryEntity = this.getModel().getEntryEntity("ruleentryentity");
        Date beSd = this.getModel().getDataEntity().getDate("bsed");
        if (exConfigEntryEntity == null || exConfigEntryEntity.isEmpty()) {
            this.getView().showTipNotification(ExKDStringHelper.exConfigListError());
            return false;
        }
        for (DynamicObject dy : exConfigEntryEntity) {
            Long exConfigId = HistoryEntityUtils.getDynamicObjectFieldId(dy, "exconfigid");
            if (exConfigId == null || exConfigId == 0) {
            	this.getView().showTipNotification(ExKDStringHelper.exConfigListError());
            	return false;
            } else {
            	DynamicObject exConfigDy = dy.getDynamicObject("exconfigid");
            	boolean validate = ExCommonViewService.validateBeSd(this.getView(), beSd, 3, exConfigDy);
            	if(!validate) {
            		return false;
            	}
            }

        }
        return true;
    }
	
	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		// For exconfig, checkBeSdBeforeF7Select runs on the event before the selector opens.
		String fieldKey = beforeF7SelectEvent.getProperty().getName();       
        if (StringUtils.equals(fieldKey, "exconfig")) {
        	boolean checkResult = ExCommonViewService.checkBeSdBeforeF7Select(this.getView(), beforeF7SelectEvent);
        	if (checkResult) {
        		DynamicObjectCollection exConfigEntryEntity = this.getModel().getEntryEntity("ruleentryentity");
                exConfigEntryEntity.stream().map(entry -> entry.getLong("exconfigid.id")).toArray();
        	}
        } 
	}

}
