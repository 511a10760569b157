/*
 * List plugin that sorts exception processes by modifytime, newest first, then by number
 * descending to break ties.
 */
package kd.wtc.wtp.formplugin.web.ex;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class ExProcessList extends HRDataBaseList {

    public static final Map<String, String> PAGES = new HashMap<>();

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        evt.setOrderBy("modifytime desc,number desc");
    }
}
