/*
 * Guards form views against a missing or too-early start date read from the "bsed" field. The
 * check methods read that date from the view's model, or from the parent view's model for
 * sub-pages. When the date is null they show a tip notification and return false; the F7 variants
 * also cancel the selection event. The validate methods compare a referenced object's first start
 * date with the date and show an error notification naming the first object that starts later.
 * Messages come from ExKDStringHelper, formatted with Locale.ROOT.
 */
package kd.wtc.wtp.formplugin.web.ex.common;

import java.util.Date;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;

public class ExCommonViewService {

    public static boolean checkBeSd(IFormView view) {
        Date bsed = (Date) view.getModel().getValue("bsed");
        if (bsed == null) {
            view.showTipNotification(ExKDStringHelper.beSdCheck());
            return false;
        }
        return true;
    }

    public static boolean checkBeSdBeforeF7Select(IFormView view, BeforeF7SelectEvent args) {
        Date bsed = (Date) view.getModel().getValue("bsed");
        return checkBeSdBeforeF7Select(bsed, view, args);
    }

    /**
     * Reads the date from the parent view's model, for a sub-page whose own model lacks the "bsed"
     * value.
     */
    public static boolean checkBeSdBeforeF7SelectWithSubPage(IFormView view, BeforeF7SelectEvent args) {
        Date bsed = (Date) view.getParentView().getModel().getValue("bsed");
        return checkBeSdBeforeF7Select(bsed, view, args);
    }

    /**
     * A null date cancels the event, so no lookup list opens.
     */
    public static boolean checkBeSdBeforeF7Select(Date bsed, IFormView view, BeforeF7SelectEvent args) {
        if (bsed == null) {
            view.showTipNotification(ExKDStringHelper.beSdCheck());
            args.setCancel(true);
            return false;
        }
        // Only offer entries that already take effect on or before the selected start date
        args.addCustomQFilter(new QFilter("firstbsed", "<=", bsed));
        return true;
    }

    /**
     * setSd names the reference field on the data entity. A null date stops before the reference
     * is read, and an empty reference passes.
     */
    public static boolean validateBeSd(IFormView view, String setSd) {
        DynamicObject obj = view.getModel().getDataEntity();
        Date bsed = obj.getDate("bsed");
        if (bsed == null) {
            view.showTipNotification(ExKDStringHelper.beSdCheck());
            return false;
        }
        DynamicObject setObj = obj.getDynamicObject(setSd);
        if (setObj != null) {
            String name = setObj.getString("name");
            String deSdCheck = ExKDStringHelper.schemeDeSdCheck();
            Date firstBsed = setObj.getDate("firstbsed");
            // The check is strict, so equal dates pass. For example, a first start date on the
            // 10th against a start date on the 5th fails.
            if (firstBsed.after(bsed)) {
                view.showErrorNotification(String.format(Locale.ROOT, deSdCheck, name));
                return false;
            }
        }
        return true;
    }

    public static boolean validateBeSd(IFormView view, Date bsed, int type, DynamicObject setObj) {
        if (setObj != null) {
            String name = setObj.getString("name");
            // Only types 3 and 4 pick a message; any other type formats an empty string.
            String deSdCheck = "";
            if (type == 3) {
                deSdCheck = ExKDStringHelper.ruleDeSdCheck();
            } else if (type == 4) {
                deSdCheck = ExKDStringHelper.configDeSdCheck();
            }
            // Objects without a "firstbsed" property are compared by their own "bsed" instead.
            Date firstBsed = setObj.containsProperty("firstbsed") ? setObj.getDate("firstbsed") : setObj.getDate("bsed");
            if (firstBsed.after(bsed)) {
                view.showErrorNotification(String.format(Locale.ROOT, deSdCheck, name));
                return false;
            }
        }
        return true;
    }

    public static boolean validateBeSdBeforeSave(IFormView view, Date bsed, DynamicObjectCollection baseDataColl,
                                                 int type) {
        // A null or empty collection passes. Type 2 adds the process message that the
        // single-object overload lacks.
        if (baseDataColl != null && !baseDataColl.isEmpty()) {
            String deSdCheck = "";
            if (type == 3) {
                deSdCheck = ExKDStringHelper.ruleDeSdCheck();
            } else if (type == 2) {
                deSdCheck = ExKDStringHelper.processDeSdCheck();
            } else if (type == 4) {
                deSdCheck = ExKDStringHelper.configDeSdCheck();
            }
            // Returns at the first entry that starts too late, so at most one error is shown even
            // when several entries fail.
            for (DynamicObject obj : baseDataColl) {
                // Each entry's name and first start date are read through its "fbasedataid"
                // reference.
                String name = ((OrmLocaleValue) obj.get("fbasedataid.name")).getLocaleValue();
                Date firstBsed = (Date) obj.get("fbasedataid.firstbsed");
                if (firstBsed.after(bsed)) {
                    view.showErrorNotification(String.format(Locale.ROOT, deSdCheck, name));
                    return false;
                }
            }
        }
        return true;
    }
}
