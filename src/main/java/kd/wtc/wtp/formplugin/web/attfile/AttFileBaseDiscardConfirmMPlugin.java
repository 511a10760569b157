/*
 * Fills and drives a discard confirmation form with a results grid. On new data it reads custom
 * parameters from the opener (coordinationType, person.name, warntext, checkDataMap, discard_bo
 * and others) and builds three things: a top tip label, an optional numbered guidance block at the
 * bottom, and a grid of business-data counts per check type. The OK button returns "success" to
 * the parent and closes the form. The "dropdown" and "retract" labels toggle the guidance area.
 * Clicking a count cell passes that row's check type, the view and the discard_bo ids to
 * AttFileDiscardCheckService.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileDiscardCheckService;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.common.enums.FileCheckBusDataEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 作废校验页面
 */
public class AttFileBaseDiscardConfirmMPlugin extends AbstractFormPlugin implements HyperLinkClickListener {
    private static final Log log = LogFactory.getLog(AttFileBaseDiscardConfirmMPlugin.class);
    public static final String DISCARD_ENTRY_ENTITY = "discardentity";


    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Registering this plugin as the button's click listener is what routes OK presses to
        // beforeClick below.
        Button btnOk = (Button) this.getControl("btnok");
        btnOk.addClickListener(this);

        // The hyperlink listener feeds hyperLinkClick, which acts only on the "counts" column.
        EntryGrid entryGrid = this.getView().getControl(DISCARD_ENTRY_ENTITY);
        entryGrid.addHyperClickListener(this);

