/*
 * List plugin that keeps the inherited filter, then orders rows by newest creation time, then
 * newest modification time.
 */
package kd.wtc.wtp.formplugin.web.quota.inconver;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class QTInConversionList extends HRDataBaseList {

	@Override
	public void setFilter(SetFilterEvent setFilterEvent) {
		super.setFilter(setFilterEvent);
		setFilterEvent.setOrderBy("createtime desc,modifytime desc");
	}

}
