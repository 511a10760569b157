/*
 * Backs a popup form that edits one qualification entry. It loads the entry passed in by the
 * opening form into the model and keeps paired fields mutually exclusive as the quality type and
 * limit method change. It blocks operations while the limit value that the chosen method needs is
 * empty. On the "ok" operation it packs the model into a map that goes back to the parent view.
 * Loading and returning both walk the same ENTRYFIELDS list, and the "bsed" date set at bind time
 * later filters the condattitem picker.
 */
package kd.wtc.wtp.formplugin.web.quota.qulification;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtp.constants.mobile.quota.QTQualificationInfo;
import kd.wtc.wtp.constants.quota.QTQualificationConstants;
import kd.wtc.wtp.enums.quota.QTLimitMethodEnum;
import kd.wtc.wtp.enums.quota.QTQualityTypeEnum;

/**
 * @description 编辑资质信息控制
 */

public class QTQualificationInfoPlugin extends HRDynamicFormBasePlugin implements QTQualificationConstants, BeforeF7SelectListener {

	private static final String OK_OPKEY = "ok";

	/**
	 *  初始化模型值
	 *
	 * @param eventObject
	 */
	@Override
	public void beforeBindData(EventObject eventObject) {
		// The "createorg" custom parameter must be a map holding the keys createorg, bsed and
		// entry; if the opener leaves it out, paramMap is null and the next line fails.
		Map<String, Object> paramMap = (Map) this.getView().getFormShowParameter().getCustomParams().get("createorg");
		this.getModel().setValue("createorg", paramMap.get("createorg"));
		this.getModel().setValue("bsed", paramMap.get("bsed"));
		JSONObject entry = (JSONObject)paramMap.get("entry");
		if (entry != null) {
			for (String field : ENTRYFIELDS) {
				// The rulecondition and resultm fields are not copied in from the entry; on
				// return, setParentDate builds them from QTQualificationInfo instead.
				if (!"rulecondition".equals(field) && !"resultm".equals(field)) {
					// These base-data fields arrive as JSON objects, so only their "id" is set as
					// the primary key, and an absent object clears the field with null.
					if ("condattitem".equals(field) || "varcondition".equals(field)) {
						JSONObject jsonObject = entry.getJSONObject(field);
						Object pk = jsonObject != null ? jsonObject.getLong("id") : null;
						this.getModel().setValue(field, pk);
					} else {
						this.getModel().setValue(field, entry.get(field));
					}
				}
			}
		}
	}

