/*
 * Keeps an attendance-period parameter form's field visibility, mandatory flags and defaults in
 * step with its switches. afterBindData sets the starting state once the data is bound.
 * propertyChanged then reacts to each edit through the same helpers (dealSettleType,
 * dealWithIsAble, dealChange), so both paths follow one set of rules. Each bill switch from
 * BillSystemParamConfigEnum shows or hides its own range and unit fields, and turning a switch off
 * resets them to defaults. Every property change ends with fillUnit and a model cache update, and
 * clicking the demo button opens a modal example form.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import java.util.Date;
import java.util.EventObject;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 ***********************************************************************
 ** <p>考勤期间参数表单插件</p>
 ***********************************************************************
 */
public class PerAttPeriodParamPlugin extends HRDynamicFormBasePlugin {
	/**
	 * Switch whose value alone decides whether the settlement-type panel is visible, both on load
	 * and when it changes.
	 */
	public static final String IS_CULT = "iscult";
	/**
	 * 标签设置-是否展示标签
	 */
	public static final String IS_DISPLAY_TAG = "isdisplaytag";

	/**
	 * 标签设置-假种标签
	 */
	public static final String VACATION_TAG = "vacationtag";

	/**
	 * 标签设置-出差标签
	 */
	public static final String TRAVEL_TAG = "traveltag";

	/**
	 * 默认有效
	 */
	public static final String ISENABLE = "isenable";

	/**
	 * 结算类型面板标识
	 */
	public static final String FIELD_SETTLE_TYPE_FLEX = "settletypeflex";

	/**
	 * 生效时间字段标识
	 */
	public static final String ENABLEDATE = "enabledate";
	/**
	 * Key of the button that opens the settlement-type example; registerListener subscribes to its
	 * clicks.
	 */
	public static final String SHOW_SETTLE_DEMO = "showsettledemo";
	/**
	 * Default unit that fillUnit writes when a bill's unit field is edited to empty.
	 */
	public static final String MONTH = "month";
	/**
	 * Accepts only ASCII letters and commas, and the empty string, so "pdf,docx" passes and
	 * "pdf;doc" fails.
	 */
	private String ATTACHMENT_FORMAT = "^[a-zA-Z,]*$";
	/**
	 * Compiled once per plugin instance and reused by every attachment-format check.
	 */
	private Pattern pattern = Pattern.compile(ATTACHMENT_FORMAT);

	public static final String ATTACHMENTFORMAT = "attachmentformat";

	@Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		// click only receives events for controls registered here, so without this line the demo
		// button would do nothing.
		this.addClickListeners(SHOW_SETTLE_DEMO);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// Assumes every click source is a Control, because only that key was registered.
		Control source =  (Control)evt.getSource();
		String key = source.getKey();
		// 点击示例按钮，以模态窗口打开结算类型示例
		if(SHOW_SETTLE_DEMO.equals(key)){
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			formShowParameter.setFormId("wtte_settletypetip");
			formShowParameter.setCaption(ResManager.loadKDString("示例", "PerAttPeriodParamPlugin_1", "wtc-wtp-formplugin", new Object[0]));
			// Grants access to the example form without a separate permission check on it.
			formShowParameter.setHasRight(true);
			this.getView().showForm(formShowParameter);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
		String property = propertyChangedArgs.getProperty().getName();
		// Display tags and their two tag fields are tied together: the vacation and travel tags
		// become mandatory exactly while display is on.
		if ("isdisplaytag".equalsIgnoreCase(property)) {
			boolean isDisplayTag = this.getModel().getDataEntity().getBoolean("isdisplaytag");
			BasedataEdit vacationTag = (BasedataEdit)this.getView().getControl("vacationtag");
			BasedataEdit travelTag = (BasedataEdit)this.getView().getControl("traveltag");
			vacationTag.setMustInput(isDisplayTag);
			travelTag.setMustInput(isDisplayTag);
		} else if ("isenable".equals(property)) {
			// 考勤单据默认有效处理及生效时间
			boolean isEnable = (Boolean) this.getModel().getValue("isenable");
			this.dealWithIsAble(isEnable);
			// Switching the default-valid flag on stamps the current time, and switching it off
			// clears the effective date. dealWithIsAble above shows the date field only while the
			// flag is on.
			this.getModel().setValue(ENABLEDATE, isEnable ? new Date() : null );
		}  else if (ATTACHMENTFORMAT.equals(property)) {
			 // Both null and empty pass without a check. Anything else must match the whole
			 // pattern or it is cleared.
			 String value = this.getModel().getDataEntity().getString(ATTACHMENTFORMAT);
			if(HRStringUtils.isNotEmpty(value) && !pattern.matcher(value).matches()){
				//清空已填字段同时提示
				this.getModel().setValue(ATTACHMENTFORMAT, null);
				this.getView().showErrorNotification( ResManager.loadResFormat(
						ResManager.loadKDString("格式不正确。", "PerAttPeriodParamPlugin_0", "wtc-wtp-formplugin", new Object[0]),
						"PerAttPeriodParamPlugin_01", "wtc-wtp-formplugin", new Object[0]));
			}
		} else if (BillSystemParamConfigEnum.ABS.getKey().equals(property)) {
			dealChange(BillSystemParamConfigEnum.ABS);
		} else if (BillSystemParamConfigEnum.BUSITRIP.getKey().equals(property)) {
			dealChange(BillSystemParamConfigEnum.BUSITRIP);
		} else if (BillSystemParamConfigEnum.OT.getKey().equals(property)) {
			dealChange(BillSystemParamConfigEnum.OT);
		} else if (BillSystemParamConfigEnum.SUPPLE.getKey().equals(property)) {
			dealChange(BillSystemParamConfigEnum.SUPPLE);
		} else if (BillSystemParamConfigEnum.SHIFT.getKey().equals(property)) {
			dealChange(BillSystemParamConfigEnum.SHIFT);
		} else if (BillSystemParamConfigEnum.SIGNCARD.getKey().equals(property)) {
			dealChange(BillSystemParamConfigEnum.SIGNCARD);
		} else if (BillSystemParamConfigEnum.COUNTMSG.getKey().equals(property)) {
			dealChange(BillSystemParamConfigEnum.COUNTMSG);
		} else if (IS_CULT.equals(property)) {
			this.dealSettleType();
		} else if ("customday".equals(property)) {
			// An emptied custom day falls back to "15", the same rule dealCustomDay applies on
			// load.
			String customDay = this.getModel().getDataEntity().getString("customday");
			if (HRStringUtils.isEmpty(customDay)) {
				this.getModel().setValue("customday", "15");
			}
		}
		// Runs for every property, including those handled above, so a unit field that is edited
		// to empty gets "month".
		fillUnit(property);
		// Runs after each change so the edits above are kept in the cached model.
		getModel().updateCache();
	}

