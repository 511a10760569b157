/*
 * Sorts the exception scheme list by last modification time, newest first, then by number
 * descending, after the base filter.
 */
package kd.wtc.wtp.formplugin.web.ex;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description 例外方案列表
 */
public class ExSchemeList extends HRDataBaseList {

	@Override
	public void setFilter(SetFilterEvent setFilterEvent) {
		super.setFilter(setFilterEvent);
		setFilterEvent.setOrderBy("modifytime desc,number desc");
	}
	
}