        //展开、收起事件监听
        this.addClickListeners("dropdown","retract");
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        // 获取按钮标识
        String key = source.getKey();
        // "success" is the exact value AttFileBaseDiscardList.closedCallBack compares against
        // before it re-runs the discard operation, so changing this string breaks that hand-off.
        if ("btnok".equals(key)) {
            this.getView().returnDataToParent("success");
            this.getView().close();
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if (source instanceof Label) {
            Label label = (Label)source;
            String key = label.getKey();
            // Clicking "dropdown" hides itself and "guidetipsflex" and shows "retract"; clicking
            // "retract" reverses that, so after either click exactly one of the two labels is
            // visible.
            if("dropdown".equals(key)){
                this.getView().setVisible(true,"retract");
                this.getView().setVisible(false,"dropdown","guidetipsflex");
            }else if("retract".equals(key)){
                this.getView().setVisible(true,"dropdown","guidetipsflex");
                this.getView().setVisible(false,"retract");
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);

        //设置页面初始化数据
        setTabDetail();
    }

    /**
     * 设置页面初始化数据
     */
    private void setTabDetail() {
        // The three init steps read the same show parameter independently, and each parses
        // coordinationType on its own, so they may run in any order.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //设置页面顶部提示信息
        initDiscardPageTopTips(formShowParameter);

        //设置页面底部提示信息
        initDiscardPageBottomTips(formShowParameter);

        //设置业务数据校验结果
        initDiscardEntryEntity(formShowParameter);
    }

    /**
     * 设置页面底部提示信息-（引导信息）
     * @param formShowParameter custom参数
     */
    private void initDiscardPageBottomTips(FormShowParameter formShowParameter) {
        //协同类型
        long coordinationType = Long.parseLong((String)formShowParameter.getCustomParam("coordinationType"));
        // coordinationType must arrive as a numeric String or Long.parseLong throws before this
        // check; only type 0 can show the bottom guidance.
        if(coordinationType == 0L){
            //引导信息处理
            List<String> warnMsgs = (List<String>) formShowParameter.getCustomParam("warntext");
            StringBuilder warnBuilder = new StringBuilder();
            if(CollectionUtils.isNotEmpty(warnMsgs)){
                int index = 1;

                /*
                    判断是否存在换行符，存在则有两条及以上引导信息
                 */
                long count = warnMsgs.stream().filter(item -> "\n".equals(item)).count();

                // Entries equal to "\n" act as separators. When at least one exists, every other
                // entry gets a running prefix and the dropdown label is shown. For example,
                // ["a","\n","b"] yields "1、a\n2、b". With no separator, ["a"] yields plain "a" and
                // dropdown visibility is left untouched.
                for (String msg:warnMsgs) {
                    if(!"\n".equals(msg)){
                        if(count >= 1){
                            warnBuilder.append(index).append("、");
                            index++;
                            //显示展开方法
                            this.getView().setVisible(true,"dropdown");
                        }
                    }
                    warnBuilder.append(msg);
                }
                Label label = this.getView().getControl("guidetips");
                // Concatenating with "" turns the builder into its String content.
                label.setText(warnBuilder + "");
            }else{
                // 如果没有引导消息，则不显示底部引导部分
                this.getView().setVisible(false,"bottomtipsflex");
            }
        }else{
            // 非0协同类型不显示底部提示信息
            this.getView().setVisible(false,"bottomtipsflex");
        }
    }

    /**
     * 设置页面顶部提示信息
     * @param formShowParameter custom参数
     */
    private void initDiscardPageTopTips(FormShowParameter formShowParameter) {
        String text = null;
        // 获取作废业务数据校验依赖的参数
        String personName = (String)formShowParameter.getCustomParam("person.name");
        // 协同类型
        long coordinationType = Long.parseLong((String)formShowParameter.getCustomParam("coordinationType"));
        // Type 1210 builds the tip from the person id, the name and the discarded BO ids through
        // AttFileHelper in mode "M"; person.id is cast straight to Long, so it must be passed as a
        // Long and not as a String.
        if (1210L == coordinationType) {
            Object customParam = formShowParameter.getCustomParam("discard_bo");
            // 作废的考勤档案BOID
            Set<Long> discardFileSet = new HashSet<>();
            if (customParam != null) {
                // discard_bo is expected as a fastjson JSONArray; copying it into a HashSet drops
                // duplicate ids, and a null parameter leaves the set empty.
                discardFileSet.addAll(((JSONArray) customParam).toJavaList(Long.class));
            }
            text = AttFileHelper.getDiscardPageTopTipsByCoordination((Long)formShowParameter.getCustomParam("person.id"), personName, "M", discardFileSet);
        } else {
            String number = (String)formShowParameter.getCustomParam("number");
            // For every other type the tip is the normal message built from person name and file
            // number.
            text = AttFileKDString.discardNormalAttBase1(personName, number);
            // 获取补充提示信息
            List<String> warnMsgs = (List<String>) formShowParameter.getCustomParam("toptipssupple");
            // Supplementary entries are concatenated with no separator and then joined onto the
            // normal message.
            if (WTCCollections.isNotEmpty(warnMsgs)) {
                text = WTCStringUtils.joinStr(new String[]{text, WTCStringUtils.join(warnMsgs, "")});
            }
        }
        Label topTipsLabel = this.getView().getControl("labelap11");
        topTipsLabel.setText(text);
    }

    /**
     * 初始化业务数据校验结果
     *
     * @param formShowParameter
     */
    private void initDiscardEntryEntity(FormShowParameter formShowParameter) {
        //如果没有需要确认的业务数据则隐藏掉分录
        Map<String, Integer> checkDataMap = (Map<String, Integer>) formShowParameter.getCustomParam("checkDataMap");

        //无业务数据
        if (WTCCollections.isEmpty(checkDataMap)) {
            // With no check data the grid panel is swapped for the alternative panel, but the
            // method carries on and still clears and rebuilds the entry, which ends up empty.
            this.getView().setVisible(false, "flexpanelap2");
            this.getView().setVisible(true, "flexpanelap6");
        }

        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Existing rows are cleared first so a repeated run does not duplicate them.
        model.deleteEntryData(DISCARD_ENTRY_ENTITY);
        // 填充分录并展示到页面效果
        TableValueSetter valueSetter = new TableValueSetter();
        int index = 0;
        // One row is added per FileCheckBusDataEnum constant whose key maps to a positive count,
        // in enum order; index advances only when a row is added. Example: {A:0, B:3} yields a
        // single row for B at index 0 with counts 3.
        for (FileCheckBusDataEnum value : FileCheckBusDataEnum.values()) {
            Integer size = checkDataMap == null ? null : checkDataMap.get(value.getKey());
            if (size != null && size > 0) {
                TableValueSetter tableValueSetter = valueSetter.addRow();
                tableValueSetter.set("checkbustype", value.getKey(), index);
                tableValueSetter.set("businessdatatype", value.getDescription(), index);
                tableValueSetter.set("counts", size, index);
                tableValueSetter.set("handleway", value.getHandleWay(), index);
                index++;
            }
        }
        // Rows are created in one batch between beginInit and endInit; updateView then pushes them
        // to the grid.
        model.beginInit();
        model.batchCreateNewEntryRow(DISCARD_ENTRY_ENTITY, valueSetter);
        model.endInit();
        this.getView().updateView(DISCARD_ENTRY_ENTITY);
    }

    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String fieldName = hyperLinkClickEvent.getFieldName();
        // The row's checkbustype was filled from the enum key above, and it selects which business
        // data the service shows for that count.
        if ("counts".equals(fieldName)) {
            int rowIndex = hyperLinkClickEvent.getRowIndex();
            DynamicObject entryIndexDy = getModel().getEntryEntity(DISCARD_ENTRY_ENTITY).get(rowIndex);
            if (entryIndexDy != null) {
                String checkBusType = entryIndexDy.getString("checkbustype");
                if (WTCStringUtils.isNotEmpty(checkBusType)) {

                    @SuppressWarnings("unchecked")
                    List<Long> boIdList = (List<Long>) this.getView().getFormShowParameter().getCustomParam("discard_bo");
                    AttFileDiscardCheckService.getInstance().checkDataHyperLinkClick(checkBusType, this.getView(), boIdList);
                }

            }
        }
    }

}
