/*
 * Lists qualification items after the base filter setup, newest created first, with ties broken by
 * the latest modification.
 */
package kd.wtc.wtp.formplugin.web.quota.qulification;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @description 资质项列表界面控制
 */

public class QTQualificationList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        setFilterEvent.setOrderBy("createtime desc,modifytime desc");
    }
}
