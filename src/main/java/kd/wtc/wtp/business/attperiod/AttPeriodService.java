package kd.wtc.wtp.business.attperiod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 考勤周期：期间的循环生成、编码、日期和必录校验
 */
public final class AttPeriodService {

    private static final String BUNDLE = "wtc-wtp-formplugin";

    private static final String LOOP_MONTH = "A";

    private static final String LOOP_HALF_MONTH = "B";

    private static final String LOOP_DAYS = "C";

    private static final String LAST_DAY = "31";

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * English letters, digits and the characters @#$%^&*[]-_.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("^[A-Za-z0-9@#$%^&*\\[\\]\\-_.]*$");

    private AttPeriodService() {
    }

    /**
     * Whole days from the first date to the second, e.g. 1 for two days that follow each other.
     */
    public static int calculateTotalDays(Date beginDate, Date endDate) {
        return (int) TimeUnit.MILLISECONDS.toDays(dayStart(endDate).getTime() - dayStart(beginDate).getTime()
                + TimeUnit.HOURS.toMillis(12));
    }

    private static Date dayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getYesterday(Date date) {
        return addDays(date, -1);
    }

    public static Date getTomorrow(Date date) {
        return addDays(date, 1);
    }

    private static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * One monthly period: returns its begin (the calendar's date), puts its end into endCalendar and moves
     * beginCalendar to the next period's begin, a month later on the start day periodDate ("31" or a day
     * past the month's end stands for the month's last day).
     */
    public static Date cycleMonth(Calendar beginCalendar, Calendar endCalendar, String periodDate) {
        Date beginDate = beginCalendar.getTime();
        beginCalendar.add(Calendar.MONTH, 1);
        if (HRStringUtils.isNotEmpty(periodDate)) {
            beginCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth(beginCalendar, periodDate));
        }
        endCalendar.setTime(getYesterday(beginCalendar.getTime()));
        return beginDate;
    }

    /**
     * One half-monthly period: returns its begin (the calendar's date) and moves beginCalendar to the next
     * begin: the later of the two start days (firstperioddate, secondperioddate) in the same month, else the
     * earlier one in the next month. "31" stands for the month's last day.
     */
    public static Date cycleHalfMonth(Map<String, Object> data, Calendar beginCalendar) {
        Date beginDate = beginCalendar.getTime();
        String first = (String) data.get("firstperioddate");
        String second = (String) data.get("secondperioddate");
        int day = beginCalendar.get(Calendar.DAY_OF_MONTH);
        int later = Math.max(dayOfMonth(beginCalendar, first), dayOfMonth(beginCalendar, second));
        if (day < later) {
            beginCalendar.set(Calendar.DAY_OF_MONTH, later);
        } else {
            beginCalendar.set(Calendar.DAY_OF_MONTH, 1);
            beginCalendar.add(Calendar.MONTH, 1);
            beginCalendar.set(Calendar.DAY_OF_MONTH,
                    Math.min(dayOfMonth(beginCalendar, first), dayOfMonth(beginCalendar, second)));
        }
        return beginDate;
    }

    private static int dayOfMonth(Calendar calendar, String day) {
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return LAST_DAY.equals(day) ? max : Math.min(Integer.parseInt(day), max);
    }

    /**
     * A period's code and name: prefix, the main part (its rule "A", "B" or "C" turned into text by
     * nameMainFunction), suffix, then the sequence within the month (seq from 0) as a number of
     * serialNumber digits (none when 0).
     */
    public static String generatePeriodCode(String namePrefix, String nameMain, String namePostfix, int serialNumber,
                                            int seq, Function<String, String> nameMainFunction) {
        StringBuilder sb = new StringBuilder();
        sb.append(namePrefix == null ? "" : namePrefix);
        sb.append(nameMain == null ? "" : nameMainFunction.apply(nameMain));
        sb.append(namePostfix == null ? "" : namePostfix);
        if (serialNumber > 0) {
            sb.append(String.format("%0" + serialNumber + "d", seq + 1));
        }
        return sb.toString();
    }

    /**
     * Shows on "periodcodeexample" the code that the naming fields give to a first period beginning today.
     */
    public static void generatePeriodNameOrCode(String key, IDataModel model) {
        DynamicObject dataEntity = model.getDataEntity();
        Date today = new Date();
        String example = generatePeriodCode(dataEntity.getString("nameprefix"), dataEntity.getString("namemain"),
                dataEntity.getString("namepostfix"), dataEntity.getInt("serialnumber"), 0,
                nameMain -> LOOP_MONTH.equals(nameMain) ? new SimpleDateFormat("yyyyMM").format(today)
                        : new SimpleDateFormat("yyyyMMdd").format(today));
        model.setValue("periodcodeexample", example);
    }

    /**
     * True for an empty value or one of English letters, digits and @#$%^&*[]-_.
     */
    public static boolean validateCodeOrName(String value) {
        return value == null || CODE_PATTERN.matcher(value).matches();
    }

    /**
     * Shows and requires the loop fields of the loop type: the start day for monthly (A), the two start days
     * for half-monthly (B), the base date and days for a loop of days (C); hides the others.
     */
    public static void setLoopTypeMustInput(IFormView view, IDataModel model) {
        String loopType = model.getDataEntity().getString("looptype");
        setLoopField(view, "perioddate", LOOP_MONTH.equals(loopType));
        setLoopField(view, "firstperioddate", LOOP_HALF_MONTH.equals(loopType));
        setLoopField(view, "secondperioddate", LOOP_HALF_MONTH.equals(loopType));
        setLoopField(view, "loopbegindate", LOOP_DAYS.equals(loopType));
        setLoopField(view, "perioddays", LOOP_DAYS.equals(loopType));
    }

    private static void setLoopField(IFormView view, String key, boolean used) {
        view.setVisible(used, key);
        FieldEdit field = view.getControl(key);
        field.setMustInput(used);
    }

    /**
     * The loop fields must be filled before periods are generated or the attendance period is saved; an
     * error names the first empty one.
     */
    public static boolean validateBeforeBatchAdd(IFormView view, IDataModel model) {
        DynamicObject dataEntity = model.getDataEntity();
        Map<String, String> required = new LinkedHashMap<>(8);
        required.put("looptype", ResManager.loadKDString("循环方式", "AttPeriodService_5", BUNDLE));
        required.put("defaultmhsa", ResManager.loadKDString("日期归属规则", "AttPeriodService_6", BUNDLE));
        String loopType = dataEntity.getString("looptype");
        if (LOOP_MONTH.equals(loopType)) {
            required.put("perioddate", ResManager.loadKDString("期间起始日", "AttPeriodService_7", BUNDLE));
        } else if (LOOP_HALF_MONTH.equals(loopType)) {
            required.put("firstperioddate", ResManager.loadKDString("首期间起始日", "AttPeriodService_8", BUNDLE));
            required.put("secondperioddate", ResManager.loadKDString("次期间起始日", "AttPeriodService_9", BUNDLE));
        } else if (LOOP_DAYS.equals(loopType)) {
            required.put("loopbegindate", ResManager.loadKDString("循环基准起始日期", "AttPeriodService_10", BUNDLE));
            required.put("perioddays", ResManager.loadKDString("期间天数", "AttPeriodService_11", BUNDLE));
        }
        for (Map.Entry<String, String> field : required.entrySet()) {
            Object value = dataEntity.get(field.getKey());
            if (value == null || "".equals(value) || value instanceof Number && ((Number) value).longValue() == 0L) {
                view.showErrorNotification(String.format(ResManager.loadKDString("请填写“%s”。",
                        "AttPeriodService_0", BUNDLE), field.getValue()));
                return false;
            }
        }
        return true;
    }

    /**
     * The data that the batch add dialog works on: the loop and naming fields, the existing periods (by
     * begin date, each with its begin, end and code) and their first begin and last end as texts.
     */
    public static Map<String, Object> setDataBeforeBatchAdd(DynamicObject dataEntity, DynamicObjectCollection entries) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        Map<String, Object> data = new HashMap<>(32);
        data.put("defaultmhsa", dataEntity.getLong("defaultmhsa.id"));
        data.put("looptype", dataEntity.getString("looptype"));
        data.put("createorg", dataEntity.getLong("createorg.id"));
        data.put("perioddate", dataEntity.getString("perioddate"));
        data.put("firstperioddate", dataEntity.getString("firstperioddate"));
        data.put("secondperioddate", dataEntity.getString("secondperioddate"));
        Date loopBeginDate = dataEntity.getDate("loopbegindate");
        data.put("loopbegindate", loopBeginDate == null ? null : format.format(loopBeginDate));
        data.put("perioddays", dataEntity.getInt("perioddays"));
        data.put("nameprefix", dataEntity.getString("nameprefix"));
        data.put("namemain", dataEntity.getString("namemain"));
        data.put("namepostfix", dataEntity.getString("namepostfix"));
        data.put("serialnumber", dataEntity.getInt("serialnumber"));
        List<Map<String, Object>> periods = new ArrayList<>(entries.size());
        entries.stream().filter(entry -> entry.getDate("begindate") != null && entry.getDate("enddate") != null)
                .sorted(Comparator.comparing(entry -> entry.getDate("begindate"))).forEach(entry -> {
                    Map<String, Object> period = new HashMap<>(4);
                    period.put("begindate", entry.getDate("begindate"));
                    period.put("enddate", entry.getDate("enddate"));
                    period.put("periodcode", entry.getString("periodcode"));
                    periods.add(period);
                });
        if (!periods.isEmpty()) {
            data.put("begindate", format.format((Date) periods.get(0).get("begindate")));
            data.put("enddate", format.format((Date) periods.get(periods.size() - 1).get("enddate")));
        }
        data.put("attperiodentry", periods);
        return data;
    }

    /**
     * True when the new period lies wholly before or after the existing ones (or there are none).
     */
    public static boolean validateBeginEndDateSection(Date beginTemp, Date endTemp, Date beginDate, Date endDate) {
        if (beginTemp == null || endTemp == null) {
            return true;
        }
        return endDate.before(beginTemp) || beginDate.after(endTemp);
    }

    /**
     * True for a row whose code, name, dates and date ascription rule are all empty.
     */
    public static boolean isEmptyEntry(DynamicObject entry) {
        for (String key : new String[]{"periodcode", "periodname", "begindate", "enddate", "mhsa"}) {
            Object value = entry.get(key);
            if (value != null && !"".equals(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An error naming the first two periods (by row number) whose dates overlap, or null.
     */
    public static String calculateDateConflict(DynamicObjectCollection entries) {
        List<DynamicObject> rows = new ArrayList<>(entries);
        rows.removeIf(row -> row.getDate("begindate") == null || row.getDate("enddate") == null);
        rows.sort(Comparator.comparing(row -> row.getDate("begindate")));
        for (int i = 1; i < rows.size(); i++) {
            if (!rows.get(i).getDate("begindate").after(rows.get(i - 1).getDate("enddate"))) {
                return String.format(ResManager.loadKDString("第%1$s行与第%2$s行的考勤期间日期重叠。",
                        "AttPeriodService_1", BUNDLE), rows.get(i - 1).getString("seq"), rows.get(i).getString("seq"));
            }
        }
        return null;
    }

    /**
     * An error naming the first dated period without its ascription year or month, or empty.
     */
    public static String checkYearMouthExist(DynamicObjectCollection entries) {
        for (DynamicObject entry : entries) {
            boolean dated = entry.getDate("begindate") != null && entry.getDate("enddate") != null;
            if (dated && (isEmpty(entry.getString("ascriptionyear")) || isEmpty(entry.getString("ascriptionmonth")))) {
                return String.format(ResManager.loadKDString("请填写第%s行的归属年月。", "AttPeriodService_2", BUNDLE),
                        entry.getString("seq"));
            }
        }
        return "";
    }

    /**
     * An error naming the first period that begins before its date ascription rule's first effective
     * date, or empty.
     */
    public static String checkDateAttributionRules(DynamicObjectCollection entries) {
        for (DynamicObject entry : entries) {
            DynamicObject mhsa = entry.getDynamicObject("mhsa");
            Date beginDate = entry.getDate("begindate");
            Date firstbsed = mhsa == null ? null : mhsa.getDate("firstbsed");
            if (beginDate != null && firstbsed != null && firstbsed.after(beginDate)) {
                return String.format(ResManager.loadKDString("第%s行的期间开始日期应晚于或等于“日期归属规则”的最早生效日期。",
                        "AttPeriodService_3", BUNDLE), entry.getString("seq"));
            }
        }
        return "";
    }

    /**
     * Save and submit of a loop of days (C) need 1 to 999 period days; else an error and the operation
     * is cancelled. Save and submit of a monthly loop (A) store its start day (perioddate) as
     * firstperioddate, which the form shows as the start day when it is opened again.
     */
    public static void checkPeriodDays(BeforeDoOperationEventArgs args, String operateKey, IFormView view) {
        if (!"save".equals(operateKey) && !"submit".equals(operateKey)) {
            return;
        }
        DynamicObject dataEntity = view.getModel().getDataEntity();
        if (LOOP_MONTH.equals(dataEntity.getString("looptype"))) {
            dataEntity.set("firstperioddate", dataEntity.getString("perioddate"));
        }
        long periodDays = dataEntity.getLong("perioddays");
        if (LOOP_DAYS.equals(dataEntity.getString("looptype")) && (periodDays < 1L || periodDays > 999L)) {
            view.showErrorNotification(ResManager.loadKDString("期间天数请输入1-999的正整数。", "AttPeriodService_4",
                    BUNDLE));
            args.setCancel(true);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
