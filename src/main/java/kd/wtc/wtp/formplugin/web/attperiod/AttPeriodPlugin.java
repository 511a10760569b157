/*
 * Runs the form for an attendance period cycle: a header holds the loop settings (loop type,
 * default rule, period dates, days and naming parts) and the attperiodentry grid holds one row per
 * period with dates, rule, ascription year and month, totals, code, name and a lock flag. Binding
 * hooks switch between a read-only view mode and a maintenance mode, tracked in the
 * isShowMaintenance custom parameter. Batch generation opens a modal whose returned map
 * generateEntry turns into rows. Field changes, row adds and deletes are checked as they happen.
 * Grid events and operations share an attperiodentry page-cache marker, and deletes keep the
 * selected rows in the page cache until confirmation.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.EntryGridSetRowDataEvent;
import kd.bos.form.control.events.EntryGridSetRowDataListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.DataEnable;
import kd.wtc.wtbs.common.enums.DataStatus;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.web.WTCSnapPlugin;
import kd.wtc.wtp.business.attperiod.AttPeriodService;
import kd.wtc.wtp.common.constants.attperiod.AttPeriodConstants;

/**
 * <p>考勤期间插件</p>
 */
public class AttPeriodPlugin extends WTCSnapPlugin implements HyperLinkClickListener, EntryGridSetRowDataListener
    , AttPeriodConstants, EntryGridBindDataListener, BeforeF7SelectListener {
    /**
     * Used only in beforeBindData, to log a year-parse failure before it is rethrown.
     */
    private static final Log logger = LogFactory.getLog(AttPeriodPlugin.class);
    /**
     * 一月一期状态：A
     */
    private static final String STATUS_A = "A";
    /**
     * 半月一期状态：B
     */
    private static final String STATUS_B = "B";
    /**
     * 自定义天数一期状态：C
     */
    private static final String STATUS_C = "C";
    /**
     * 分录所属规则id
     */
    private static final String MHSA_ID = "mhsa.id";
    /**
     * 添加行新增标识
     */
    private static final String ADD_NEWENTRY = "newentry";
    /**
     * 接受参数
     */
    private static final String CONFIRM = "confirm";
    /**
     * 操作名称
     */
    private static final String OPERAT = "operat";
    /**
     * 设置行数据标记
     */
    private static final String SETROWDATA = "setRowData";
    /**
     * 名称检测子串集合
     */
    private static final Set<String> NAMES =
        Sets.newHashSet("number", "nameprefix", "namemain",
            "namepostfix", "serialnumber");

    /**
     * 注册监听
     *
     * @param evt 事件
     * @see EventObject
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Toolbar clicks from advcontoolbarap2 reach itemClick, which handles the maintain and
        // batchgenerate keys.
        addItemClickListeners("advcontoolbarap2");
        // 注册分录的行数据按钮超链接监听
        EntryGrid entryGrid = this.getView().getControl("attperiodentry");
        // The plugin listens to the period grid for hyperlink clicks, data binding and row-data
        // setting, so hyperLinkClick, entryGridBindData and entryGridSetRowData all receive
        // attperiodentry events.
        entryGrid.addHyperClickListener(this);
        entryGrid.addDataBindListener(this);
        entryGrid.addSetRowDataListener(this);
        // beforeF7Select narrows the mhsa rule picker by the current row's begin date.
        BasedataEdit basedataEdit = this.getView().getControl("mhsa");
        basedataEdit.addBeforeF7SelectListener(this);
    }


    /**
     *分录绑定数据后执行方法
     *
     * @param e 事件
     */
    @Override
    public void entryGridBindData(EntryGridBindDataEvent e) {
        // When the header enable value is "0", every row is made read-only. Otherwise rows are
        // locked only when the record is not in saved status and the last marker in the page cache
        // came from entryGridSetRowData rather than from beforeDoOperation, which writes OPERAT to
        // the same key.
        String enable = (String) this.getModel().getValue("enable");
        if (StringUtils.equals("0", enable)) {
            this.setEntryFieldEnableByStatus(false);
        } else {
            IPageCache pageCache = this.getPageCache();
            String enterWay = pageCache.get("attperiodentry");
            String status = this.getModel().getDataEntity().getString("status");
            if (!DataStatus.SAVE.getCode().equals(status)  && AttPeriodPlugin.SETROWDATA.equals(enterWay)) {
                setEntryFieldEnableByStatus(false);
            }
        }
    }

    /**
     *设置行数据
     **/
    @Override
    public void entryGridSetRowData(EntryGridSetRowDataEvent e) {
        // Records that the next binding follows a row-data refresh; entryGridBindData reads this
        // marker and beforeDoOperation overwrites it on any operation.
        getPageCache().put("attperiodentry", AttPeriodPlugin.SETROWDATA);
    }

    /**
     *当删除分录行后执行方法
     *
     * @param afterDeleteRowEventArgs 删除行参数
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs afterDeleteRowEventArgs) {
        // Loop settings unlock only when the last row is gone and the record is still in saved
        // status; any remaining row, or any other status, leaves them as they were.
        int entryRowCount = this.getModel().getEntryRowCount("attperiodentry");
        String status = this.getModel().getDataEntity().getString("status");
        if (entryRowCount == 0 && DataStatus.SAVE.getCode().equals(status)) {
            this.setLoopEnable(true);
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs eventArgs) {
        // getInsertRow is the index the new row landed at; rows with a smaller index sit above it
        // in the grid.
        int insertRow = eventArgs.getInsertRow();
        DynamicObjectCollection dynamicObjectCollection =
            this.getModel().getEntryEntity("attperiodentry");
        // Only rows above the insertion point are checked; if any of them is locked (quotestatus
        // "1"), the new row is rejected.
        for (int i = 0; i < dynamicObjectCollection.size(); i++) {
            if (insertRow > i) {
                DynamicObject dataEntity = dynamicObjectCollection.get(i);
                if (dataEntity != null && "1".equals(dataEntity.get("quotestatus"))) {
                    this.getView()
                        .showErrorNotification(ResManager.loadKDString("不能在已经“锁定”的考勤期间前面新增考勤期间。", "AttPeriodPlugin_4",
                            "wtc-wtp-formplugin", new Object[0]));
                    // Deleting by the insertion index undoes the add, and the return stops the
                    // loop so a second locked row cannot trigger another delete.
                    this.getModel().deleteEntryRow("attperiodentry", insertRow);
                    return;
                }
            }
        }

    }

    /**
     * 属性值发生改变监听
     *
     * @param args 属性
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Each block below tests the changed field on its own, and validateEntryInfo runs after
        // every change, so one edit can trigger both its own handling and the row-wide checks.
        String key = args.getProperty().getName();
        // A change to the header number, prefix, main part, postfix or serial number regenerates
        // period names or codes through the service, which reads the current model.
        if (NAMES.contains(key)) {
            AttPeriodService.generatePeriodNameOrCode(key, this.getModel());
        }
        if ("nameprefix".equals(key) || "namepostfix".equals(key)) {
            // The message names the field that changed, so a postfix error and a prefix error read
            // differently.
            String msgPerfix = "namepostfix".equals(key) ? ResManager.loadKDString("“编码后缀”仅支持英文大小写、数字及包括“@#$%^&*[]-_.”在内的特殊字符。", "AttPeriodPlugin_0",
                "wtc-wtp-formplugin", new Object[0])
                :
                ResManager.loadKDString("“编码前缀”仅支持英文大小写、数字及包括“@#$%^&*[]-_.”在内的特殊字符。", "AttPeriodPlugin_1",
                    "wtc-wtp-formplugin", new Object[0]);

            String inputValue = this.getModel().getDataEntity().getString(key);
            // An invalid prefix or postfix is blanked after the error; a valid one is written back
            // unchanged.
            if (!AttPeriodService.validateCodeOrName(inputValue)) {
                this.getView().showErrorNotification(msgPerfix);
                inputValue = "";
            }
            this.getModel().setValue(key, inputValue);
        }
        if ("periodcode".equals(key) || "periodname".equals(key)) {
            // Runs before validateEntryInfo, so a period code change is checked for duplicates
            // first and then for allowed characters.
            this.validateDuplicateNameOrCode(args);
        }

        if ("looptype".equals(key)) {
            // Required-field settings follow the loop type, the same call beforeBindData makes
            // when the form opens.
            AttPeriodService.setLoopTypeMustInput(this.getView(), this.getModel());
        }
        if ("ascriptionyearview".equals(key)) {
            // ascriptionyearview is a date picker used only for its year; its yyyy text is copied
            // into ascriptionyear of the current row, and clearing the picker clears the year.
            // beforeBindData does the reverse conversion.
            int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("attperiodentry");
            DynamicObject dynamicObject = getModel().getEntryEntity("attperiodentry").get(entryCurrentRowIndex);
            Date date = dynamicObject.getDate("ascriptionyearview");
            if (date == null) {
                getModel().setValue("ascriptionyear", null, entryCurrentRowIndex);
                return;
            }
            String yearStr = HRDateTimeUtils.format(date, "yyyy");
            getModel().setValue("ascriptionyear", yearStr, entryCurrentRowIndex);

        }
        if ("perioddays".equals(key)) {
            // Out-of-range day counts are reported and blanked there.
            this.checkPerioddays();
        }
        this.validateEntryInfo(args);
    }

    /**
     *
     * <p>分录信息校验</p>
     * @param args 属性参数
     */
    private void validateEntryInfo(PropertyChangedArgs args) {
        String key = args.getProperty().getName();
        if ("periodcode".equals(key)) {
            // The code character check runs first and does not stop the method; a period code
            // change then returns at the next test because it is not one of the date-related
            // fields.
            this.checkCode(args);
        }
        // Only changes to the rule, dates, year or month go on to the row-wide recalculation
        // below.
        if (!"mhsa".equals(key) && !"begindate".equals(key) && !"enddate".equals(key) && !"ascriptionyear".equals(key) && !"ascriptionmonth"
            .equals(key)) {
            return;
        }
        DynamicObjectCollection dynamicObjectCollection =
            this.getModel().getDataEntity(true).getDynamicObjectCollection("attperiodentry");
        // Stays true only if every row has both dates; a row missing either is skipped for totals
        // and prevents the overlap check further down.
        AtomicBoolean temp = new AtomicBoolean(true);
        dynamicObjectCollection.forEach(dynamicObject -> {
            Date beginDate = dynamicObject.getDate("begindate");
            Date endDate = dynamicObject.getDate("enddate");
            if (beginDate == null || endDate == null) {
                temp.set(false);
                return;
            }
            // 同实际天数相差1天，考勤期间的跨天应为n+1
            int totalDays = AttPeriodService.calculateTotalDays(beginDate, endDate) + 1;
            // totalDays is at least 1 whenever calculateTotalDays returns 0 or more, so a result
            // of 0 counts as a valid one-day period; -1 or less means the end precedes the begin,
            // so the error is shown and that row's totaldays is not written.
            if (totalDays <= 0) {
                this.getView().showErrorNotification(ResManager
                    .loadKDString("请重新填写,期间开始日期应早于或等于结束日期。", "AttPeriodPlugin_3",
                        "wtc-wtp-formplugin", new Object[0]));
            } else {
                dynamicObject.set("totaldays", totalDays);
            }
        });
        // Refreshes the grid so the recalculated totals become visible.
        this.getView().updateView("attperiodentry");
        // Overlap checks need at least two complete rows; validateDate may also delete rows the
        // service treats as empty.
        if (temp.get() && dynamicObjectCollection.size() > 1) {
            this.validateDate(dynamicObjectCollection);
        }
        if ("begindate".equals(key) || "enddate".equals(key) || "ascriptionyear".equals(key) || "ascriptionmonth".equals(key)) {
            // The year-month check runs for date, year and month changes but not for rule changes,
            // while the attribution-rule check below runs only for rule and begin date changes.
            String errorStatus = AttPeriodService.checkYearMouthExist(dynamicObjectCollection);
            if (StringUtils.isNotEmpty(errorStatus)) {
                this.getView().showErrorNotification(errorStatus);
            }
        }

        if ("mhsa".contentEquals(key) || "begindate".equals(key)) {
            String errorStatus = AttPeriodService.checkDateAttributionRules(dynamicObjectCollection);
            if (StringUtils.isNotEmpty(errorStatus)) {
                this.getView().showErrorNotification(errorStatus);
            }
        }
    }

    /**
     * 重复数据检测
     *
     * @param args 属性参数
     */
    private void validateDuplicateNameOrCode(PropertyChangedArgs args) {
        DynamicObjectCollection dynamicObjectCollection =
            this.getModel().getEntryEntity("attperiodentry");
        String attPeriodCode = this.getModel().getDataEntity().getString("number");
        String key = args.getProperty().getName();
        // The new value comes from the first entry of the change set, or an empty string when
        // there is none.
        String value = (String) WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0)
            .map(ChangeData::getNewValue).orElse("");
        // The model already holds the new value, so the edited row matches itself; more than one
        // matching seq therefore means a real duplicate. Example: a code shared by rows 2 and 5
        // gives seqStr "2,5". Empty values never match.
        List<String> seqList = dynamicObjectCollection.stream().filter(dynamic -> {
            String preValue = !"periodcode".equals(key) ?
                dynamic.getString("periodname") : dynamic.getString("periodcode");
            return StringUtils.isNotEmpty(preValue) && preValue.equals(value);
        }).map(dy -> dy.getString("seq")).collect(Collectors.toList());
        if (seqList.size() > 1) {
            String seqStr = String.join(",", seqList);
            if ("periodcode".equals(key)) {
                // Duplicates only raise a tip; the value is kept and nothing is cancelled.
                this.getView()
                    .showTipNotification(String.format(
                        ResManager
                            .loadKDString("%1$s：考勤期间第%2$s行期间编码重复\"%3$s\"。",
                                "AttPeriodPlugin_14", "wtc-wtp-formplugin",
                                new Object[]{}),
                        attPeriodCode, seqStr, value));
            } else {
                this.getView()
                    .showTipNotification(String.format(
                        ResManager
                            .loadKDString("%1$s：考勤期间第%2$s行期间名字重复\"%3$s\"。",
                                "AttPeriodPlugin_15", "wtc-wtp-formplugin",
                                new Object[]{}),
                        attPeriodCode, seqStr, value));
            }
        }
    }

    /**
     * 编码校验
     *
     * @param args 属性
     */
    private void checkCode(PropertyChangedArgs args) {
        String key = args.getProperty().getName();
        // Uses the new value from the change set, the same way validateDuplicateNameOrCode reads
        // it.
        String value = (String) WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0)
            .map(ChangeData::getNewValue).orElse("");
        boolean tag = AttPeriodService.validateCodeOrName(value);
        // Unlike the prefix and postfix rule in propertyChanged, an invalid period code is only
        // reported, not cleared.
        if (!tag && "periodcode".equals(key)) {
            this.getView().showErrorNotification(ResManager.loadKDString(
                "“期间编码”仅支持英文大小写、数字及包括“@#$%^&*[]-_.”在内的特殊字符。",
                "AttPeriodPlugin_7",
                "wtc-wtp-formplugin", new Object[0]));
        }
    }

    /**
     * 检测期间天数范围
     */
    private void checkPerioddays() {
        long periodDays = this.getModel().getDataEntity().getLong("perioddays");
        // Allowed range is 1 to 999 inclusive: 0 or 1000 show the error and blank the field, while
        // 1 and 999 pass.
        boolean flag = periodDays < 1L || periodDays > 999L;
        if (flag) {
            this.getView().showErrorNotification(ResManager.loadKDString("期间天数请输入1-999的正整数。", "AttPeriodPlugin_8",
                "wtc-wtp-formplugin", new Object[0]));
            this.getModel().setValue("perioddays", "");
        }
    }

    /**
     * 工具栏点击
     *
     * @param evt 事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // Maintain switches the form into maintenance mode without reloading the record.
        if (key.equals("maintain")) {
            String formId = this.getView().getEntityId();
            // Without this permission item the click is ignored with no message; beforeDoOperation
            // checks the same item on entrysave and does show one.
            boolean hasPerm = PermissionServiceHelper
                .checkPermission(RequestContext.get().getCurrUserId(), "wtp", formId, "4715a0df000000ac");
            if (!hasPerm) {
                return;
            }

            // false hides maintain and shows the editing buttons, as setMaintainButtonEnable
            // defines.
            this.setMaintainButtonEnable(false);
            // 分录显示操作图标和序号
            EntryAp ap = new EntryAp();
            ap.setKey("attperiodentry");
            ap.setHasOperateIcon(true);
            ap.setShowSeq(true);
            this.getView().updateControlMetadata(ap.getKey(), ap.createControl());
            // 标记为维护状态
            this.getView().getFormShowParameter().getCustomParams().put("isShowMaintenance", "true");
            // updateView rebinds the form, and afterBindData reads isShowMaintenance to keep
            // maintenance mode on.
            this.getView().updateView();
        } else if (key.equals("batchgenerate")) {
            // Batch generation first needs the header settings to pass the same validation save
            // and submit use.
            boolean validate = AttPeriodService.validateBeforeBatchAdd(this.getView(), this.getModel());
            if (!validate) {
                return;
            }
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("attperiodentry");
            // An empty grid is replaced by an empty collection so validateDate and the service
            // always receive a collection.
            if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
                dynamicObjectCollection = new DynamicObjectCollection();
            }
            // Also deletes empty rows from the model, and stops batch generation when a row is
            // incomplete or periods conflict.
            validate = this.validateDate(dynamicObjectCollection);
            if (!validate) {
                return;
            }
            // A clone of the rows is passed, not the model's own collection.
            Map<String, Object> data = AttPeriodService.setDataBeforeBatchAdd(this.getModel().getDataEntity(),
                (DynamicObjectCollection) dynamicObjectCollection.clone());
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setFormId("wtp_attperiodbatchadd");
            showParameter.setCustomParam("data", data);
            // This style replaces the open style set a few lines earlier, so the modal opens at
            // 859 by 367 pixels.
            OpenStyle style = new OpenStyle();
            StyleCss cssValue = new StyleCss();
            cssValue.setWidth("859px");
            cssValue.setHeight("367px");
            style.setInlineStyleCss(cssValue);
            style.setShowType(ShowType.Modal);
            showParameter.setOpenStyle(style);
            // Action id "data" routes the modal's returned map to closedCallBack, which builds the
            // rows through generateEntry.
            showParameter.setCloseCallBack(new CloseCallBack(this, "data"));
            this.getView().showForm(showParameter);
        }

    }

    /**
     * F7选择前事件
     *
     * @param evt 事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        if ("mhsa".equals(name)) {
            // The current row is the one whose rule cell opened the picker.
            int rowIndex =
                this.getModel().getEntryCurrentRowIndex("attperiodentry");
            DynamicObjectCollection dynamicObjectCollection =
                this.getModel().getDataEntity(true).getDynamicObjectCollection(
                    "attperiodentry");
            DynamicObject object = dynamicObjectCollection.get(rowIndex);
            Date begindate = object.getDate("begindate");
            // With no begin date the picker is left unfiltered.
            if (null == begindate) {
                return;
            }
            // Only rules whose firstbsed is on or before the row's begin date are offered.
            QFilter filter = new QFilter("firstbsed", "<=", begindate);
            evt.addCustomQFilter(filter);
        }
    }

    /**
     * 绑定数据前执行方法
     *
     * @param evt 事件
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        OperationStatus opStatus = this.getView().getFormShowParameter().getStatus();
        String status = this.getModel().getDataEntity().getString("status");
        // The header panels start collapsed only for an audited record that is not opened as new.
        boolean tag = DataStatus.AUDIT.getCode().equals(status) && !OperationStatus.ADDNEW.equals(opStatus);

        this.setCollapse(tag);
        AttPeriodService.setLoopTypeMustInput(this.getView(), this.getModel());
        // The year picker is always required, whatever the loop type.
        this.setMustInput("ascriptionyearview", Boolean.TRUE);
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        String loopType = dynamicObject.getString("looptype");
        String useorgId = (String) this.getView().getFormShowParameter().getCustomParam("useorgId");
        // When the caller passed no useorgId, the id of the record's useorg is stored under that
        // custom parameter instead.
        if (StringUtils.isEmpty(useorgId) && null != this.getModel().getValue("useorg")) {
            String useOrgID = ((DynamicObject) this.getModel().getValue("useorg")).getPkValue().toString();
            this.getView().getFormShowParameter().setCustomParam("useorgId", useOrgID);
        }
        // 一月一期时周期日期取首个期间日期
        if ("A".equals(loopType)) {
            String periodDate = dynamicObject.getString("firstperioddate");
            dynamicObject.set("perioddate", periodDate);
        }
        DynamicObjectCollection dynamicObjectCollection =
            dynamicObject.getDynamicObjectCollection("attperiodentry");
        // Loop settings stay editable only on a new record that already has rows; with no rows
        // they are left as they were.
        if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
            boolean flag = OperationStatus.ADDNEW.equals(opStatus);
            this.setLoopEnable(flag);
            // Rows are ordered by begin date, newest first, so the index below matches the
            // displayed row when setEntryEntityCodeEnable locks codes.
            dynamicObjectCollection.sort(Comparator.comparing(ao -> ao.getDate("begindate"),
                Comparator.reverseOrder()));
            int index = 0;
            for (DynamicObject entry : dynamicObjectCollection) {
                try {
                    // On a new record codes are left as they are; otherwise saved rows get a
                    // read-only code.
                    if (!OperationStatus.ADDNEW.equals(opStatus)) {
                        this.setEntryEntityCodeEnable(entry, index);
                    }
                    index++;
                    this.getView().getControl("attperiodentry");
                    String dateStr =
                        entry.getString("ascriptionyear");
                    // The stored year text is parsed back into a date for the year picker; a parse
                    // failure is logged and rethrown as a business exception, which ends the
                    // binding.
                    if (!StringUtils.isEmpty(dateStr)) {
                        Date date = HRDateTimeUtils.parseDate(dateStr, "yyyy");
                        entry.set("ascriptionyearview", date);
                    }
                } catch (ParseException parseException) {
                    logger.info(parseException.getMessage());
                    throw new KDBizException(parseException, new ErrorCode("", parseException.getMessage()));
                }
            }
        }
    }

    /**
     * 绑定数据后执行方法
     *
     * @param evt 事件
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        OperationStatus opStatus = this.getView().getFormShowParameter().getStatus();
        String status =
            this.getModel().getDataEntity().getString("status");
        Map<String, Object> map = this.getView().getFormShowParameter().getCustomParams();
        boolean isSysPreset = this.getModel().getDataEntity().getBoolean("issyspreset");
        // Maintenance mode applies to saved records, new records, or after maintain was clicked
        // (isShowMaintenance "true").
        if (DataStatus.SAVE.getCode().equals(status) || OperationStatus.ADDNEW.equals(opStatus)
            || "true".equals(map.get("isShowMaintenance"))) {
            this.setMaintainButtonEnable(false);
            // Editable rows except locked ones, which setEntryFieldEnableByStatus keeps read-only.
            this.setEntryFieldEnableByStatus(true);
            // 分录显示操作图标和序号
            EntryAp ap = new EntryAp();
            ap.setKey("attperiodentry");
            ap.setHasOperateIcon(true);
            ap.setShowSeq(true);
            this.getView().updateControlMetadata(ap.getKey(), ap.createControl());
            // 标记为维护状态
            this.getView().getFormShowParameter().getCustomParams().put("isShowMaintenance", "true");
        } else {
            // View mode: maintain shown, editing buttons hidden, all rows read-only, operate icons
            // off but sequence numbers kept.
            this.setMaintainButtonEnable(true);
            this.setEntryFieldEnableByStatus(false);

            EntryAp ap = new EntryAp();
            ap.setKey("attperiodentry");
            ap.setShowSeq(true);
            ap.setHasOperateIcon(false);
            this.getView().updateControlMetadata(ap.getKey(), ap.createControl());
        }
        //已保存、已提交状态界面隐藏保存、取消按钮
        if (DataStatus.SAVE.getCode().equals(status) || DataStatus.SUBMIT.getCode().equals(status)) {
            // These run after the mode choice, so a saved record in maintenance mode still has no
            // entry save, entry cancel or maintain button.
            this.getView().setVisible(Boolean.FALSE, new String[]{"entrysave"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"entrycancel"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"maintain"});
        }

        // Runs last, so a system-preset record always has maintain disabled even where it is
        // visible.
        this.getView().setEnable(!isSysPreset, new String[]{"maintain"});
        // Called with no field key, unlike propertyChanged, which passes the changed field.
        AttPeriodService.generatePeriodNameOrCode(null, this.getModel());
        // Clears the dirty flag so the values written during binding, such as perioddate,
        // ascriptionyearview and the generated names, do not count as user changes.
        this.getModel().setDataChanged(false);
    }


    /**
     * 设置控件展开与收起
     *
     * @param flag 是否收起
     */
    private void setCollapse(boolean flag) {
        // 1.设置基础信息收起
        Container infoContainer = (Container) this.getView().getControl("fieldsetpanelap1");
        // Both the basic-info and rule panels collapse or expand together.
        infoContainer.setCollapse(flag);
        // 2.设置规则信息收起
        Container ruleContainer = (Container) this.getView().getControl("fieldsetpanelap");
        ruleContainer.setCollapse(flag);
    }

    /**
     * 设置控件维护状态
     */
    public void setMaintainButtonEnable(boolean flag) {
        // flag true means view mode: maintain visible and the editing buttons hidden; false is the
        // reverse.
        String enable = this.getModel().getDataEntity().getString("enable");
        // A disabled record is forced into view mode and also hides maintain, so no editing button
        // appears at all.
        if (DataEnable.DISABLED.getCode().equals(enable)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"maintain"});
            flag = true;
        } else {
            this.getView().setVisible(flag, new String[]{"maintain"});
        }
        this.getView().setVisible(!flag, new String[]{"batchgenerate"});
        this.getView().setVisible(!flag, new String[]{"addline"});
        this.getView().setVisible(!flag, new String[]{"deleteline"});
        this.getView().setVisible(!flag, new String[]{"entrysave"});
        this.getView().setVisible(!flag, new String[]{"entrycancel"});
    }


    /**
     * 设置控件是否必录
     *
     * @param controlStr 控件
     * @param mustInput  是否必录标识
     */
    private void setMustInput(String controlStr, Boolean mustInput) {
        FieldEdit fieldEdit = this.getView().getControl(controlStr);
        fieldEdit.setMustInput(mustInput);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only the batch-add modal opened by itemClick uses action id "data".
        String key = closedCallBackEvent.getActionId();
        AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
        if (key.equals("data")) {
            Map<String, Object> data = (Map<String, Object>) closedCallBackEvent.getReturnData();
            // A null return map adds nothing, but the loop-lock check at the end still runs.
            if (data != null) {
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                // beginInit and endInit bracket every row creation, sort and cache update below.
                model.beginInit();
                TableValueSetter table = new TableValueSetter();
                // This clone of the existing rows is what generateEntry sorts and checks for
                // overlaps and locks; the model's rows stay untouched until
                // batchCreateNewEntryRow.
                DynamicObjectCollection dynamicObjectCollection =
                    (DynamicObjectCollection) this.getModel().getEntryEntity("attperiodentry")
                        .clone();
                generateEntry(data, table, dynamicObjectCollection);
                // The rows collected in the table are appended to the grid in one call.
                dataModel.batchCreateNewEntryRow("attperiodentry", table);
                dataModel.updateCache();

                //有更新排序
                DynamicObjectCollection sortedEntries = this.getModel().getEntryEntity("attperiodentry");
                // New rows are appended at the end, so the whole entry is re-sorted newest first
                // to match beforeBindData's order before codes are locked by index.
                sortedEntries.sort(Comparator.comparing(ao -> ao.getDate("begindate"),
                        Comparator.reverseOrder()));
                // 添加数据后，已有数据应只能修改期间名称，不可修改编号
                if (dynamicObjectCollection != null) {
                    int index = 0;
                    for (DynamicObject dy : sortedEntries) {
                        // Existing rows (nonzero id) get a read-only code; newly generated rows
                        // stay editable.
                        this.setEntryEntityCodeEnable(dy, index);
                        index++;
                    }
                }
                this.getModel().updateEntryCache(sortedEntries);

                this.getView().updateView("attperiodentry");

                model.endInit();
            }
        }
        // Runs for every closed callback, not only "data": any non-empty grid locks the loop
        // settings.
        int entryRowCount = this.getModel().getEntryRowCount("attperiodentry");
        if (entryRowCount != 0) {
            this.setLoopEnable(false);
        }
    }

    private void generateEntry(Map<String, Object> data, TableValueSetter table,
                               DynamicObjectCollection dynamicObjectCollection) {
        String yearMonth = "";
        int seq = 0;
        // number is how many periods to attempt; skipped periods still use up an iteration, so
        // fewer rows may be produced.
        int number = (Integer) data.get("number");
        long mhsaId = (Long) data.get("defaultmhsa");
        String loopType = (String) data.get("looptype");
        Date beginDate = new Date();
        Date endDate = new Date();
        String periodDate = this.getModel().getDataEntity().getString("perioddate");
        Calendar endCalendar = Calendar.getInstance();
        Date periodBeginDate = (Date) data.get("periodbegindate");
        Calendar beginCalendar = Calendar.getInstance();
        // beginCalendar carries the start of the next period across iterations; the B and C
        // branches advance it, and A hands it to cycleMonth together with endCalendar.
        beginCalendar.setTime(periodBeginDate);
        // 起始时间为最早数据的开始时间，末尾时间为最后一条数据的结束时间
        Date beginTemp = null;
        Date endTemp = null;
        // After sorting the clone ascending, beginTemp is the earliest begin date and endTemp the
        // end date of the row with the latest begin.
        if(!CollectionUtils.isEmpty(dynamicObjectCollection)) {
            dynamicObjectCollection.sort(Comparator.comparing(ao -> ao.getDate("begindate")));
            beginTemp = dynamicObjectCollection.get(0).getDate("begindate");
            endTemp = dynamicObjectCollection.get(dynamicObjectCollection.size() - 1).getDate("enddate");
        }
        // pos counts skipped periods so rows stay contiguous: with number 5 and the second period
        // overlapping, periods 3 to 5 are written at indexes 1 to 3.
        int pos = 0;
        for (int i = 0; i < number; ++i) {
            switch (loopType) {
                case STATUS_A:
                    // A perioddate of "31" stands for the month's last day.
                    beginDate = AttPeriodService.cycleMonth(beginCalendar, endCalendar, periodDate);
                    endDate = endCalendar.getTime();
                    break;
                case STATUS_B:
                    // The half-month service reads its split settings from the data map and moves
                    // beginCalendar on; the end is derived by getYesterday from the advanced date.
                    beginDate = AttPeriodService.cycleHalfMonth(data, beginCalendar);
                    endDate = AttPeriodService.getYesterday(beginCalendar.getTime());
                    break;
                case STATUS_C:
                    beginDate = beginCalendar.getTime();
                    // With perioddays 7, each iteration moves beginCalendar seven days forward;
                    // the end comes from getYesterday on the advanced date, which is also the next
                    // iteration's begin.
                    int periodNumber = (Integer) data.get("perioddays");
                    beginCalendar.add(Calendar.DATE, periodNumber);
                    endDate = AttPeriodService.getYesterday(beginCalendar.getTime());
                    break;
                default:
                    break;
            }
            // 若循环时间与已有值有交叉，不参与本次循环
            if(!AttPeriodService.validateBeginEndDateSection(beginTemp, endTemp, beginDate, endDate)) {
                pos ++;
                continue;
            }
            // 若生成的期间在被锁定期间之前，则提示无法新增
            if(!validateQuoteStatus(dynamicObjectCollection, endDate)) {
            	// Generation stops completely here; rows already added to table are still created
            	// by closedCallBack.
            	return;
            }
            // addRow extends the table, and the index i - pos addresses that row for every field
            // below.
            TableValueSetter tableValueSetter = table.addRow();
            tableValueSetter.set("mhsa", mhsaId, i - pos);
            tableValueSetter.set("begindate", beginDate, i - pos);
            tableValueSetter.set("enddate", endDate, i - pos);
            int totalDays = AttPeriodService.calculateTotalDays(beginDate, endDate) + 1; //根据开始结束日期自动计算跨天天数
            tableValueSetter.set("totaldays", totalDays, i - pos);
            // Year and month are written before the code so the year-month comparison below and
            // setPeriodCodeAndName can read them back.
            this.setAscriptionYearMonth(beginDate, endDate, data, tableValueSetter, i - pos);
            StringBuilder sb = new StringBuilder();
            sb.append(tableValueSetter.get("ascriptionyear", i - pos));
            sb.append(tableValueSetter.get("ascriptionmonth", i - pos));
            String tempYearMonth = sb.toString();
            // seq numbers consecutive periods that share a year and month: two half-month periods
            // in one month get 0 and 1, and a new month resets to 0. Only the previous written row
            // is compared.
            if (yearMonth.equals(tempYearMonth)) {
                ++seq;
            } else {
                yearMonth = tempYearMonth;
                seq = 0;
            }
            this.setPeriodCodeAndName(beginDate, endDate, tableValueSetter, i - pos, seq);
        }
    }

    /**
     * <p>验证循环生成的考勤期间是否在被锁定的期间之前</p>
     *
     * @param dynamicObjectCollection 考勤期间集合
     * @param endDate 当前循环的结束时间
     * @return 是否合法
     */
    private boolean validateQuoteStatus(DynamicObjectCollection dynamicObjectCollection,
                                        Date endDate) {
        // Finds the locked row with the latest end date; the new period's end must be strictly
        // after it, so an end equal to that date is rejected. With no locked rows, or no rows at
        // all, every date passes.
        if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
            Optional<DynamicObject> quoteStatusOptional = dynamicObjectCollection.stream().filter(
                dy -> "1".equals(dy.get("quotestatus")))
                    .max(Comparator.comparing(ee -> ee.getDate("enddate")));
            if (quoteStatusOptional.isPresent()) {
                DynamicObject lastQuoteData = quoteStatusOptional.get();
                Date existEndDate = lastQuoteData.getDate("enddate");
                if (!endDate.after(existEndDate)) {
                    this.getView().showErrorNotification(ResManager
                        .loadKDString("不能在已经“锁定”的考勤期间前面新增考勤期间。",
                            "AttPeriodPlugin_4", "wtc-wtp-formplugin",
                            new Object[]{}));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 设置循环规则字段是否可编辑
     *
     * @param flag 是否可编辑
     */
    public void setLoopEnable(boolean flag) {
        // The eleven header fields that define period generation lock together: callers enable
        // them when no rows remain and disable them once rows exist.
        this.getView().setEnable(Boolean.valueOf(flag), new String[]{"looptype"});
        this.getView().setEnable(Boolean.valueOf(flag), new String[]{"defaultmhsa"});
        this.getView().setEnable(Boolean.valueOf(flag), new String[]{"perioddate"});
        this.getView().setEnable(Boolean.valueOf(flag), new String[]{"firstperioddate"});
        this.getView().setEnable(Boolean.valueOf(flag), new String[]{"secondperioddate"});
        this.getView().setEnable(Boolean.valueOf(flag), new String[]{"loopbegindate"});
        this.getView().setEnable(Boolean.valueOf(flag), new String[]{"perioddays"});
        this.getView().setEnable(Boolean.valueOf(flag), new String[]{"nameprefix"});
        this.getView().setEnable(Boolean.valueOf(flag), new String[]{"namepostfix"});
        this.getView().setEnable(Boolean.valueOf(flag), new String[]{"namemain"});
        this.getView().setEnable(Boolean.valueOf(flag), new String[]{"serialnumber"});
    }

    /**
     * 校验期间日期是否完整且不冲突，并删除空行
     *
     * @param dynamicObjectCollection 考勤期间分录
     */
    public boolean validateDate(DynamicObjectCollection dynamicObjectCollection) {
        // Empty rows, as isEmptyEntry decides, are remembered by index and deleted only after
        // every other row is found to have both dates.
        List<Integer> emptyEntry = new ArrayList<>(dynamicObjectCollection.size());
        for (DynamicObject entity : dynamicObjectCollection) {
            if (AttPeriodService.isEmptyEntry(entity)) {
                emptyEntry.add(dynamicObjectCollection.indexOf(entity));
            } else if (entity.get("begindate") == null
                || entity.get("enddate") == null) {
                // The first row missing one date aborts with a message before anything is deleted.
                this.getView().showMessage(ResManager
                    .loadKDString("请先维护已添加期间的开始结束时间", "AttPeriodPlugin_9",
                        "wtc-wtp-formplugin", new Object[0]));
                return false;
            }
        }
        if (!CollectionUtils.isEmpty(emptyEntry)) {
            Integer[] row = new Integer[emptyEntry.size()];
            emptyEntry.toArray(row);
            // Rows are deleted from the model, not from the passed collection itself.
            this.getModel().deleteEntryRows("attperiodentry", ArrayUtils.toPrimitive(row));
        }
        // A non-null message from calculateDateConflict means the periods conflict, and the check
        // fails.
        String errorStatus = AttPeriodService.calculateDateConflict(dynamicObjectCollection);
        if (null != errorStatus) {
            this.getView().showErrorNotification(errorStatus);
            return false;
        }
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = ((FormOperate) afterDoOperationEventArgs.getSource()).getOperateKey();
        // The switch and super call run only for successful operations; the deleteentry check
        // below runs whatever the result.
        if (afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            switch (operateKey) {
                case "donothing-maintain":
                    // Maintain is an operation with no work of its own; success moves the view
                    // into edit status if needed and makes rows editable.
                    BillOperationStatus billStatus = (BillOperationStatus) ((BillShowParameter) getView().getFormShowParameter()).getBillStatus();
                    if (!BillOperationStatus.EDIT.equals(billStatus)) {
                        getView().setStatus(OperationStatus.EDIT);
                    }
                    this.setEntryFieldEnableByStatus(true);

                    break;
                case "entrysave":
                case "save":
                    // Leaving maintenance: flag reset, view-mode buttons, then refresh, which
                    // beforeDoOperation handles by rebuilding the grid metadata.
                    getView().getFormShowParameter().getCustomParams().put("isShowMaintenance", "false");
                    setMaintainButtonEnable(true);
                    getView().invokeOperation("refresh");
                    break;
                case "submit":
                case "audit":
                case "submiteffect":
                case "unsubmit":
                case "unaudit":
                case "disable":
                case "enable":
                    // Status changes rebind the form so afterBindData recomputes buttons and row
                    // editability for the new status.
                    this.getView().updateView();
                    break;
                default:
            }
            super.afterDoOperation(afterDoOperationEventArgs);
        }

        if ("deleteentry".equals(operateKey)) {
            // Unlike afterDeleteRow, this unlocks loop settings when the grid is empty whatever
            // the record status.
            int entryRowCount = this.getModel().getEntryRowCount("attperiodentry");
            if (entryRowCount == 0) {
                this.setLoopEnable(true);
            }
        }

    }


    /**
     * 设置考勤年份和月份
     *
     * @param beginDate        开始日期
     * @param endDate          结束日期
     * @param data             循环数据
     * @param tableValueSetter 表头
     * @param index            行数
     */
    public void setAscriptionYearMonth(Date beginDate, Date endDate, Map<String, Object> data, TableValueSetter tableValueSetter, int index) {
        // timerule A takes the year and month from the begin date, B from the end date; for a
        // period from the 26th of one month to the 25th of the next, A yields the first month and
        // B the second. Any other rule leaves the calendar at the current time.
        String timeRule = (String) data.get("timerule");
        Calendar calendar = Calendar.getInstance();
        switch (timeRule) {
            case "A":
                calendar.setTime(beginDate);
                break;
            case "B":
                calendar.setTime(endDate);
                break;
            default:
                break;
        }
        // The year has four digits and the month two, so a month like "03" keeps the leading zero
        // that setPeriodCodeAndName concatenates.
        SimpleDateFormat year = new SimpleDateFormat("yyyy");
        SimpleDateFormat month = new SimpleDateFormat("MM");
        tableValueSetter.set("ascriptionyear", year.format(calendar.getTime()), index);
        // The picker gets the full date that was used, not only its year.
        tableValueSetter.set("ascriptionyearview", calendar.getTime(), index);
        tableValueSetter.set("ascriptionmonth", month.format(calendar.getTime()), index);
    }

    /**
     * 设置期间编码和期间名称
     *
     * @param beginDate        开始日期
     * @param endDate          结束日期
     * @param tableValueSetter 表头
     * @param index            行号
     * @param seq              序号
     */

    public void setPeriodCodeAndName(Date beginDate, Date endDate, TableValueSetter tableValueSetter, int index, int seq) {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        String namePrefix = dynamicObject.getString("nameprefix");
        String nameMain = dynamicObject.getString("namemain");
        String namePostfix = dynamicObject.getString("namepostfix");
        int serialNumber = dynamicObject.getInt("serialnumber");
        // The callback turns the namemain option into the middle part: A gives the row's
        // ascription year followed by its month, B the begin date and C the end date as yyyyMMdd;
        // any other value passes through unchanged. It is passed to generatePeriodCode with the
        // prefix, postfix, serial number and seq.
        String name = AttPeriodService.generatePeriodCode(namePrefix, nameMain, namePostfix, serialNumber, seq, nameMainStr -> {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            switch (nameMainStr) {
                case "A": {
                    String year = (String) tableValueSetter.get("ascriptionyear", index);
                    String month = (String) tableValueSetter.get("ascriptionmonth", index);
                    nameMainStr = year + month;
                    break;
                }
                case "B": {
                    nameMainStr = sdf.format(beginDate);
                    break;
                }
                case "C": {
                    nameMainStr = sdf.format(endDate);
                    break;
                }
                default:
                    break;
            }
            return nameMainStr;
        });
        // Name and code receive the same generated string.
        tableValueSetter.set("periodname", name, index);
        tableValueSetter.set("periodcode", name, index);
    }

    /**
     * 根据状态，设置分录字段的可编辑性。
     */
    private void setEntryFieldEnableByStatus(boolean flag) {

        // Locked rows (quotestatus true) stay read-only even when flag asks for editing; with flag
        // false every row is disabled. periodcode is not in the field list, so
        // setEntryEntityCodeEnable controls it separately.
        int entryRowCount = getModel().getEntryRowCount("attperiodentry");

        for (int index = 0; index < entryRowCount; index++) {
            DynamicObject dynamicObject = this.getModel()
                    .getEntryRowEntity("attperiodentry", index);

            if (flag && dynamicObject.getBoolean("quotestatus")) {
                this.setEntryEntityFieldEnable(Boolean.FALSE, index);
            } else {
                this.setEntryEntityFieldEnable(flag, index);
            }
        }
    }

    private void setEntryEntityFieldEnable(Boolean flag, int index) {
        this.getView().setEnable(flag, index,
                new String[]{"periodname", "begindate",
                        "enddate", "mhsa",
                        "ascriptionyear", "ascriptionyearview", "ascriptionmonth"});
    }

    /**
     * 已保存的分录期间编码不可修改，新分录可修改。
     * @param entry 分录
     * @param index 行号
     */
    private void setEntryEntityCodeEnable(DynamicObject entry, int index) {
        // A nonzero id means the row was already persisted, so its code is frozen; unsaved rows
        // with id 0 keep it editable. The index must be the grid row the entry is shown in.
        if(entry.getLong("id") != 0L) {
            this.getView().setEnable(Boolean.FALSE, index,
                new String[]{"periodcode"});
        } else {
            this.getView().setEnable(Boolean.TRUE, index,
                new String[]{"periodcode"});
        }
    }

    /**
     * 操作点击前事件
     *
     * @param args 操作参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        String formId = this.getView().getEntityId();
        // Every operation replaces the setRowData marker, so entryGridBindData stops locking rows
        // after an operation.
        this.getPageCache().put("attperiodentry", OPERAT);
        if ("delete".equals(operateKey)) {
            // Whole-record delete passes the ignorerefentityids option listing two entity ids for
            // the delete operation.
            formOperate.getOption().setVariableValue("ignorerefentityids", "wtp_attperiodentry,wtss_attperiodentryperson");
        }
        if ("entrysave".equals(operateKey)) {
            // Entry save needs the same permission item as maintain; without it the operation is
            // cancelled with a message.
            boolean hasPerm = PermissionServiceHelper
                .checkPermission(RequestContext.get().getCurrUserId(), "wtp", formId,
                    "4715a0df000000ac");
            if (!hasPerm) {
                this.getView().showErrorNotification(ResManager.loadKDString("无“考勤周期”的“修改”权限，请联系管理员。",
                    "AttPeriodPlugin_10", "wtc-wtp-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
        }
        // Save and submit both need the header validation to pass; save also checks the new-record
        // or modify permission depending on how the form was opened.
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            boolean validate =
                AttPeriodService.validateBeforeBatchAdd(this.getView(), this.getModel());
            if (!validate) {
                args.setCancel(true);
                return;
            }
            if ("save".equals(operateKey)) {
                // The record is marked dirty before the permission check, whatever was edited.
                this.getModel().setDataChanged(true);
                OperationStatus opStatus = this.getView().getFormShowParameter().getStatus();
                String permItemId =
                    OperationStatus.ADDNEW.equals(opStatus) ? "47156aff000000ac" : "4715a0df000000ac";
                boolean hasPerm = PermissionServiceHelper
                    .checkPermission(RequestContext.get().getCurrUserId(), "wtp", formId,
                        permItemId);
                if (!hasPerm) {
                    String msg = OperationStatus.ADDNEW.equals(opStatus) ?
                        ResManager.loadKDString("无“考勤周期”的“新增”权限，请联系管理员。", "AttPeriodPlugin_11",
                            "wtc-wtp-formplugin", new Object[0])
                        :
                        ResManager.loadKDString("无“考勤周期”的“修改”权限，请联系管理员。", "AttPeriodPlugin_10",
                            "wtc-wtp-formplugin", new Object[0]);
                    this.getView().showErrorNotification(msg);
                    args.setCancel(true);
                    return;
                }
            }

        }
        // Period-day checks and the parent handling run for every operation that got this far.
        AttPeriodService.checkPeriodDays(args, operateKey, this.getView());
        super.beforeDoOperation(args);
        if ("refresh".equals(operateKey)) {
            // 分录显示操作图标和序号
            EntryAp ap = new EntryAp();
            ap.setKey("attperiodentry");
            ap.setHasOperateIcon(true);
            ap.setShowSeq(true);
            this.getView().updateControlMetadata(ap.getKey(), ap.createControl());
            // 退出维护状态
            this.getView().getFormShowParameter().getCustomParams().put("isShowMaintenance", "false");
            this.getView().updateView();
        }
        // 更新新添加行到页面的第一行
        int rowCont = this.getModel().getEntryRowCount("attperiodentry");
        // newentry is handled entirely here: the new row is inserted at index 0 on page 1, and the
        // operation is cancelled so the platform does not add another row.
        if (rowCont > 0 && ADD_NEWENTRY.equals(operateKey)) {
            EntryGrid entryGrid = (EntryGrid) this.getControl("attperiodentry");
            entryGrid.setPageIndex(1);
            this.getModel().createNewEntryRow("attperiodentry", 0, null);
            // 添加数据后，已有数据应只能修改期间名称，不可修改编号
            this.getModel().updateCache();
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("attperiodentry");
            for(int index = 0; index < dynamicObjectCollection.size(); index++) {
                this.setEntryEntityCodeEnable(dynamicObjectCollection.get(index), index);
            }
            args.setCancel(true);
        }
    }

    /**
     * 删除行之前
     *
     * @param args 删除行参数
     */
    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs args) {
        EntryProp entryProp = args.getEntryProp();
        String name = "";
        if (null != entryProp) {
            name = entryProp.getName();
        }

        // confirmCallBack sets confirm to "true" while it deletes the rows itself, so that
        // re-entry skips every check here.
        String confirm = (String) this.getView().getFormShowParameter().getCustomParam(CONFIRM);
        if (!"true".equals(confirm) && "attperiodentry".equals(name)) {
            int[] rowIndexs = args.getRowIndexs();
            // Cancel is settled here: a selection of only empty rows is deleted at once, while any
            // non-empty row cancels and waits for the prompt. The reference and lock checks below
            // only decide whether the prompt appears.
            boolean checkTag = this.checkEmptyEntry(rowIndexs);
            args.setCancel(checkTag);
            if(!this.checkPerAttPeriod(rowIndexs)){
                return;
            }
            if(!this.checkQuoteStatus(rowIndexs)){
                return;
            }
            // A confirm value of "false" suppresses the prompt while the delete stays cancelled.
            if (checkTag && !"false".equals(confirm)) {
                String msg = ResManager.loadKDString("你已选择%s条记录，删除后不可恢复，确定继续?", "AttPeriodPlugin_12",
                        "wtc-wtp-formplugin", args.getRowIndexs().length);
                // The selected indexes are kept as JSON in the page cache so confirmCallBack can
                // delete the same rows.
                String selRowStr = SerializationUtils.toJsonString(args.getRowIndexs());
                this.getPageCache().put("selRows", selRowStr);
                this.getView().showConfirm(msg, MessageBoxOptions.YesNo, new ConfirmCallBackListener("deleteentry", this));
            }
        }
    }

    private boolean checkPerAttPeriod(int[] rowIndexs) {
        DynamicObjectCollection entryDys = getModel().getDataEntity().
            getDynamicObjectCollection("attperiodentry");
        // Selected indexes are turned into the row objects of the record's own entry collection.
        List<DynamicObject> selectDys = Arrays
            .stream(rowIndexs)
            .mapToObj(entryDys::get)
            .collect(Collectors.toList());
        // Maps each selected row's primary key to its period name; duplicate keys keep the later
        // name.
        Map<Object, String> map = selectDys
            .stream()
            .collect(Collectors
                .toMap(DataEntityBase::getPkValue,
                    dy -> dy.getString("periodname"), (a, b) -> b));

        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_perattperiod");
        // Looks up wtp_perattperiod records whose periodentry is one of the selected keys; any hit
        // blocks the delete prompt.
        DynamicObject[] perPeriodDys = helper.queryOriginalArray("periodentry",
            new QFilter[]{ new QFilter("periodentry","in",map.keySet()) });
        if(perPeriodDys != null && perPeriodDys.length > 0){
            List<Long> existsPeriodEntryIdList = Arrays
                .stream(perPeriodDys)
                .map(perPeriodDy -> perPeriodDy.getLong("periodentry"))
                .distinct()
                .collect(Collectors.toList());
            StringJoiner joiner = new StringJoiner("、");
            // At most three names are joined with 、; the loop breaks at the fourth.
            for (int i = 0,size = existsPeriodEntryIdList.size();i < size;i++) {
                if(i != 3){
                    Long existsPeriodEntryId = existsPeriodEntryIdList.get(i);
                    joiner.add(WTCStringUtils.joinStr("“", map.get(existsPeriodEntryId), "”"));
                }else{
                    break;
                }
            }
            String joinTips = joiner.toString();
            // Up to three distinct referenced periods use the plain message; more than three use
            // the second message, whose name list holds only the first three.
            if(existsPeriodEntryIdList.size() <= 3){
                this.getView().showTipNotification(
                    String.format(ResManager.loadKDString("考勤期间%s已被人员考勤期间引用，不允许删除。", "AttPeriodPlugin_16",
                        "wtc-wtp-formplugin", new Object[0]), joinTips));
            }else{
                this.getView().showTipNotification(
                    String.format(ResManager.loadKDString("考勤期间%s等已被人员考勤期间引用，不允许删除。", "AttPeriodPlugin_17",
                        "wtc-wtp-formplugin", new Object[0]), joinTips));
            }
            return false;
        }
        return true;
    }

    private boolean checkQuoteStatus(int[] indexs) {
        DynamicObjectCollection dynamicObjectCollection =
            (DynamicObjectCollection) this.getModel().getEntryEntity("attperiodentry").clone();
        // An empty grid returns false, the same as finding a locked row, so the prompt is not
        // shown.
        if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
            return false;
        }
        for (int value : indexs) {
            // Stops at the first locked selected row and shows the message once.
            DynamicObject entity = dynamicObjectCollection.get(value);
            if (entity.getBoolean("quotestatus")) {
                this.getView().showMessage(
                    ResManager.loadKDString("不能删除已经被锁定的考勤期间。", "AttPeriodPlugin_13",
                        "wtc-wtp-formplugin", new Object[0]));
                return false;
            }
        }
        return true;
    }

    /**
     * 校验所选行中是否存在非空行
     *
     * @param indexs 所选行号
     * @return 存在非空行时为true
     */
    private boolean checkEmptyEntry(int[] indexs) {
        DynamicObjectCollection dynamicObjectCollection =
            (DynamicObjectCollection) this.getModel().getEntryEntity("attperiodentry").clone();
        // Returns at the first non-empty row; an empty selection yields false.
        for (int value : indexs) {
            DynamicObject entity = dynamicObjectCollection.get(value);
            if (!AttPeriodService.isEmptyEntry(entity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 确认回调
     *
     * @param event 事件
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        MessageBoxResult result = event.getResult();
        String callBackId = event.getCallBackId();
        // Only the deletion prompt opened by beforeDoDeleteRow's confirm dialog uses callback id
        // deleteentry.
        if (HRStringUtils.equals("deleteentry", callBackId)) {
            if (MessageBoxResult.Yes.equals(result)) {
                String selRowStr = this.getPageCache().get("selRows");
                // Restores the row indexes beforeDeleteRow stored when it opened the prompt.
                List<Integer> selRows = SerializationUtils.fromJsonStringToList(selRowStr, Integer.class);
                // The confirm flag lets the nested beforeDeleteRow pass without checks, and it is
                // removed right after the delete so the next manual delete is checked again.
                this.getView().getFormShowParameter().setCustomParam(CONFIRM, "true");
                this.getModel().deleteEntryRows("attperiodentry", selRows.stream().mapToInt(Integer::intValue).toArray());
                this.getView().getFormShowParameter().getCustomParams().remove(CONFIRM);
                int entryRowCount = this.getModel().getEntryRowCount("attperiodentry");
                String status = this.getModel().getDataEntity().getString("status");
                // Same rule as afterDeleteRow: loop settings unlock only when the grid is empty
                // and the record is in saved status.
                if (entryRowCount == 0 && DataStatus.SAVE.getCode().equals(status)) {
                    this.setLoopEnable(true);
                }
            } else if (MessageBoxResult.Cancel.equals(result)) {
                // A cancel result is recorded as isCancel in the page cache; the rows stay.
                HRPageCache pageCache = new HRPageCache(this.getView());
                pageCache.put("isCancel", Boolean.TRUE);
            }
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // Clicking the rule link in a row opens that row's rule, by mhsa.id, in the
        // wtp_mhsascription form in a new main tab, read-only.
        if ("mhsa".equals(hyperLinkClickEvent.getFieldName())) {
            // The row is read from a clone of the entry, using the clicked row index.
            DynamicObjectCollection dynamicObjectCollection =
                (DynamicObjectCollection) this.getModel()
                    .getEntryEntity("attperiodentry").clone();
            DynamicObject entity =
                dynamicObjectCollection.get(hyperLinkClickEvent.getRowIndex());
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setPkId(entity.getLong(MHSA_ID));
            showParameter.setFormId("wtp_mhsascription");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setShowTitle(true);
            showParameter.setStatus(OperationStatus.VIEW);
            this.getView().showForm(showParameter);
        }
    }
}
