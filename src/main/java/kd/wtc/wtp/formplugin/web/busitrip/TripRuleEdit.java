/*
 * Edit-page logic for a business-trip calculation rule whose rows in the "entryentity" grid are
 * never typed in directly: the addrow, copyrow and editrow operations are cancelled and replaced
 * by a modal "wtp_tripcalculrule" form, and closedCallBack writes the form's returned object into
 * a new or the current row. Saving requires at least one row with a date range condition, and
 * every linked configuration point whose earliest effective date (firstbsed) falls after the
 * rule's effective date (bsed) blocks the save. F7 pickers for originalatt and roundatt are
 * limited to the same date condition. On close, edits to daterangecondition and limitscope are
 * cleared so they do not count as unsaved changes.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.formplugin.utils.WTPMultiLangUtils;
import kd.wtc.wtp.formplugin.web.filter.WTPValidate;

/**
 * <p>出差计算规则编辑页面</p>
 */
public class TripRuleEdit extends HRDataBaseEdit implements BeforeF7SelectListener, HyperLinkClickListener {


	/**
	 * 关闭页面时不计入修改状态的分录字段
	 */
	private final Set<String> SET_UN_CHANGE_FIELD = Sets.newHashSet("daterangecondition", "limitscope");
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		Long boId = (Long) customParams.get("boid");
		// 页面数据初始化不算改变
		getModel().setDataChanged(false);
		String hisAction = (String) customParams.get("his_action");
		boolean isNewVersion = HRStringUtils.equals("open_insert_new_data_page", hisAction);
		// 新增版本时清空分录
		if (isNewVersion) {
			IDataModel model = getModel();
			// The deletion is wrapped in beginInit/endInit so it counts as initialisation. The
			// grid therefore has to be refreshed explicitly with updateView afterwards.
			model.beginInit();
			model.deleteEntryData("entryentity");
			model.endInit();
			getView().updateView("entryentity");
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate source = (FormOperate) args.getSource();
		String operateKey = source.getOperateKey();

		// 保存
		if (WTPValidate.validateSave(operateKey)) {
			DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
			// The isEmpty check is needed because anyMatch on an empty collection returns false. A
			// row whose daterangecondition is null counts as empty.
			if (entryEntity.stream().anyMatch(this::isNullRow) || entryEntity.isEmpty()) {
				getView().showTipNotification(WTPMultiLangUtils.loadKDString("计算规则中至少需要添加一行数据。", "TravelRuleEdit_1"));
				args.setCancel(true);
				return;
			}
			// 校验生效日期和关联配置点的最早生效日期
			Date ruleBsEd = (Date) getModel().getValue("bsed");
			// The four linked fields are checked row by row in a fixed order, and the first
			// failure stops the loop. judgeBsEd has already shown the error and cancelled the save
			// by then.
			for (DynamicObject dynamicObject : entryEntity) {
				boolean bsedFlag = judgeBsEd(ruleBsEd, dynamicObject, "originalatt", args);
				if (!bsedFlag) {
					return;
				}
				bsedFlag = judgeBsEd(ruleBsEd, dynamicObject, "roundatt", args);
				if (!bsedFlag) {
					return;
				}
				bsedFlag = judgeBsEd(ruleBsEd, dynamicObject, "travelmeter", args);
				if (!bsedFlag) {
					return;
				}
				bsedFlag = judgeBsEd(ruleBsEd, dynamicObject, "travelchange", args);
				if (!bsedFlag) {
					return;
				}
			}
		} else if (HRStringUtils.equals(operateKey, "addrow")) {
			// The default row operation is cancelled because a row is only added once the modal
			// form returns data to closedCallBack.
			args.setCancel(true);
			Date date = getModel().getDataEntity().getDate("bsed");
			// The effective date is required first, because the row form receives it as "bsed".
			if (date == null) {
				getView().showTipNotification(WTPMultiLangUtils.loadKDString("请按要求填写“生效日期”。", "TravelRuleEdit_2"));
				return;
			}
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			formShowParameter.setStatus(OperationStatus.ADDNEW);
			formShowParameter.setFormId("wtp_tripcalculrule");
			formShowParameter.setCloseCallBack(new CloseCallBack(this, "addrow"));
			formShowParameter.setCustomParam("bsed", date);

			String orgId = String.valueOf(getModel().getDataEntity().getDynamicObject("createorg").getPkValue());
			formShowParameter.setCustomParam("createorg", orgId);
			getView().showForm(formShowParameter);
		} else if (HRStringUtils.equals(operateKey, "copyrow")) {
			// copyrow needs exactly one selected row. It opens the row form in ADDNEW status,
			// prefilled with that row as "model", and reuses the "addrow" callback key, so the
			// copy is appended as a new row rather than overwriting the source row.
			args.setCancel(true);
			EntryGrid entryGrid = this.getControl("entryentity");
			int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
			if (ObjectUtils.isEmpty(selectedRows)) {
				getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TravelRuleEdit_09", "wtc-wtp-formplugin"));
				return;
			}
			if (selectedRows.length > 1) {
				getView().showTipNotification(ResManager.loadKDString("请选择一条数据。", "TravelRuleEdit_10", "wtc-wtp-formplugin"));
				return;
			}
			int entryCurrentRowIndex = selectedRows[0];
			DynamicObject dynamicObject = getModel().getEntryEntity("entryentity")
					.get(entryCurrentRowIndex);
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			formShowParameter.setStatus(OperationStatus.ADDNEW);
			formShowParameter.setFormId("wtp_tripcalculrule");
			formShowParameter.setCloseCallBack(new CloseCallBack(this, "addrow"));
			formShowParameter.setCustomParam("model", dynamicObject);
			formShowParameter.setCustomParam("bsed", getModel().getDataEntity().getDate("bsed"));
			this.getView().showForm(formShowParameter);
		} else if (HRStringUtils.equals(operateKey, "editrow")) {
			args.setCancel(true);
			// editrow uses the focused row, not the checkbox selection. closedCallBack reads the
			// current row index again when the form closes and writes into that row.
			int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
			if (entryCurrentRowIndex < 0) {
				getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TravelRuleEdit_09", "wtc-wtp-formplugin"));
				return;
			}
			DynamicObject dynamicObject = getModel().getEntryEntity("entryentity")
					.get(entryCurrentRowIndex);
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			formShowParameter.setStatus(OperationStatus.EDIT);
			formShowParameter.setFormId("wtp_tripcalculrule");
			formShowParameter.setCloseCallBack(new CloseCallBack(this, "editrow"));
			formShowParameter.setCustomParam("model", dynamicObject);
			formShowParameter.setCustomParam("bsed", getModel().getDataEntity().getDate("bsed"));
			formShowParameter.setCustomParam("editIndex", entryCurrentRowIndex);
			this.getView().showForm(formShowParameter);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		// A dialog closed without returning data yields null, and the guard below then leaves the
		// grid untouched. The "viewrow" action is likewise ignored.
		DynamicObject returnData = (DynamicObject)evt.getReturnData();
		String actionId = evt.getActionId();
		if (("addrow".equals(actionId) || "editrow".equals(actionId)) && returnData != null) {
			// Example: on "addrow" createNewEntryRow appends a row (index 3 for a grid of three
			// rows) and every field below is written there. On "editrow" the values overwrite the
			// focused row.
			int row = "addrow".equals(actionId) ? getModel().createNewEntryRow("entryentity") : getModel().getEntryCurrentRowIndex("entryentity");
			// 出差类型
			getModel().setValue("traveltype", returnData.get("traveltype"), row);
			// 计算名称
			getModel().setValue("calculname", returnData.get("calculname"), row);
			// 日期区间条件
			getModel().setValue("daterangecondition", returnData.get("daterangecondition"), row);
			// 计算描述
			getModel().setValue("calculdes", returnData.get("calculdes"), row);
			// 限制区间值
			getModel().setValue("limitscope", returnData.get("limitscope"), row);
			// 出差时长
			getModel().setValue("travelmeter", returnData.get("travelmeter"), row);
			// 变更时长
			getModel().setValue("travelchange", returnData.get("travelchange"), row);
			// Some returned keys differ from the grid's keys: originalprj feeds originalatt,
			// bfroundingrule feeds roundrule, and resultprj feeds roundatt.
			getModel().setValue("travelsystem", returnData.get("travelsystem"), row);
			// 计算时长配置点
			getModel().setValue("originalatt", returnData.get("originalprj"), row);
			// 出差来源
			getModel().setValue("tripsource", returnData.get("tripsource"), row);
			// 计算基准取整规则
			getModel().setValue("roundrule", returnData.get("bfroundingrule"), row);
			// 计算结果取整规则
			getModel().setValue("roundatt", returnData.get("resultprj"), row);
		}
	}

	/**
	 * 校验分录中关联配置点的最早生效日期，应早于等于本出差计算规则的生效日期。
	 *
	 * @return 校验通过返回 true，否则取消操作并返回 false
	 */
	private boolean judgeBsEd(Date ruleBsEd, DynamicObject entry, String key, BeforeDoOperationEventArgs args) {
		// The check is skipped when the row has no value for the field or the rule has no
		// effective date. Because after() is strict, a firstbsed equal to the rule's bsed passes.
		// Example: a firstbsed one day later than bsed fails, cancels the operation and returns
		// false.
		DynamicObject hisDy = entry.getDynamicObject(key);
		if (hisDy != null && ruleBsEd != null) {
			Date firstEffDate = hisDy.getDate("firstbsed");
			if (firstEffDate != null && firstEffDate.after(ruleBsEd)) {
				this.getView().showErrorNotification(ResManager.loadKDString("{0}规则关联配置点的最早生效日期应早于或等于该规则生效日期，请修改。", "TravelRuleEdit_4", "wtc-wtp-formplugin",
						new Object[] { BillTypeEnum.EVECTIONBILL.getBillName() }));
				args.setCancel(true);
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断当前分录行是否为空分录（日期区间条件为空的即为空行）
	 */
	private boolean isNullRow(DynamicObject dynamicObject) {
		// 日期区间条件
		return isNull(dynamicObject.get("daterangecondition"));
	}

	/**
	 * Returns true as soon as any argument is null. Called with no arguments, it returns false.
	 */
	private boolean isNull(Object... obj) {
		for (Object o : obj) {
			if (Objects.isNull(o)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 监听事件
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		//给基本F7设置监听
		addBeforeF7("originalatt", "roundatt");
		EntryGrid formulaEntryGrid = (EntryGrid) getView().getControl("entryentity");
		// Hyperlink clicks on grid cells open the read-only row view in hyperLinkClick.
		formulaEntryGrid.addHyperClickListener(this);
	}

	private void addBeforeF7(String... signs) {
		for (String sign : signs) {
			BasedataEdit fieldEdit = (BasedataEdit) getView().getControl(sign);
			// Controls that are not present on the view are skipped instead of causing a failure.
			if (Objects.nonNull(fieldEdit)) {
				fieldEdit.addBeforeF7SelectListener(this);
			}
		}
	}

	/**
	 * 选择事件
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
		// 不允许多选
		listShowParameter.setMultiSelect(false);
		// The picker filter depends on the rule's effective date, so with no date the selection is
		// cancelled instead of listing every configuration point.
		Date startDate = getModel().getDataEntity().getDate("bsed");
		if (Objects.isNull(startDate)) {
			beforeF7SelectEvent.setCancel(true);
			getView().showErrorNotification(ResManager.loadKDString("请按要求填写“生效日期”。", "AttendPlanEdit_0", "wtc-wtp-formplugin"));
		} else {
			// The filter "firstbsed < bsed OR firstbsed = bsed" keeps only configuration points
			// effective on or before the rule's date. This matches the condition judgeBsEd
			// enforces at save time.
			beforeF7SelectEvent.addCustomQFilter(new QFilter("firstbsed", "<", startDate).or("firstbsed", "=", startDate));
		}

	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
		String fieldName = hyperLinkClickEvent.getFieldName();
		// Only the traveltype column opens the detail form. It opens in VIEW status, and its
		// "viewrow" callback is not handled in closedCallBack, so nothing is written back.
		if ("traveltype".equals(fieldName)) {
			DynamicObject dynamicObject = getModel().getEntryEntity("entryentity")
					.get(hyperLinkClickEvent.getRowIndex());
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			formShowParameter.setStatus(OperationStatus.VIEW);
			formShowParameter.setFormId("wtp_tripcalculrule");
			formShowParameter.setCloseCallBack(new CloseCallBack(this, "viewrow"));
			formShowParameter.setCustomParam("model", dynamicObject);
			this.getView().showForm(formShowParameter);
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
		super.beforeClosed(beforeClosedEvent);
		beforeClosedEvent.setSkipNoField(true);
		// 将两个分录字段的修改状态重置为未修改
		DynamicObject dataEntity = getModel().getDataEntity(true);
		DataEntityPropertyCollection properties = dataEntity.getDataEntityType()
				.getProperties();
		// 可能存在树形单据，需要获取全部的分录
		List<ICollectionProperty> collectionProperties = properties.getCollectionProperties(false);
		for (ICollectionProperty collectionProperty : collectionProperties) {
			// 遍历所有分录，设置不变状态
			DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection(collectionProperty.getName());
			DataEntityPropertyCollection treeEntryProperties = entryColl.getDynamicObjectType().getProperties();
			for (String propKey : SET_UN_CHANGE_FIELD) {
				// An entry type that lacks one of the fields returns null here and is skipped, so
				// only collections that have the field are touched.
				IDataEntityProperty property = (IDataEntityProperty) treeEntryProperties.get(propKey);
				if (property != null) {
					// The business-changed flag is cleared per row at the property's ordinal.
					// Edits to these two fields therefore do not trigger the unsaved-changes
					// prompt.
					entryColl.forEach(entry->entry.getDataEntityState()
							.setBizChanged(property.getOrdinal(), false));
				}
			}
		}
	}
}
