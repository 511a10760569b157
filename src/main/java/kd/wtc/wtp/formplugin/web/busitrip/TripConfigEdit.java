/*
 * Makes each number/unit pair of the trip configuration required or optional according to its
 * switch. "isadvanceapple" controls "advancenumber" and "advanceunit", "islateadvanceapple"
 * controls "lateadvancenumber" and "lateadvanceunit", and "isafterapple" controls "afternumber"
 * and "afterunit". initView applies all three before binding and again whenever any switch
 * changes.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;

/**
 * 出差配置编辑页面
 */
public class TripConfigEdit extends HRDataBaseEdit {
	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		initView();
	}

	@Override
	public void propertyChanged(PropertyChangedArgs evt) {
		super.propertyChanged(evt);
		String name = evt.getProperty().getName();
		switch (name) {
			case "isadvanceapple":
			case "islateadvanceapple":
			case "isafterapple":
				// All three pairs are reapplied on any switch change, not just the pair that
				// changed.
				initView();
				break;
			default:
				break;
		}
	}

	public void initView() {
		DynamicObject dynamicObject = this.getModel().getDataEntity();
		boolean isAdvanceApple = dynamicObject.getBoolean("isadvanceapple");
		boolean isLateAdvanceApple = dynamicObject.getBoolean("islateadvanceapple");
		boolean isAfterApple = dynamicObject.getBoolean("isafterapple");
		setMustInputByAdvanceApple(isAdvanceApple);
		// The late-advance pair passes the switch value straight through, which has the same
		// effect as the if/else helpers used for the other two pairs.
		WtbsBusinessUtils.setFieldsMustInput(getView(), isLateAdvanceApple, "lateadvancenumber", "lateadvanceunit");
		setMustInputByAfterApple(isAfterApple);
	}

	private void setMustInputByAdvanceApple(boolean advanceApple) {
		if (advanceApple) {
			WtbsBusinessUtils.setFieldsMustInput(getView(), true, "advancenumber", "advanceunit");
		} else {
			WtbsBusinessUtils.setFieldsMustInput(getView(), false, "advancenumber", "advanceunit");
		}
	}

	private void setMustInputByAfterApple(boolean isAfterApple) {
		if (isAfterApple) {
			WtbsBusinessUtils.setFieldsMustInput(getView(), true, "afternumber", "afterunit");
		} else {
			WtbsBusinessUtils.setFieldsMustInput(getView(), false, "afternumber", "afterunit");
		}
	}
}