	private void fillUnit(String property){
		// Returns null when the property is not a bill's unit field, and then nothing is written.
		BillSystemParamConfigEnum byRangName =  BillSystemParamConfigEnum.getByUnitFieldName(property);
		if(null != byRangName) {
			String unit = this.getModel().getDataEntity().getString(byRangName.getUnitFieldName());
			if(HRStringUtils.isEmpty(unit)) {
				this.getModel().setValue(byRangName.getUnitFieldName(),MONTH);
			}
		}
	}

	private void dealChange(BillSystemParamConfigEnum billSystemParamConfigEnum) {
		// On a switch change the range and unit fields follow the switch. Switching off also
		// resets their values, while switching on keeps whatever is stored.
		boolean isEnable = (boolean) getModel().getValue(billSystemParamConfigEnum.getKey());
		getView().setVisible(isEnable, billSystemParamConfigEnum.getRangeFieldName());
		getView().setVisible(isEnable, billSystemParamConfigEnum.getUnitFieldName());
		if (!isEnable) {
			// For example, turning OT off sets its range to 1 and its unit to "year".
			resetDefaultValue(billSystemParamConfigEnum);//重置为默认值
		}
	}

	private void dealWithIsAble(boolean isEnable){
		//考勤单据默认有效处理
		// 生效时间控件的可见性跟随isenable
		getView().setVisible(isEnable, ENABLEDATE);
	}

	/**
	 * Order matters for the initial state: tag mandatory flags, settlement panel, custom-day
	 * default, effective-date visibility, bill fields, and last the message-queue parameters.
	 */
	@Override
	public void afterBindData(EventObject ee) {
		super.afterBindData(ee);
		// 标签设置必录设置
		boolean isDisplayTag = this.getModel().getDataEntity().getBoolean(IS_DISPLAY_TAG);
		BasedataEdit vacationTag = (BasedataEdit)this.getView().getControl(VACATION_TAG);
		BasedataEdit travelTag = (BasedataEdit) this.getView().getControl(TRAVEL_TAG);
		// The tag controls may be absent from the view, so they are null-checked here, unlike in
		// propertyChanged.
		if (vacationTag != null) {
			vacationTag.setMustInput(isDisplayTag);
		}
		if (travelTag != null) {
			travelTag.setMustInput(isDisplayTag);
		}
		// 初始化结算类型面板可见性
		this.dealSettleType();
		// 初始化默认自定义日
		this.dealCustomDay();
		//考勤单据默认有效处理
		boolean isEnable = this.getModel().getDataEntity().getBoolean(ISENABLE);
		this.dealWithIsAble(isEnable);
		dealBillFlex();
		// Writes fixed queue and region values into the model on every bind, overwriting whatever
		// was loaded.
		getModel().setValue("kdsysparametermqqueue", "wtc_wtp_attperiodparam_queue");
		getModel().setValue("kdsysparametermqregion", "wtc");
	}

	private void dealCustomDay() {
		String customDay = this.getModel().getDataEntity().getString("customday");
		if (HRStringUtils.isEmpty(customDay)) {
			this.getModel().setValue("customday", "15");
		}
	}