	@Override
	public void registerListener(final EventObject event) {
		// The cast assumes the condattitem control is a base-data edit.
		BasedataEdit fieldEdit = (BasedataEdit)this.getView().getControl("condattitem");
		fieldEdit.addBeforeF7SelectListener(this);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		// Limits the attendance item picker to items whose firstbsed falls on or before the form's
		// bsed, so items that start later are hidden.
		Date bsed = (Date)this.getModel().getValue("bsed");
		QFilter corQfliter = new QFilter("firstbsed", "<=", bsed);
		beforeF7SelectEvent.addCustomQFilter(corQfliter);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		// Any operation, not only "ok", is cancelled while the required limit value is empty.
		if (!this.checkZero()) {
			args.setCancel(true);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		String opKey = afterDoOperationEventArgs.getOperateKey();
		if ("ok".equals(opKey)) {
			IFormView view = this.getView();
			IFormView parentView = view.getParentView();
			// With no parent view there is nowhere to return data, so the form stays open.
			if (parentView == null) {
				return;
			}
			Map<String, Object> data = new HashMap<>(16);
			// The order matters: fill the map, hand it to the parent, push the action to the
			// parent view, and only then close.
			this.setParentDate(data);
			view.returnDataToParent(data);
			view.sendFormAction(parentView);
			view.close();
		}
	}

	/**
	 * Checks for a null value rather than zero. The fixed-value method requires limitquatitym, and
	 * any other method code, including null, requires limitprecentgm. It returns false and marks
	 * the empty field with an error tip.
	 */
	private boolean checkZero() {
		DynamicObject dy = this.getModel().getDataEntity();
		String tip = ResManager.loadKDString("值不能为空", "QTQualificationInfoPlugin_0", "wtc-wtp-formplugin", new Object[0]);
		BigDecimal limitquatity = dy.getBigDecimal("limitquatitym");
		BigDecimal limitprecentg = dy.getBigDecimal("limitprecentgm");
		String limitmethod = dy.getString("limitmethodm");
		boolean tag = true;
		List<FieldTip> tipsList = new ArrayList<>(16);
		if (QTLimitMethodEnum.FIXED_VALE.getCode().equals(limitmethod)) {
			if (limitquatity == null) {
				FieldTip fieldTip = this.createTip("limitquatitym", tip);
				tipsList.add(fieldTip);
				tag = false;
			}
		} else if (limitprecentg == null) {
			FieldTip fieldTip = this.createTip("limitprecentgm", tip);
			tipsList.add(fieldTip);
			tag = false;
		}

		// Called even when the list is empty.
		this.getView().showFieldTips(tipsList);
		return tag;
	}

	/**
	 * Builds a failed, error-level tip bound to the given field key.
	 */
	private FieldTip createTip(String fieldName, String tip) {
		FieldTip fieldTip = new FieldTip();
		fieldTip.setSuccess(false);
		fieldTip.setTip(tip);
		fieldTip.setTipsType(FieldTip.FieldTipsTypes.scope);
		fieldTip.setFieldKey(fieldName);
		fieldTip.setLevel(FieldTip.FieldTipsLevel.Error);
		return fieldTip;
	}

	private void setParentDate(Map<String, Object> data) {
		DynamicObject dynamicObject = this.getModel().getDataEntity();
		QTQualificationInfo qualificationInfo = new QTQualificationInfo();
		// changToMobile reads the entity, and its getters then supply the rulecondition and
		// resultm values.
		qualificationInfo.changToMobile(dynamicObject);
		for (String field : ENTRYFIELDS) {
			if ("rulecondition".equals(field)) {
				data.put(field, qualificationInfo.getRuleCondition());
			}else if ("resultm".equals(field)){
				data.put(field, qualificationInfo.getResult());
			} else if ("condattitem".equals(field) || "varcondition".equals(field)) {
				// Base-data fields go back as their primary key only, or null when unset.
				DynamicObject dynamicObject1 = this.getModel().getDataEntity().getDynamicObject(field);
				Object pk = dynamicObject1 != null ? dynamicObject1.getPkValue() : null;
				data.put(field, pk);
			} else {
				data.put(field, this.getModel().getValue(field));
			}
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs pro) {
		String name = pro.getProperty().getName();
		ChangeData[] changeSet = pro.getChangeSet();
		// Only the first change entry is read, so at least one is assumed.
		ChangeData changeData = changeSet[0];
		if ("qualitytype".equals(name)) {
			// An ATTITEM type makes condattitem required and clears varcondition; any other type
			// does the reverse.
			boolean mustInput = QTQualityTypeEnum.ATTITEM.getCode().equals(changeData.getNewValue());
			FieldEdit attControl = (FieldEdit) this.getView().getControl("condattitem");
			FieldEdit conditionControl = (FieldEdit) this.getView().getControl("varcondition");
			attControl.setMustInput(mustInput);
			conditionControl.setMustInput(!mustInput);
			if (mustInput) {
				this.getModel().setValue("varcondition", null);
			} else {
				this.getModel().setValue("condattitem", null);
			}

			// Refreshes both controls so the new required marks and cleared values show.
			this.getView().updateView("condattitem");
			this.getView().updateView("varcondition");
		}
		if ("limitmethodm".equals(name)) {
			// The fixed-value method requires the quantity and clears the percentage; any other
			// method does the reverse.
			boolean isFixedValue = QTLimitMethodEnum.FIXED_VALE.getCode().equals(changeData.getNewValue());
			FieldEdit preControl = (FieldEdit) this.getView().getControl("limitprecentgm");
			FieldEdit quatityControl = (FieldEdit) this.getView().getControl("limitquatitym");
			preControl.setMustInput(!isFixedValue);
			quatityControl.setMustInput(isFixedValue);
			if (isFixedValue) {
				this.getModel().setValue("limitprecentgm", null);
			} else {
				this.getModel().setValue("limitquatitym", null);
			}
			this.getView().updateView("limitprecentgm");
			this.getView().updateView("limitquatitym");
		}
	}
}
