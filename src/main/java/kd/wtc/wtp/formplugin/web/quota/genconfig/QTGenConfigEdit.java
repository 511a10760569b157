/*
 * Form plugin for editing a quota generation configuration, which has a quota type (qttype) and an
 * entry table (entryentity) of detail rows. Changing qttype while rows exist asks for
 * confirmation; accepting clears the rows, and cancelling restores the old value. Two page-cache
 * keys carry that old value and a pending-confirmation flag across the callback. The plugin shows,
 * hides and marks fields required based on the type's gentype and two flags. It hands adding and
 * editing of detail rows to QTGenConfigService, and on save it rejects rows that share an
 * attendance item and an equivalent scene condition.
 */
package kd.wtc.wtp.formplugin.web.quota.genconfig;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.ex.ExConditionFilterService;
import kd.wtc.wtp.business.quota.QTKDStringHelper;
import kd.wtc.wtp.formplugin.web.ex.common.ExCommonViewService;

public class QTGenConfigEdit extends HRDataBaseEdit implements BeforeF7SelectListener{

	private static final Log LOG = LogFactory.getLog(QTGenConfigEdit.class);
	/**
	 * Page-cache key for the previous qttype, serialized to Base64, so that a cancelled
	 * confirmation can put the previous type back.
	 */
	private static final String OLD_QT_TYPE = "OLD_QT_TYPE";
	/**
	 * Page-cache key whose presence (its value is the key itself) marks a qttype confirmation as
	 * pending. The qttype change that the cancel branch causes is then treated as a restore and
	 * does not prompt again.
	 */
	private static final String EXIST_CONFIRM_EVENT = "EXIST_CONFIRM_EVENT";
	private static final String CONVERT = "convert";
	private static final String CONDITIONCONVERT = "conditionconvert";
	private static final String CONVERTIME = "convertime";

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);

        // The his_action parameter with value "open_insert_new_data_page" marks the page as opened
        // to insert a new data version, and the copied detail rows are then dropped.
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Object hasAction = customParams.get("his_action");
        boolean isNewVersion = null != hasAction && HRStringUtils.equals("open_insert_new_data_page", hasAction.toString());
        //清空分录数据
        if (isNewVersion) {
            getModel().deleteEntryData("entryentity");
        }
        // A gentype of "B" selects the dynamic-generation layout in setDyQtTypleView; any other
        // value, including empty, selects the normal layout.
        String genType = getModel().getDataEntity().getString("qttype.gentype");
		this.setDyQtTypleView(HRStringUtils.equals("B", genType));
		QTGenConfigService.setShowValue(getModel(), getView());
        // Marks the model unchanged, so the row clearing and display values set during binding do
        // not count as user edits.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String changeKey = args.getProperty().getName();
        String genType = "";
        switch (changeKey){
        	case "qttype":
        		// An empty change set has no old value to keep, so the event is ignored.
        		if (ArrayUtils.isEmpty(args.getChangeSet())) {
        			break;
				}
        		// True when this change is the restore made in confirmCallBack after a cancel. In
        		// that case the flag is cleared instead of prompting again, which would otherwise
        		// loop.
        		boolean changeByConfirmFail = this.existConfirmEvent();
        		if (!changeByConfirmFail) {
        			DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        			// With no detail rows there is nothing to lose, so the new type is accepted
        			// without a prompt.
        			if (WTCCollections.isNotEmpty(entryEntity)) {
        				this.getView().showConfirm(QTKDStringHelper.genConfigClearEntity(), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("qttype"));
        				// Only the first change-set entry's old value is kept; it is what
        				// confirmCallBack writes back on cancel.
        				this.getPageCache().put(OLD_QT_TYPE, WTCSerializationUtils.serializeToBase64(args.getChangeSet()[0].getOldValue()));
        				this.launchConfirmEvent();
        			}
        		}else {
        			this.finishConfirmEvent();
				}
                // Visibility is recomputed whether the change was accepted, is awaiting
                // confirmation, or is a restore.
                genType = getModel().getDataEntity().getString("qttype.gentype");
                this.setDyQtTypleView(HRStringUtils.equals("B", genType));
        		break;
        	// These three flags only affect which conversion fields are shown and required, so
        	// only the layout is refreshed.
        	case "transferorg"://是否发放到异动组织
        	case "gencondition"://是否按条件生成
        	case CONDITIONCONVERT://是否按条件折算假期
        		genType = getModel().getDataEntity().getString("qttype.gentype");
        		this.setDyQtTypleView(HRStringUtils.equals("B", genType));
        		break;
        	default:
        		break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
    	String callBackId = evt.getCallBackId();
    	if ("qttype".equals(callBackId)) {
    		if(evt.getResult() == MessageBoxResult.Yes){
    			this.getModel().deleteEntryData("entryentity");
    			this.finishConfirmEvent();
    		}else {
				this.getModel().setValue("qttype", WTCSerializationUtils.deSerializeFromBase64(this.getPageCache().get(OLD_QT_TYPE)));
			}
    		// The cached old type is removed in both branches, so a later prompt never restores a
    		// stale value.
    		this.getPageCache().remove(OLD_QT_TYPE);
    	}
    }


    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);

        // getControl may return null when the layout has no cycset field, hence the null check
        // before registering.
        BasedataEdit cycSet = (BasedataEdit)this.getView().getControl("cycset");
		if(cycSet != null){
			cycSet.addBeforeF7SelectListener(this);
		}
    }
    
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Limits the cycset lookup to records whose cyctype is "A" and whose cycunit is not "E".
        String key = ((BasedataEdit) beforeF7SelectEvent.getSource()).getKey();
        if (HRStringUtils.equals("cycset", key)) {
            QFilter cycTypeQFilter = new QFilter("cyctype", "=", "A");
            beforeF7SelectEvent.addCustomQFilter(cycTypeQFilter);
            QFilter cycUnitQFilter = new QFilter("cycunit", "!=", "E");
            beforeF7SelectEvent.addCustomQFilter(cycUnitQFilter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals("addCallBack", actionId)) {
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            closedCallBackOfAdd(returnData);
        } else if (QTGenConfigService.editEntryIndex(actionId) >= 0) {
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            closedCallBackOfEdit(returnData, actionId);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // A cancel set by the base class is respected and no checks run.
        if (args.isCancel()){
            return ;
        }
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey){
            case "save":
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                // Every save-like operation runs the same entry validation; a failed check cancels
                // the operation, and the method that failed has already shown the tip.
                boolean check = this.checkAndSaveData(args);
                if (!check) {
                    args.setCancel(true);
                    return;
                }
                break;
            case "add":
                // Adding a detail row needs checkBeSd to pass and a chosen quota type whose id is
                // not 0; then QTGenConfigService opens the detail page.
                boolean checkBeSd = ExCommonViewService.checkBeSd(this.getView());
                if (!checkBeSd) {
                    args.setCancel(true);
                    return;
                }
                DynamicObject qtType = getModel().getDataEntity().getDynamicObject("qttype");
                if (null == qtType || 0 == qtType.getLong("id")) {
                    getView().showTipNotification(QTKDStringHelper.qtType());
                    args.setCancel(true);
                    return;
                }
                QTGenConfigService.addQtConfigDetail(this, getModel(), getView());
                break;
            case "modifyentry":
            case "see":
                // Editing or viewing a row needs the same checkBeSd check as adding, and the
                // operate key tells editConfigDetail which mode to open.
                boolean checkBesd = ExCommonViewService.checkBeSd(this.getView());
                if (!checkBesd) {
                    args.setCancel(true);
                    return;
                }
                QTGenConfigService.editConfigDetail(this, getModel(), getView(), operateKey);
                break;
            default:
            	break;
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
    }

    private void closedCallBackOfAdd(Map<String, Object> returnData) {
        // A null or empty return map means the detail page closed without data, so the entry is
        // left unchanged.
        if (returnData == null || returnData.isEmpty()) {
            return;
        }
        QTGenConfigService.detailClosedCallBack(returnData, getModel(), getView());
    }

    private void closedCallBackOfEdit(Map<String, Object> returnData, String actionId) {
        if (returnData == null || returnData.isEmpty()) {
            return;
        }
        // The row index is parsed from the action id again, the same way closedCallBack chose this
        // branch.
        int row = QTGenConfigService.editEntryIndex(actionId);
        QTGenConfigService.editDetailClosedCallBack(returnData, getModel(), getView(), row);
    }

    /**
     * Returns false to block the save. An empty entry table passes. Each row is first checked by
     * checkAttitemEqual, which stops at the first row it reports. For gentype "A" that check is
     * the only one; for any other type each row is then compared with later rows for the same
     * attendance item and an equivalent scene condition.
     */
    private boolean checkAndSaveData(BeforeDoOperationEventArgs args) {
        //生成方式
        String genType = getModel().getDataEntity().getString("qttype.gentype");
        //分录内容
        DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity("entryentity");
        if (CollectionUtils.isEmpty(dynamicObjects)){
            return true;
        }
        for (DynamicObject dy : dynamicObjects) {
            boolean hasAttItem = QTGenConfigService.checkAttitemEqual(dy, getView(), genType, dy.getLong("seq"));
            if (hasAttItem) {
                return false;
            }
        }
        if ("A".equals(genType)){
            return true;
        }
        //考勤项目相同时，场景条件不能相同
        for (DynamicObject dy : dynamicObjects) {
            String conditionStr = dy.getString("conditionfilter");
            Long attitemId = dy.getLong("attitem.id");
            Long seq = dy.getLong("seq");
            boolean isEquale = this.dyConditionAndAttiemIsOnly(StringUtils.isEmpty(conditionStr),  conditionStr, attitemId, seq);
            if (!isEquale) {
            	String param = "";
            	// The tip shows the "unlimited" text for rows without a condition, and a readable
            	// form of the condition otherwise.
            	if (StringUtils.isEmpty(conditionStr)) {
            		param = ExConditionFilterService.getUnLimitStr();
            	} else {
            		param = ExConditionFilterService.getStrOfSettingCondition(conditionStr);
            	}
                this.getView().showTipNotification(ResManager.loadKDString("当前场景条件下{0}，{1}的已存在相同的计算规则，请更换动态生成的考勤项目或修改场景条件。","QTDyGenConfigDetailPlugin_1","wtc-wtp-formplugin",new Object[] { param, dy.getString("attitem.name") }));
                return false;
            }
        }
        return true;
    }
    /**
     * 判断后续分录中是否存在考勤项目相同且场景条件相同的行
     * @param emptyJudge 当前行条件是否为空
     * @param conditionFilter 当前行条件
     * @param newAttitemId 当前行考勤项目ID
     * @param seq 当前行序号
     * @return 条件是否唯一
     */
    private boolean dyConditionAndAttiemIsOnly(boolean emptyJudge,  String conditionFilter, Long newAttitemId, Long seq){
        // Compares the given row only with rows whose seq is greater, so each pair of rows is
        // checked once. Rows with a different attendance item are skipped. Two empty conditions
        // count as duplicates. An empty condition against a non-empty one never does. Otherwise
        // both are parsed into OR groups and count as equal when the group counts match and every
        // new group matches some old group.
        DynamicObjectCollection dynamicObjects = getModel().getEntryEntity("entryentity");
        if (CollectionUtils.isEmpty(dynamicObjects)){
            return true;
        }
        //分解条件
        List<List<String>> newConditionStr = splitCondition(conditionFilter);
        //遍历分录，判断条件一致
        for (DynamicObject dy : dynamicObjects) {
        	Long newSeq = dy.getLong("seq");
        	if (newSeq <= seq) {
        		continue;
        	}
            Long attitemId = dy.getLong("attitem.id");
            if (!attitemId.equals(newAttitemId)){
                continue;
            }
            String conditionStr = dy.getString("conditionfilter");
            if (StringUtils.isEmpty(conditionStr) && emptyJudge) {
                //如果考勤项一致，且条件都为空 false
                return false;
            }
            // An empty current condition can only clash with another empty one, which was handled
            // just above.
            if(emptyJudge) {
            	continue;
            }
            List<List<String>> oldConditionStr = splitCondition(conditionStr);
            if (newConditionStr.size() != oldConditionStr.size()) {
            	continue;
            }
            // If both conditions parse to zero groups, the loop below does not run, isEqual stays
            // true, and the rows count as duplicates.
            boolean isEqual = true;
            for (List<String> strs : newConditionStr) {
            	isEqual = isEqualCondition(strs, oldConditionStr);
            	if (!isEqual) {
            		break;
            	}
            }
            if (isEqual) {
            	return false;
            }
        }
        return true;
    }

	/**
	 * Returns true when some group in oldConditionStr has the same size and contains every string
	 * of strs, so element order does not matter. Treating groups as sets relies on splitCondition
	 * having removed duplicates inside each group.
	 */
	private boolean isEqualCondition(List<String> strs, List<List<String>> oldConditionStr) {
		boolean tag = true;
		for (List<String> oldStrs : oldConditionStr) {
			tag = true;
			if(oldStrs.size() != strs.size()) {
				tag = false;
				continue;
			}
			for (String str : strs){
				if (! oldStrs.contains(str)){
					tag = false;
					break;
				}
			}
			if (tag) {
				return tag;
			}
		}
		return tag;
	}
    /**
     * 解析对应的条件规则
     * @param conditionFilter 条件
     * @return List<List<String>> 包含将规则的或与且解析成的数组
     */
    private List<List<String>> splitCondition(String conditionFilter){
    	List<List<String>> expressList = new ArrayList<List<String>>();
    	if (HRStringUtils.isEmpty(conditionFilter)) { 
    		return expressList; 
    	}
		RuleConditionInfo accessDto = (RuleConditionInfo) WTCSerializationUtils.fromJsonString(conditionFilter, RuleConditionInfo.class);
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        if (conditionList == null || conditionList.isEmpty()) { 
        	return expressList; 
        }
		// Keys are condition names; a repeated name keeps only its last term.
		Map<String,String> map = Maps.newHashMapWithExpectedSize(conditionList.size());
		for (ConditionInfo dto : conditionList) {
			String part1 = dto.getParam();
		    //part2为操作符RuleOperatorEnum
			String part2 = dto.getOperators();
			String part3 = " \"" + dto.getDisplayValue() +"\"";
			String str = "";
			if (RuleOperatorEnum.IS_NULL.getValue().equals(dto.getOperators()) || RuleOperatorEnum.IS_NOT_NULL.getValue().equals(dto.getOperators())) {
				str = part1 + part2;
			} else {
                str = part1 + part2 + part3;
			}
			map.put(dto.getName(), str);
		}
		if (map.isEmpty()) { 
			return expressList; 
		}
		//ConditionExpressInfo包含name、逻辑符号、左括号、右括号
		List<ConditionExpressInfo> expressInfos = accessDto.getConditionExpressList();
		// Seeds the first AND group, which the split helpers always append to at the last index.
		expressList.add(new ArrayList<String>());
		List<List<String>> bracketList = new ArrayList<List<String>>();
		boolean isBracket = false;
		for (ConditionExpressInfo expressInfo : expressInfos) {
			boolean isCloseBracket = false;
			// A left bracket starts a new bracket buffer holding one empty branch.
			if(expressInfo.getLeftBracket() != null && "(".equals(expressInfo.getLeftBracket().trim())) {
				bracketList = new ArrayList<List<String>>();
				bracketList.add(new ArrayList<String>());
				isBracket = true;
			}
			if(expressInfo.getRightBracket() != null && ")".equals(expressInfo.getRightBracket().trim())) {
				isCloseBracket = true;
				isBracket = false;
			}
			//expressInfo.getName()是序号，map是序号对应的计算表达式
			if(expressInfo.getLogical() != null && "or".equals(expressInfo.getLogical().trim())) {
				splitOrCondition(isBracket, isCloseBracket, bracketList, expressList, map.get(expressInfo.getName()));
			} else {
				splitAndCondition(isBracket, isCloseBracket, bracketList, expressList, map.get(expressInfo.getName()));
		    }
		}
		//去除重复的条件和重复的分组
		expressList.forEach(list -> {
			List<String> conditionStrs = list.stream().distinct().collect(Collectors.toList());
			list.clear();
			list.addAll(conditionStrs);
		});
		expressList = expressList.stream().distinct().collect(Collectors.toList());
		return expressList;
    }

	/**
	 * Adds an AND-linked term to the open bracket branch, to the current group, or, on a closing
	 * bracket, merges the bracket. A bracket with one branch is flattened into the current group.
	 * A bracket with several branches is sorted, deduplicated and, if more than one branch is
	 * left, added as a single JSON string term.
	 */
	private void splitAndCondition(boolean isBracket, boolean isCloseBracket, List<List<String>> bracketList,
			List<List<String>> expressList, String conditionStr) {
		if(isBracket) {
			bracketList.get(bracketList.size()-1).add(conditionStr);
		}  else if(isCloseBracket) {
			bracketList.get(bracketList.size()-1).add(conditionStr);
			if (bracketList.size() == 1) {
				expressList.get(expressList.size() - 1).addAll(bracketList.get(0));
			} else {
				// Earlier branches were sorted when an "or" closed them, so only the last branch
				// is sorted here before branches are ordered by their first term.
				Collections.sort(bracketList.get(bracketList.size()-1));
				bracketList = bracketList.stream().sorted(Comparator.comparing(v -> v.get(0))).collect(Collectors.toList());
				for (List<String> list : bracketList) {
					List<String> conditionStrs = list.stream().distinct().collect(Collectors.toList());
					list.clear();
					list.addAll(conditionStrs);
				}
				bracketList = bracketList.stream().distinct().collect(Collectors.toList());
				if (bracketList.size() == 1) {
					expressList.get(expressList.size() - 1).addAll(bracketList.get(0));
				} else {
					String str = JSON.toJSONString(bracketList);
					expressList.get(expressList.size() - 1).add(str);
				}
			}
		} else {
			expressList.get(expressList.size() - 1).add(conditionStr);
		}
	}

	/**
	 * Like splitAndCondition, but after adding the term it starts a new branch inside a bracket,
	 * or a new OR group outside one. After a closing bracket it starts a new outer group once the
	 * bracket is merged.
	 */
	private void splitOrCondition(boolean isBracket, boolean isCloseBracket, List<List<String>> bracketList,
			List<List<String>> expressList, String conditionStr) {
		List<String> lists = new ArrayList<>();
		if(isBracket) {
			List<String> tempList = bracketList.get(bracketList.size() - 1);
			tempList.add(conditionStr);
			Collections.sort(bracketList.get(bracketList.size() - 1));
			bracketList.add(lists);
		} else if (!isBracket && isCloseBracket) {
			bracketList.get(bracketList.size()-1).add(conditionStr);
			if (bracketList.size() == 1) {
				expressList.get(expressList.size() - 1).addAll(bracketList.get(0));
				expressList.add(lists);
			} else {
				Collections.sort(bracketList.get(bracketList.size()-1));
				bracketList = bracketList.stream().sorted(Comparator.comparing(v -> v.get(0))).collect(Collectors.toList());
				bracketList = bracketList.stream().sorted(Comparator.comparing(v -> v.get(0))).collect(Collectors.toList());
				for (List<String> list : bracketList) {
					List<String> conditionStrs = list.stream().distinct().collect(Collectors.toList());
					list.clear();
					list.addAll(conditionStrs);
				}
				bracketList = bracketList.stream().distinct().collect(Collectors.toList());
				if (bracketList.size() == 1) {
					expressList.get(expressList.size() - 1).addAll(bracketList.get(0));
				} else {
					String str = JSON.toJSONString(bracketList);
					expressList.get(expressList.size() - 1).add(str);
				}
				expressList.add(lists);
			}
		} else {
			expressList.get(expressList.size() - 1).add(conditionStr);
			expressList.add(lists);
		}
	}

	private void launchConfirmEvent() {
		this.getPageCache().put(EXIST_CONFIRM_EVENT, EXIST_CONFIRM_EVENT);
	}

	private boolean existConfirmEvent() {
		// The flag is set while a qttype confirmation is open and cleared when it is answered or
		// the restore is seen.
		return WTCStringUtils.isNotEmpty(this.getPageCache().get(EXIST_CONFIRM_EVENT));
	}

	private void finishConfirmEvent() {
		this.getPageCache().remove(EXIST_CONFIRM_EVENT);
	}

	/**
     * 根据是否动态生成设置字段的可见性和必录性
     *
     * @param dyQtTyple 是否动态生成
     */
    private void setDyQtTypleView(boolean dyQtTyple) {
    	boolean convertMustInput = false;
    	Boolean convertview = false;
    	boolean conditionconvertMustInput = false;
    	Boolean conditionconvertview = false;
    	boolean convertimeMustInput = false;
    	
    	this.getView().setVisible(dyQtTyple, new String[]{"isgendetails"});
    	if (dyQtTyple) {
    		getView().setVisible(Boolean.FALSE, new String[]{"transferorg", CONVERT, "gencondition", CONDITIONCONVERT, CONVERTIME});
    	} else {
    		getView().setVisible(Boolean.TRUE, new String[] {"transferorg", "gencondition"});
    		String transferorg = getModel().getDataEntity().getString("transferorg");
    		if(HRStringUtils.equals("1", transferorg)) {
    			convertview = true;
    			convertMustInput = true;
    		}
    		getView().setVisible(convertview, new String[]{CONVERT});
    		
    		String genCondition = getModel().getDataEntity().getString("gencondition");
    		if(HRStringUtils.equals("1", genCondition)) {
    			conditionconvertMustInput = true;
    			conditionconvertview = true;
    		}
    		getView().setVisible(conditionconvertview, new String[]{CONDITIONCONVERT});
    		
    		if(conditionconvertview) {
    			convertimeMustInput = true;
    		}
    		getView().setVisible(convertimeMustInput, new String[]{CONVERTIME});
    		
    	}
    	// These casts assume all three combo controls exist on the form.
    	ComboEdit convertEdit =  (ComboEdit) this.getView().getControl(CONVERT);
    	convertEdit.setMustInput(convertMustInput);
    	
    	ComboEdit conditionconvertEdit =  (ComboEdit) this.getView().getControl(CONDITIONCONVERT);
    	conditionconvertEdit.setMustInput(conditionconvertMustInput);
    	
    	ComboEdit converttimeEdit =  (ComboEdit) this.getView().getControl(CONVERTIME);
    	converttimeEdit.setMustInput(convertimeMustInput);
    }
}
