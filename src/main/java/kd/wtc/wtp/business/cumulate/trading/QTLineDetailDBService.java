/*
 * Holds one shared data access helper bound to the wtte_qtlinedetail entity; the private
 * constructor keeps the class from being instantiated.
 */
package kd.wtc.wtp.business.cumulate.trading;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 定额明细的读取
 */
public final class QTLineDetailDBService {

    public static final HRBaseServiceHelper lineDetailDao = new HRBaseServiceHelper("wtte_qtlinedetail");

    private QTLineDetailDBService() {
    }
}