	// 结算类型相关方法
	private void dealSettleType() {
		boolean isCult = this.getModel().getDataEntity().getBoolean(IS_CULT);
		getView().setVisible(isCult, FIELD_SETTLE_TYPE_FLEX);
	}

	// 单据扩展相关方法
	private  void resetDefaultValue(BillSystemParamConfigEnum value) {
		// Range goes back to 1. The unit becomes "year" for absence, business trip, overtime and
		// supplement bills, and "day" for every other kind (shift, sign card, count message).
		getModel().setValue(value.getRangeFieldName(),1);//范围默认值是1
		getModel().setValue(value.getUnitFieldName(),//单位默认值按单据类型为年或天
				Sets.newHashSet(BillSystemParamConfigEnum.ABS,BillSystemParamConfigEnum.BUSITRIP,
						BillSystemParamConfigEnum.OT,BillSystemParamConfigEnum.SUPPLE).contains(value)?"year":"day");
	}

	/**
	 * Shows all seven bill switches, then sets each bill's range and unit visibility from its
	 * stored switch value, matching what dealChange does on later edits.
	 */
	public void dealBillFlex() {
		//显示各单据开关
		this.getView().setVisible(Boolean.TRUE, BillSystemParamConfigEnum.ABS.getKey());
		this.getView().setVisible(Boolean.TRUE, BillSystemParamConfigEnum.BUSITRIP.getKey());
		this.getView().setVisible(Boolean.TRUE, BillSystemParamConfigEnum.OT.getKey());
		this.getView().setVisible(Boolean.TRUE, BillSystemParamConfigEnum.SUPPLE.getKey());
		this.getView().setVisible(Boolean.TRUE, BillSystemParamConfigEnum.SHIFT.getKey());
		this.getView().setVisible(Boolean.TRUE, BillSystemParamConfigEnum.SIGNCARD.getKey());
		this.getView().setVisible(Boolean.TRUE, BillSystemParamConfigEnum.COUNTMSG.getKey());

		//根据各单据开关设置范围和单位字段的可见性
		boolean enableAbs = (boolean)this.getModel().getValue(BillSystemParamConfigEnum.ABS.getKey());
		this.getView().setVisible(enableAbs, BillSystemParamConfigEnum.ABS.getRangeFieldName());
		this.getView().setVisible(enableAbs, BillSystemParamConfigEnum.ABS.getUnitFieldName());
		// Only the absence unit field is also explicitly made editable here; the other units keep
		// their form-defined state.
		this.getView().setEnable(true, BillSystemParamConfigEnum.ABS.getUnitFieldName());

		boolean enableBusitrip = (boolean) this.getModel().getValue(BillSystemParamConfigEnum.BUSITRIP.getKey());
		this.getView().setVisible(enableBusitrip, BillSystemParamConfigEnum.BUSITRIP.getRangeFieldName());
		this.getView().setVisible(enableBusitrip, BillSystemParamConfigEnum.BUSITRIP.getUnitFieldName());

		// Like the other switches read here, this must be a non-null Boolean for the cast to
		// succeed.
		boolean enableOt = (boolean)this.getModel().getValue(BillSystemParamConfigEnum.OT.getKey());
		this.getView().setVisible(enableOt, BillSystemParamConfigEnum.OT.getRangeFieldName());
		this.getView().setVisible(enableOt, BillSystemParamConfigEnum.OT.getUnitFieldName());

		boolean enableSupple = (boolean) this.getModel().getValue(BillSystemParamConfigEnum.SUPPLE.getKey());
		this.getView().setVisible(enableSupple, BillSystemParamConfigEnum.SUPPLE.getRangeFieldName());
		this.getView().setVisible(enableSupple, BillSystemParamConfigEnum.SUPPLE.getUnitFieldName());

		boolean enableShift = (boolean)this.getModel().getValue(BillSystemParamConfigEnum.SHIFT.getKey());
		this.getView().setVisible(enableShift, BillSystemParamConfigEnum.SHIFT.getRangeFieldName());
		this.getView().setVisible(enableShift, BillSystemParamConfigEnum.SHIFT.getUnitFieldName());

		boolean enableSignCard = (boolean) this.getModel().getValue(BillSystemParamConfigEnum.SIGNCARD.getKey());
		this.getView().setVisible(enableSignCard, BillSystemParamConfigEnum.SIGNCARD.getRangeFieldName());
		this.getView().setVisible(enableSignCard, BillSystemParamConfigEnum.SIGNCARD.getUnitFieldName());

		// The count-message switch works like the others, so a stored false keeps its range and
		// unit fields hidden after load.
		boolean enableCountMsg = (boolean)this.getModel().getValue(BillSystemParamConfigEnum.COUNTMSG.getKey());
		this.getView().setVisible(enableCountMsg, BillSystemParamConfigEnum.COUNTMSG.getRangeFieldName());
		this.getView().setVisible(enableCountMsg, BillSystemParamConfigEnum.COUNTMSG.getUnitFieldName());
	}
}
