/*
 * Backs a dialog that generates a batch of attendance periods and checks them against the periods
 * already listed in the parent form. beforeBindData fills the form from the parent's "data" custom
 * parameter. The "donothing-batch-add" operation validates the input, simulates every period to
 * test continuity and overlap, opens the "wtp_attperiodbatchaddtips" modal and always cancels
 * itself. The same "data" map is shared across these steps and gains number, timerule, yearMonth,
 * seq and periodEndDate along the way. Only a successful tips form sets the "ok" close callback,
 * and closedCallBack then returns the field values to the parent and closes this dialog.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attperiod.AttPeriodService;
import kd.wtc.wtp.common.constants.attperiod.AttPeriodConstants;

/**
 * Form plugin that also listens for F7 selection, so it can narrow the choices offered for the
 * mhsa field.
 */
public class AttPeriodBatchAddPlugin extends HRDynamicFormBasePlugin
		implements AttPeriodConstants, BeforeF7SelectListener {
	private static Log log = LogFactory.getLog(AttPeriodBatchAddPlugin.class);
	// 周期类型:A-按月
	private static final String STATUS_A = "A";
	// 周期类型:B-按半月
	private static final String STATUS_B = "B";
	// 周期类型:C-按天
	private static final String STATUS_C = "C";

	/**
	 * Pattern used for every date shown in the tips messages, such as 2-digit month and day
	 * separated by slashes.
	 */
	private static final String YYYY_MM_DD_FORMAT = "yyyy/MM/dd";
	//考勤期间生成时命名规则中的年月
	private static final String YEAR_MONTH  = "yearMonth";
	// 批量新增提示界面确认按钮
	private static final String KEY_OK  = "ok";

	/**
	 * Copies the values the parent passed in customParams["data"] onto this form; nothing is set
	 * when that map is missing or empty.
	 */
	@Override
	public void beforeBindData(EventObject evt) {
		super.beforeBindData(evt);
		super.afterBindData(evt);
		Map<String, Object> dataMap = this.getView().getFormShowParameter().getCustomParams();
		Map<String, Object> data = (Map<String, Object>) dataMap.get("data");
		if (data == null || data.isEmpty()) {
			return;
		}
		// defaultmhsa and perioddays are unboxed straight from the map, so the parent must supply
		// both whenever data is non-empty.
		long ruleId = (Long) data.get("defaultmhsa");
		this.getModel().setValue("mhsa", ruleId);
		// 赋值周期类型
		String loopType = (String) data.get("looptype");
		this.getModel().setValue("looptype", loopType);
		// 赋值创建组织
		this.getModel().setValue("createorg", data.get("createorg"));
		// 根据周期类型赋值
		switch (loopType) {
		case STATUS_A:
			String periodDate = (String) data.get("perioddate");
			this.getModel().setValue("perioddate", periodDate);
			break;
		case STATUS_B:
			String firstPeriodDate = (String) data.get("firstperioddate");
			String secondPeriodDate = (String) data.get("secondperioddate");
			this.getModel().setValue("firstperioddate", firstPeriodDate);
			this.getModel().setValue("secondperioddate", secondPeriodDate);
			break;
		case STATUS_C:
			String loopBeginDate = (String) data.get("loopbegindate");
			this.getModel().setValue("loopbegindate", loopBeginDate);
			break;
		default:
			break;
		}
		int periodNumber = (Integer) data.get("perioddays");
		this.getModel().setValue("perioddays", periodNumber);
	}

	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);
		// Registers this plugin so that beforeF7Select runs when the user opens the mhsa selector.
		BasedataEdit basedataEdit = (BasedataEdit) getView().getControl("mhsa");
		basedataEdit.addBeforeF7SelectListener(this);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		// Every F7 shown through this listener is limited to status "C", the same literal as the
		// by-day constant.
		QFilter qFilter = new QFilter("status", "=", STATUS_C);
		evt.addCustomQFilter(qFilter);
		String name = evt.getProperty().getName();
		if ("mhsa".equals(name)) {
			DynamicObject dataEntity = this.getModel().getDataEntity();
			// 期间起始日期
			Date begindate = dataEntity.getDate("periodbegindate");
			if (null == begindate) {
				return;
			}
			// Offers only rules whose firstbsed is on or before the period begin date, the same
			// rule that checkMhsa enforces on submit.
			QFilter filter = new QFilter("firstbsed", "<=", begindate);
			evt.addCustomQFilter(filter);
		}
	}

	/**
	 * Packs the current form values into the map that closedCallBack returns to the parent; for
	 * type C loopbegindate is put as a Date, while beforeBindData reads it as a String.
	 */
	public void setParentDate(final Map<String, Object> data, DynamicObject dynamicObject) {

		long mhsaId = dynamicObject.getLong("mhsa.id");
		data.put("defaultmhsa", mhsaId);
		String loopType = dynamicObject.getString("looptype");
		data.put("looptype", loopType);
		switch (loopType) {
		case STATUS_A:
			String periodDate = dynamicObject.getString("perioddate");
			data.put("perioddate", periodDate);
			break;
		case STATUS_B:
			String firstPeriodDate = dynamicObject.getString("firstperioddate");
			String secondPeriodDate = dynamicObject.getString("secondperioddate");
			data.put("firstperioddate", firstPeriodDate);
			data.put("secondperioddate", secondPeriodDate);
			break;
		case STATUS_C:
			Date loopBeginDate = dynamicObject.getDate("loopbegindate");
			data.put("loopbegindate", loopBeginDate);
			break;
		default:
			break;
		}

		int periodNumber = dynamicObject.getInt("perioddays");
		data.put("perioddays", periodNumber);
		Date periodBeginDate = dynamicObject.getDate("periodbegindate");
		data.put("periodbegindate", periodBeginDate);
		int number = dynamicObject.getInt("number");
		data.put("number", number);
		String timeRule = dynamicObject.getString("timerule");
		data.put("timerule", timeRule);
	}

	/**
	 * Each failed check shows a notification and cancels, but the later checks still run, so
	 * several errors can appear at once; generation starts only if none cancelled.
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		// 获取操作的标识
		String key = formOperate.getOperateKey();
		if (key.equals("donothing-batch-add")) {
			DynamicObject dynamicObject = this.getModel().getDataEntity();
			// 开始生成日期
			Date periodBeginDate = dynamicObject.getDate("periodbegindate");
			// 期间数量
			int number = dynamicObject.getInt("number");
			// Cancels without returning, so the date checks below still run and the isCancel test
			// later stops generation.
			if (number <= 0) {
				this.getView().showErrorNotification(ResManager.loadKDString("生成期间数不能小于等于0。",
						"AttPeriodBatchAddPlugin_0", "wtc-wtp-formplugin"));
				args.setCancel(true);
			}
			// This is the same map object the parent passed in, so writing number and timerule
			// here makes getPeriodCode and the tips form use the values just entered.
			Map<String, Object> dataMap = this.getView().getFormShowParameter().getCustomParams();
			Map<String, Object> data = (Map<String, Object>) dataMap.get("data");
			data.put("number", number);
			data.put("timerule", dynamicObject.getString("timerule"));
			// 生成期间方式
			String loopType = dynamicObject.getString("looptype");
			// Pattern "d" gives the day without a leading zero, for example "5", so it can be
			// compared directly with the stored period day strings.
			SimpleDateFormat dayFormat = new SimpleDateFormat("d");
			String day = dayFormat.format(periodBeginDate);
			// 校验期间开始生成日期不早于日期归属规则的最早生效日期
			String checkMhsa = checkMhsa(dynamicObject, periodBeginDate);
			if (WTCStringUtils.isNotEmpty(checkMhsa)) {
				this.getView().showErrorNotification(checkMhsa);
				args.setCancel(true);
			}
			switch (loopType) {
			case STATUS_A:
				String periodDate = dynamicObject.getString("perioddate");
				// 起始日为31时按当月最后一天比较
				periodDate = isLastDayOfMonth(periodBeginDate, periodDate);
				// Example: perioddate "31" with a begin date in a 30-day month becomes "30", so a
				// begin day of 30 passes.
				if (!day.equals(periodDate)) {
					this.getView().showErrorNotification(ResManager.loadKDString("期间开始生成日期与期间起始日不符。",
							"AttPeriodBatchAddPlugin_1", "wtc-wtp-formplugin"));
					args.setCancel(true);
				}
				break;
			case STATUS_B:
				String firstPeriodDate = dynamicObject.getString("firstperioddate");
				String secondPeriodDate = dynamicObject.getString("secondperioddate");
				// 起始日为31时按当月最后一天比较
				firstPeriodDate = isLastDayOfMonth(periodBeginDate, firstPeriodDate);
				secondPeriodDate = isLastDayOfMonth(periodBeginDate, secondPeriodDate);
				// The begin day has to match either of the two half-month start days.
				if (!day.equals(firstPeriodDate) && !day.equals(secondPeriodDate)) {
					this.getView().showErrorNotification(ResManager.loadKDString(
							"请重新填写期间开始生成日期，应与首期间起始日或次期间起始日一致。", "AttPeriodBatchAddPlugin_2",
							"wtc-wtp-formplugin"));
					args.setCancel(true);
				}
				break;
			case STATUS_C:
				Date loopBeginDate = dynamicObject.getDate("loopbegindate");
				int periodNumber = dynamicObject.getInt("perioddays");
				// Example: with perioddays 7, a span of 14 days passes and a span of 10 fails;
				// perioddays must not be 0, because % by zero throws ArithmeticException.
				int days = AttPeriodService.calculateTotalDays(loopBeginDate, periodBeginDate);
				if (days % periodNumber != 0) {
					this.getView().showErrorNotification(ResManager.loadKDString(
							"请重新填写“期间开始生成日期”，它应该是“循环基准起始日期”加上“期间天数”的N倍（N为0或正整数）。",
							"AttPeriodBatchAddPlugin_3", "wtc-wtp-formplugin"));
					args.setCancel(true);
				}
				break;
			default:
				break;
			}
			if (args.isCancel()) {
				return;
			}
			// Collects successList or failList message lists for the tips form.
			Map<String, List<String>> msgMap = new HashMap<String, List<String>>(16);
			// True means the generated periods connect to the existing entries with no gap.
			boolean flag = isDiscontinuityPeriod(data, periodBeginDate, msgMap);
			// Shows the result form and cancels the operation in every case.
			generateBatchAddTipsView(msgMap, flag, data, periodBeginDate, args);

		}
	}

	/**
	 * Returns an empty string when the rule or its firstbsed is absent, or when the begin date is
	 * on or after firstbsed, since after() is strict.
	 */
	private String checkMhsa(DynamicObject dynamicObject, Date periodBeginDate) {
		DynamicObject mhsa = dynamicObject.getDynamicObject("mhsa");
		if (null != mhsa) {
			Date firstbsed = mhsa.getDate("firstbsed");
			if (null != firstbsed) {
				if (firstbsed.after(periodBeginDate)) {
					return ResManager.loadKDString("“期间开始生成日期”应晚于或等于“日期归属规则”的最早生效日期。", "AttPeriodPlugin_18",
							"wtc-wtp-formplugin");
				}
			}
		}
		return "";
	}

	/**
	 * Builds the tips form from msgMap; overlap is checked only once continuity has passed,
	 * because periodEndDate is written to data only on that path.
	 */
	private void generateBatchAddTipsView(Map<String, List<String>> msgMap, boolean flag, Map<String, Object> data,
			Date periodBeginDate, BeforeDoOperationEventArgs args) {
		Map<String, Object> customMap = new HashMap<String, Object>(16);
		Date periodEndDate = (Date) data.get("periodEndDate");
		if (flag) {
			flag = validateBeginEndDateSection(data, periodBeginDate, periodEndDate, msgMap);
			if (!flag) {
				String failurReason = ResManager.loadKDString("失败原因：分录列表中的考勤期间与批量生成的考勤期间不连续。",
						"AttPeriodBatchAddPlugin_4", "wtc-wtp-formplugin");
				customMap.put("failurReason", failurReason);
			}
		} else {
			String failurReason = ResManager.loadKDString("失败原因：分录列表中的考勤期间与批量生成的考勤期间不连续。",
					"AttPeriodBatchAddPlugin_5", "wtc-wtp-formplugin");
			customMap.put("failurReason", failurReason);
		}

		String periodBeginDateStr = ResManager.loadKDString("生成期间开始日期：%s", "AttPeriodBatchAddPlugin_6",
				"wtc-wtp-formplugin", HRDateTimeUtils.format(periodBeginDate, YYYY_MM_DD_FORMAT));
		customMap.put("periodBeginDate", periodBeginDateStr);

		String numStr = ResManager.loadKDString("生成期间数量：%s", "AttPeriodBatchAddPlugin_7", "wtc-wtp-formplugin",
				data.get("number"));
		customMap.put("numStr", numStr);

		// 构建批量生成结果提示表单
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setFormId("wtp_attperiodbatchaddtips");
		customMap.put("msgMap", msgMap);
		showParameter.setCustomParam("successTag", flag);
		showParameter.setCustomParam("data", customMap);
		// 设置弹框大小
		OpenStyle style = new OpenStyle();
		StyleCss cssValue = new StyleCss();
		cssValue.setWidth("417px");
		// The failure layout is taller than the success layout.
		String heightCs = flag ? "429px" : "450px";
		cssValue.setHeight(heightCs);
		style.setInlineStyleCss(cssValue);
		style.setShowType(ShowType.Modal);
		showParameter.setOpenStyle(style);
		String title = ResManager.loadKDString("生成失败", "AttPeriodBatchAddPlugin_8", "wtc-wtp-formplugin");
		//成功则设置关闭回调
		if(flag) {
			// Only on success does closing the tips form with "ok" call closedCallBack and hand
			// the values back to the parent.
			showParameter.setCloseCallBack(new CloseCallBack(this, KEY_OK));
			title = ResManager.loadKDString("生成成功", "AttPeriodBatchAddPlugin_9", "wtc-wtp-formplugin");
		}
		customMap.put("title", title);
		this.getView().showForm(showParameter);
		// Cancelling keeps the batch operation from going any further on this form; on success the
		// values reach the parent only through closedCallBack.
		args.setCancel(true);
	}

	@Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String key = closedCallBackEvent.getActionId();
		if (KEY_OK.equals(key)){
			DynamicObject dynamicObject = this.getModel().getDataEntity();
			Map<String, Object> data = new HashMap<String, Object>(16);
			// Rebuilds the return map from the current model rather than reusing the incoming
			// custom parameters.
			this.setParentDate(data, dynamicObject);
			//用于关闭弹框时设置返回值给主界面
			IFormView view = this.getView();
			// Without a parent view there is nothing to return to, so the dialog stays open.
			IFormView parentView = view.getParentView();
			//获取不到父界面时不处理参数对象返回
    		if (parentView == null){
    			return;
    		}
            //传递返回值
			view.returnDataToParent(data);
            //触发主界面回调
            view.sendFormAction(parentView);
            //返回参数后，关闭当前的对话框
			view.close();
		}
    }

	/**
	 * 判断考勤期间是否连续
	 *
	 * @param data
	 * @param msgMap
	 * @return
	 */
	private boolean isDiscontinuityPeriod(Map<String, Object> data, Date periodBeginDate,
			Map<String, List<String>> msgMap) {
		// 考勤期间开始日期
		Date beginDate = new Date();
		// 考勤期间结束日期
		Date endDate = new Date();
		// 期间数量
		int number = (Integer) data.get("number");
		// 周期类型
		String loopType = (String) data.get("looptype");
		//周期类型日历
		Calendar endCalendar = Calendar.getInstance();
		// 按月周期类型参数：按月循环模式
		String periodDate = (String) data.get("perioddate");
		// 考勤期间开始,结束日期
		String beginTempStr = "";
		// endTempStr and beginTempStr stay empty when the parent gave no enddate or begindate.
		String endTempStr = "";
		// 考勤期间开始,结束日期
		Date beginTemp = null, endTemp = null;
		// begindate and enddate are treated as the bounds of the existing entries: a gap after
		// enddate is reported against the last entry, and a gap before begindate against the
		// first.
		try {
			if (data.get("begindate") != null) {
				beginTemp = HRDateTimeUtils.parseDate((String) data.get("begindate"));
				beginTempStr = HRDateTimeUtils.format(beginTemp, YYYY_MM_DD_FORMAT);
			}
			if (data.get("enddate") != null) {
				endTemp = HRDateTimeUtils.parseDate((String) data.get("enddate"));
				endTempStr = HRDateTimeUtils.format(endTemp, YYYY_MM_DD_FORMAT);
			}
		} catch (Exception ex) {
			log.error("AttPeriodBatchAddPlugin isDiscontinuityPeriod is error", ex);
			// A parse failure is logged and rethrown as a KDBizException with an empty error code.
			throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
		}
		// 考勤期间分录行
		JSONArray dynamicObjectCollection = (JSONArray) data.get("attperiodentry");

		Calendar beginCalendar = Calendar.getInstance();
		// For type C this calendar is moved forward here; for types A and B it is passed to the
		// service calls that work out each period.
		beginCalendar.setTime(periodBeginDate);

		// 初始化编码中的年月和流水号
		data.put(YEAR_MONTH,"");
		// Resets the year-month and sequence state that getPeriodCode keeps in data, so numbering
		// starts again on every run.
		data.put("seq",0);
		// Simulates each of the number periods, but only the first and last are checked and
		// reported.
		for (int i = 0; i < number; i++) {
			// 根据周期类型计算每个期间的起止日期
			switch (loopType) {
			case STATUS_A:
				// 按月处理:计算起始日期、结束日期
				// 循环月模式
				beginDate = AttPeriodService.cycleMonth(beginCalendar, endCalendar, periodDate);
				endDate = endCalendar.getTime();
				break;
			case STATUS_B:
				// 按半月循环为起始日期
				beginDate = AttPeriodService.cycleHalfMonth(data, beginCalendar);
				// 按半月循环为结束日期
				endDate = AttPeriodService.getYesterday(beginCalendar.getTime());
				break;
			case STATUS_C:
				// 按天循环为起始日期
				beginDate = beginCalendar.getTime();
				int periodNumber = (Integer) data.get("perioddays");
				// Example: perioddays 7 from day X moves the calendar to X+7, so the period ends
				// on X+6.
				beginCalendar.add(Calendar.DATE, periodNumber);
				endDate = AttPeriodService.getYesterday(beginCalendar.getTime());
				break;
			default:
				break;
			}
			// 开始日期
			String beginStr = HRDateTimeUtils.format(beginDate, YYYY_MM_DD_FORMAT);
			// 结束日期
			String endStr = HRDateTimeUtils.format(endDate, YYYY_MM_DD_FORMAT);
			// 期间编码
			String currentPeriodCode = getPeriodCode(data, beginDate, endDate);

			// For the first period, a gap exists when the existing end is earlier than the day
			// before beginDate. Example: existing end on day 10 with a new begin on day 11
			// connects; a begin on day 13 gives yesterday 12, and 10 < 12 is a gap. Overlap is
			// left to validateBeginEndDateSection.
			if (i == 0) {
				Date beginYesterday = AttPeriodService.getYesterday(beginDate);
				// 判断首个生成的考勤期间和分录中的连续性
				if (endTemp != null && endTemp.getTime() < beginYesterday.getTime()) {
					// Reads the last entry, so attperiodentry must be non-empty whenever enddate
					// is given.
					Date perBegin = dynamicObjectCollection.getJSONObject(dynamicObjectCollection.size() - 1)
							.getDate("begindate");
					String periodCode = dynamicObjectCollection.getJSONObject(dynamicObjectCollection.size() - 1)
							.getString("periodcode");
					String perBeginStr = HRDateTimeUtils.format(perBegin, YYYY_MM_DD_FORMAT);
					generateDiscontinuityMsg(periodCode, currentPeriodCode, perBeginStr, beginStr, endTempStr, endStr,
							msgMap);
					// Returns at once, so msgMap then holds only failList.
					return false;
				}
				// Starts successList; the last period's message is appended to it further down.
				List<String> successMsgs = new ArrayList<>(2);
				String successFirstStr = String.format(
						ResManager.loadKDString("生成的首个考勤期间：<br/>%1$s,%2$s-%3$s", "AttPeriodBatchAddPlugin_15",
								"wtc-wtp-formplugin", new Object[] {}),
						currentPeriodCode, beginStr, endStr);
				successMsgs.add(successFirstStr);
				msgMap.put("successList", successMsgs);
			}
			// With number equal to 1, the first-period and last-period branches both run for the
			// same period.
			if (i == (number - 1)) {
				// A gap exists when the day after the last generated end is still earlier than the
				// existing begindate.
				Date nextDay = AttPeriodService.getTomorrow(endDate);
				// 判断最后生成的考勤期间和分录中的连续性
				if (beginTemp != null && nextDay.getTime() < beginTemp.getTime()) {
					Date nextEndDate = dynamicObjectCollection.getJSONObject(0).getDate("enddate");
					String periodCode = dynamicObjectCollection.getJSONObject(0).getString("periodcode");
					String nextEndStr = HRDateTimeUtils.format(nextEndDate, YYYY_MM_DD_FORMAT);
					generateDiscontinuityMsg(currentPeriodCode, periodCode, beginStr, beginTempStr, endStr, nextEndStr,
							msgMap);
					return false;
				}
				String successSecondStr = String.format(
						ResManager.loadKDString("生成的最后一个考勤期间：<br/>%1$s,%2$s-%3$s", "AttPeriodBatchAddPlugin_16",
								"wtc-wtp-formplugin", new Object[] {}),
						currentPeriodCode, beginStr, endStr);
				// Appends to the list created when i was 0, which always runs first in this loop.
				msgMap.get("successList").add(successSecondStr);
			}
		}
		// The end of the last generated period, which generateBatchAddTipsView reads for the
		// overlap check.
		data.put("periodEndDate", endDate);
		return true;
	}

	/**
	 * 生成不连续的提醒消息
	 *
	 * @param firstCode
	 * @param secondCode
	 * @param firstBegin
	 * @param secondBegin
	 * @param firstEnd
	 * @param secondEnd
	 * @param msgMap
	 */
	private void generateDiscontinuityMsg(String firstCode, String secondCode, String firstBegin, String secondBegin,
			String firstEnd, String secondEnd, Map<String, List<String>> msgMap) {
		// Stores exactly two messages under failList, the earlier period first and the later
		// second, matching the argument order used by both callers.
		List<String> msgs = new ArrayList<String>(2);
		String firstStr = String.format(ResManager.loadKDString("不连续的首考勤期间：<br/>%1$s,%2$s-%3$s。",
				"AttPeriodBatchAddPlugin_17", "wtc-wtp-formplugin", new Object[] {}), firstCode, firstBegin,
				firstEnd);
		String secondStr = String.format(ResManager.loadKDString("不连续的次考勤期间：<br/>%1$s,%2$s-%3$s。",
				"AttPeriodBatchAddPlugin_18", "wtc-wtp-formplugin", new Object[] {}), secondCode,
				secondBegin, secondEnd);
		msgs.add(firstStr);
		msgs.add(secondStr);
		msgMap.put("failList", msgs);
	}

	/**
	 * 根据命名规则生成考勤期间
	 *
	 * @param data
	 * @param beginDate
	 * @param endDate
	 * @return
	 */
	private String getPeriodCode(Map<String, Object> data, Date beginDate, Date endDate) {
		String namePrefix = (String) data.get("nameprefix");
		String nameMain = (String) data.get("namemain");
		String namePostfix = (String) data.get("namepostfix");
		// serialnumber and seq are unboxed, so both must be present in data before the first call.
		int serialNumber = (Integer) data.get("serialnumber");
		String timeRule = (String) data.get("timerule");
		// 上一个编码中的年月
		String yearMonth = (String) data.get(YEAR_MONTH);
		// 上一个考勤期间编码中流水号
		int seq = (Integer) data.get("seq");
		Calendar calendar = Calendar.getInstance();
		// Rule A takes the year and month from the begin date and rule B from the end date; any
		// other value leaves the calendar at the current time.
		switch (timeRule) {
		case STATUS_A:
			calendar.setTime(beginDate);
			break;
		case STATUS_B:
			calendar.setTime(endDate);
			break;
		default:
			break;
		}
		SimpleDateFormat year = new SimpleDateFormat("yyyy");
		SimpleDateFormat month = new SimpleDateFormat("MM");
		String yearStr = year.format(calendar.getTime());
		String monthStr = month.format(calendar.getTime());
		// 考勤期间编码中年月
		String tempYearMonth = yearStr + monthStr;

		// 判断生成的期间编号中的年月字符串和上一个期间的是否相同
		if (yearMonth.equals(tempYearMonth)) {
			seq = seq + 1;
		} else {
			data.put(YEAR_MONTH, tempYearMonth);
			// 如果期间编码中的年月不同，流水号重置
			seq = 0;
		}
		data.put("seq", seq);
		// The lambda replaces the naming tokens: "A" becomes yyyyMM, "B" the begin date as
		// yyyyMMdd and "C" the end date as yyyyMMdd; any other token is returned unchanged.
		return AttPeriodService.generatePeriodCode(namePrefix, nameMain, namePostfix, serialNumber, seq, nameStr -> {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			switch (nameStr) {
			case STATUS_A:
				nameStr = tempYearMonth;
				break;
			case STATUS_B:
				nameStr = sdf.format(beginDate);
				break;
			case STATUS_C:
				nameStr = sdf.format(endDate);
				break;
			default:
				break;
			}
			return nameStr;
		});
	}

	/**
	 * 校验批量生成的考勤期间，与分录行的考勤期间是否有重叠，重叠提醒
	 *
	 * @param data 批量生成对象的参数
	 * @param msgMap 返回重叠的提示消息
	 * @return true无重叠false有重叠
	 */
	public static boolean validateBeginEndDateSection(Map<String, Object> data, Date periodBeginDate,
			Date periodEndDate, Map<String, List<String>> msgMap) {

		// 考勤期间分录行
		JSONArray entrys = (JSONArray) data.get("attperiodentry");
		// Without both bounds and the entry array there is nothing to compare, so the range counts
		// as free of overlap.
		if (data.get("begindate") != null && data.get("enddate") != null && entrys != null) {
			try {
				Date beginTemp = HRDateTimeUtils.parseDate((String) data.get("begindate"));
				Date endTemp = HRDateTimeUtils.parseDate((String) data.get("enddate"));
				List<String> msgs = new ArrayList<String>(entrys.size());
				// failList is created and registered first, so the three cases below can add to it
				// through msgMap.
				msgMap.put("failList", msgs);
				// Case one is a new range that starts on or before the first existing begin and
				// reaches it. Entries are scanned from the front, stopping at the first one that
				// begins after the new end, which assumes entries are ordered by date.
				if (periodBeginDate.getTime() <= beginTemp.getTime()
						&& periodEndDate.getTime() >= beginTemp.getTime()) {
					for (int i = 0; i < entrys.size(); i++) {
						JSONObject dynamicObject = entrys.getJSONObject(i);
						Date entryBeginDate = dynamicObject.getDate("begindate");
						Date entryEndDate = dynamicObject.getDate("enddate");
						String periodCode = dynamicObject.getString("periodcode");
						String entryBeginDateStr = HRDateTimeUtils.format(entryBeginDate, YYYY_MM_DD_FORMAT);
						String entryEndDateDateStr = HRDateTimeUtils.format(entryEndDate, YYYY_MM_DD_FORMAT);
						if (entryBeginDate.getTime() > periodEndDate.getTime()) {
							break;
						}
						String entryStr = String.format(
								ResManager.loadKDString("重叠的考勤期间：<br/>%1$s,%2$s-%3$s", "AttPeriodBatchAddPlugin_19",
										"wtc-wtp-formplugin", new Object[] {}),
								periodCode, entryBeginDateStr, entryEndDateDateStr);
						msgMap.get("failList").add(entryStr);
					}
					return false;
				} else if (periodBeginDate.getTime() >= beginTemp.getTime()
						&& periodBeginDate.getTime() <= endTemp.getTime()
						&& periodEndDate.getTime() >= endTemp.getTime()) {
					// Case two is a new range that starts inside the existing span and runs past
					// its end. Entries are scanned from the back, stopping at the first one that
					// ends before the new begin.
					for (int index = entrys.size() - 1; index >= 0; index--) {
						JSONObject dynamicObject = entrys.getJSONObject(index);
						Date entryBeginDate = dynamicObject.getDate("begindate");
						Date entryEndDate = dynamicObject.getDate("enddate");
						String periodCode = dynamicObject.getString("periodcode");
						String entryBeginDateStr = HRDateTimeUtils.format(entryBeginDate, YYYY_MM_DD_FORMAT);
						String entryEndDateDateStr = HRDateTimeUtils.format(entryEndDate, YYYY_MM_DD_FORMAT);
						if (entryEndDate.getTime() < periodBeginDate.getTime()) {
							break;
						}
						String entryStr = String.format(
								ResManager.loadKDString("重叠的考勤期间：<br/>%1$s,%2$s-%3$s", "AttPeriodBatchAddPlugin_19",
										"wtc-wtp-formplugin", new Object[] {}),
								periodCode, entryBeginDateStr, entryEndDateDateStr);
						msgMap.get("failList").add(entryStr);
					}
					// Restores ascending order after the backward scan.
					Collections.reverse(msgMap.get("failList"));
					return false;
				} else if (periodBeginDate.getTime() >= beginTemp.getTime()
						&& periodEndDate.getTime() <= endTemp.getTime()) {
					// 批量生成区间在分录考勤期间范围内部，查找与之重叠的分录
					findConflictInterval(0, entrys.size() - 1, periodBeginDate, periodEndDate, msgMap.get("failList"),
							entrys);
					// Case three is a new range that lies wholly inside the existing span; the
					// binary search above fills failList, and it is always treated as a conflict.
					return false;
				}
			} catch (Exception ex) {
				log.error("AttPeriodBatchAddPlugin validateBeginEndDateSection is error", ex);
				throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
			}
		}
		// Reached when the new range lies wholly before the first begin or wholly after the last
		// end.
		return true;
	}

	/**
	 * 递归查找分录中有没有重叠区间
	 *
	 * @param left
	 * @param right
	 * @param periodBeginDate
	 * @param periodEndDate
	 */
	private static void findConflictInterval(int left, int right, Date periodBeginDate, Date periodEndDate,
			List<String> msgrStr, JSONArray entrys) {
		// A single entry is reached only when the parent call's bound test held, so it is reported
		// without a further check.
		if (left == right) {
			JSONObject dynamicObject = entrys.getJSONObject(left);
			Date entryBeginDate = dynamicObject.getDate("begindate");
			Date entryEndDate = dynamicObject.getDate("enddate");
			String periodCode = dynamicObject.getString("periodcode");
			String entryBeginDateStr = HRDateTimeUtils.format(entryBeginDate, YYYY_MM_DD_FORMAT);
			String entryEndDateDateStr = HRDateTimeUtils.format(entryEndDate, YYYY_MM_DD_FORMAT);
			String entryStr = String.format(
					ResManager.loadKDString("重叠的考勤期间：<br/>%1$s,%2$s-%3$s", "AttPeriodBatchAddPlugin_19",
							"wtc-wtp-formplugin", new Object[] {}),
					periodCode, entryBeginDateStr, entryEndDateDateStr);
			msgrStr.add(entryStr);
			return;
		}
		// Example: for entries 0 to 3, split is 1. The left half is searched if the new begin is
		// on or before entry 1's end, and the right half if entry 2's begin is on or before the
		// new end. Both halves can be searched, and left comes first, so messages stay in entry
		// order.
		int split = (left + right) / 2;
		JSONObject leftObject = entrys.getJSONObject(split);
		Date leftEndDate = leftObject.getDate("enddate");
		JSONObject rightObject = entrys.getJSONObject(split + 1);
		Date rightBeginDate = rightObject.getDate("begindate");
		if (periodBeginDate.getTime() <= leftEndDate.getTime()) {
			findConflictInterval(left, split, periodBeginDate, periodEndDate, msgrStr, entrys);
		}
		if (rightBeginDate.getTime() <= periodEndDate.getTime()) {
			findConflictInterval(split + 1, right, periodBeginDate, periodEndDate, msgrStr, entrys);
		}
	}

	/**
	 * 起始日为31时转换为开始日期所在月的最后一天
	 *
	 * @param periodBeginDate
	 * @param secondPeriodDate
	 * @return
	 */
	private String isLastDayOfMonth(Date periodBeginDate, String secondPeriodDate) {
		// Only "31" is adjusted; for a begin date in a 28-day month it becomes "28", and every
		// other value is returned unchanged.
		if ("31".equals(secondPeriodDate)) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(periodBeginDate);
			// 获取某月最大天数
			int actualMaximum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			secondPeriodDate = String.valueOf(actualMaximum);
		}
		return secondPeriodDate;
	}

}
