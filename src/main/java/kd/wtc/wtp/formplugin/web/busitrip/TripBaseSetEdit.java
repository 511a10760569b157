/*
 * Edits a trip rule's basic settings. The "applyspan" combo's options follow "unit": "A" copies
 * the options of the "applyspanday" field and "B" those of "applyspanhour". Each of three
 * number/unit pairs (advance, late advance, after) has its number cleared with a tip when it is
 * zero, unless its unit is "C". Before any operation, a null "travelminnumber" becomes 0. On
 * save-like operations, the code then checks that the minimum does not exceed a nonzero maximum,
 * and fills null maximum and period numbers with 0.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * @Description 出差规则（基本规则）编辑页面
 */
public class TripBaseSetEdit extends HRDataBaseEdit {

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// Options are rebuilt before binding so that a saved "applyspan" value shows against the
		// list for its unit.
		initApplySpanComboEdit();
	}

	@Override
	public void propertyChanged(PropertyChangedArgs evt) {
		String name = evt.getProperty().getName();
		switch (name) {
		case "advanceunit":
		case "advancenumber":
			// A change to either field of a pair rechecks that pair, so changing the unit away
			// from "C" also catches a zero entered earlier.
			updateval("advancenumber", "advanceunit");
			break;
		case "lateadvanceunit":
		case "lateadvancenumber":
			updateval("lateadvancenumber", "lateadvanceunit");
			break;
		case "afterunit":
		case "afternumber":
			updateval("afternumber", "afterunit");
			break;
		case "unit":
			// The old duration is cleared first because it belongs to the other unit's option
			// list.
			this.getModel().setValue("applyspan", null);
			initApplySpanComboEdit();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化时长下拉框
	 */
	private void initApplySpanComboEdit() {
		// A unit other than "A" or "B", including empty, leaves the current options untouched.
		String unit = this.getModel().getDataEntity().getString("unit");
		ComboEdit applySpan = this.getControl("applyspan");
		if ("A".equals(unit)) {
			ComboEdit applySpanItems = this.getControl("applyspanday");
			ComboProp comboProp = (ComboProp) applySpanItems.getProperty();
			applySpan.setComboItems(parseMapToComboItem(comboProp.getComboItems()));
		} else if ("B".equals(unit)) {
			ComboEdit applySpanItems = this.getControl("applyspanhour");
			ComboProp comboProp = (ComboProp) applySpanItems.getProperty();
			applySpan.setComboItems(parseMapToComboItem(comboProp.getComboItems()));
		}
	}

	/**
	 * 下拉框转换工具
	 */
	private List<ComboItem> parseMapToComboItem(List<ValueMapItem> valueMapItems) {
		// Each metadata item becomes one combo item, in the same order, with its value kept and
		// its name used as the caption.
		List<ComboItem> propertyItems = Lists.newArrayListWithExpectedSize(valueMapItems.size());
		for (ValueMapItem valueMapItem : valueMapItems) {
			ComboItem comboItem = new ComboItem();
			comboItem.setValue(valueMapItem.getValue());
			comboItem.setCaption(valueMapItem.getName());
			propertyItems.add(comboItem);
		}
		return propertyItems;
	}

	private void updateval(String name, String fieldAdvanceOrAfterUnit) {

		BigDecimal afterOrAdvanceNum = this.getModel().getDataEntity().getBigDecimal(name);
		String targetVal = this.getModel().getDataEntity().getString(fieldAdvanceOrAfterUnit);
		// Unit "C" permits a zero number, so no check is made.
		if (HRStringUtils.equals("C", targetVal)) {
			return;
		}
		// Only an exact zero is cleared; null and nonzero values stay. For example,
		// "advancenumber" 0 with unit "A" becomes null and shows the tip.
		if ((afterOrAdvanceNum != null && afterOrAdvanceNum.compareTo(BigDecimal.ZERO) == 0)) {
			this.getModel().setValue(name, null);
			this.getView()
					.showTipNotification(
							ResManager.loadKDString("仅在考勤期间条件下，可将最大期限数设置为0。", "TripBaseSetEdit_01",
									"wtc-wtp-formplugin"));
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// "obj" captures the minimum before it is defaulted. This runs for every operation, not
		// just saves.
		DynamicObject dataEntity = this.getModel().getDataEntity(true);
		Object obj = dataEntity.get("travelminnumber");
		if (obj == null) {
			dataEntity.set("travelminnumber", 0);
		}
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		switch (operateKey) {
		case "save":
		case "submit":
		case "saveandnew":
		case "submitandaudit":
		case "confirmchange":
		case "confirmchangenoaudit":
			Object max = dataEntity.get("travelmaxnumber");
			// When the minimum was null, "obj" is still null, so the comparison is skipped even
			// though the field is now 0. For example, min null and max 5 set min to 0 without a
			// check.
			if (max != null && obj != null) {
				BigDecimal minBigDecimal = dataEntity.getBigDecimal("travelminnumber");
				BigDecimal maxBigDecimal = dataEntity.getBigDecimal("travelmaxnumber");
				// A maximum of 0 disables the check. Min 3 with max 2 cancels the save, while min
				// 3 with max 0 passes.
				if (maxBigDecimal.compareTo(BigDecimal.ZERO) != 0 && minBigDecimal.compareTo(maxBigDecimal) > 0) {
					this.getView().showErrorNotification(
							ResManager.loadKDString("“最大{0}时长”必须大于等于“最小{1}时长”。", "TripBaseSetEdit_02",
									"wtc-wtp-formplugin", BillTypeEnum.EVECTIONBILL.getBillName(), BillTypeEnum.EVECTIONBILL.getBillName()));
					args.setCancel(true);
					return;
				}
			}
			// The maximum is defaulted only after the comparison, so a null maximum never takes
			// part in it.
			if (max == null) {
				dataEntity.set("travelmaxnumber", 0);
			}
			// 期限数为空时设置为0
			setDefault(dataEntity, "advancenumber");
			setDefault(dataEntity, "lateadvancenumber");
			setDefault(dataEntity, "afternumber");
			break;
		default:
			break;
		}
	}

	/**
	 * Only null is replaced; an existing value, including 0, is kept.
	 */
	private void setDefault(DynamicObject dataEntity, String key) {
		Object value = dataEntity.get(key);
		if (value == null) {
			dataEntity.set(key, 0);
		}
	}
}
