/*
 * Drives the exception scheme edit form, where a rule-setting way decides whether the rule field
 * is required. The stored value srw is copied into the editable setruleway field on bind, and
 * copied back before any operation. When the way equals SETRULEWAY_RULE, rule stops being required
 * and both rule and exprocess are cleared. Before each operation, rule and exprocess are validated
 * and a failure cancels it; the same two fields get a date check before their selection lists
 * open.
 */
package kd.wtc.wtp.formplugin.web.ex;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.ex.helper.ExRefConfigHelper;
import kd.wtc.wtp.formplugin.web.ex.common.ExCommonViewService;
import kd.wtc.wtp.formplugin.web.ex.common.ExConfigViewService;

/**
 * @Description 例外方案单据
 *
 */
public class ExSchemeEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
	
	private static final String RULE = "rule";
	
	private static final String EXPROCESS = "exprocess";
	
	private static final String KEY_ATDATTITEM = "atdattitem";
	
	private static final String SETRULEWAY = "setruleway";
	
	private static final String SRW = "srw";
	
	private static final String SETRULEWAY_RULE = "2";
	
	@Override
	public void beforeBindData(EventObject evt) {
		super.beforeBindData(evt);
		// setruleway is filled from srw and atdattitem gets a default when empty; the prompt text
		// for tipslabelap on wtp_exscheme is cached under tips.
		Object srw = this.getModel().getValue(SRW);
		this.getModel().setValue(SETRULEWAY, srw);
		setAtdAttItemValue();
		Map<String, String> promptMap = ExConfigViewService.getPromptMap(this.getView(), "wtp_exscheme");
		this.getView().getPageCache().put("tips", promptMap.get("tipslabelap"));
	}
	
	@Override
	public void afterBindData(EventObject evt) {
		super.afterBindData(evt);
		DynamicObject dataEntity = this.getModel().getDataEntity();
        String setRuleWayVal = dataEntity.getString(SRW);
        // Sets whether rule is required to match the loaded way.
        exRuleAreaLinkage(setRuleWayVal, this.getView());
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs evt) {
		super.propertyChanged(evt);
		DynamicObject dataEntity = this.getModel().getDataEntity();
		String prop = evt.getProperty().getName();
		if(StringUtils.equalsAny(prop,SETRULEWAY)) {
			String setRuleWayVal = dataEntity.getString(SETRULEWAY);
            exRuleAreaLinkage(setRuleWayVal, this.getView());
            // Switching to SETRULEWAY_RULE clears rule and exprocess; other ways keep their
            // values.
            if(HRStringUtils.equals(SETRULEWAY_RULE, setRuleWayVal)) {
            	this.getModel().setValue(RULE, null);
                this.getModel().setValue(EXPROCESS, null);
            }
		}
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// Runs for every operation, not only save. An empty setruleway leaves srw unchanged; rule
		// is validated before exprocess, and exprocess is skipped once rule fails.
		String setRuleWayVal = (String) this.getModel().getValue(SETRULEWAY);
        if (StringUtils.isNotEmpty(setRuleWayVal)) {
			this.getModel().setValue(SRW, setRuleWayVal);
		}
        boolean validate = ExCommonViewService.validateBeSd(this.getView(), RULE);
        if(!validate) {
        	args.setCancel(true);
        	return;
        }
        validate = ExCommonViewService.validateBeSd(this.getView(), EXPROCESS);
        if(!validate) {
        	args.setCancel(true);
        }
	}
	
	private void setAtdAttItemValue() {
		Object value = this.getModel().getValue(KEY_ATDATTITEM);
        if (HRObjectUtils.isEmpty(value)) {
			// Only an empty value is replaced, so an item already chosen is kept.
			this.getModel().setValue(KEY_ATDATTITEM, ExRefConfigHelper.getDiffItem());
		}
	}
	
	 private static void exRuleAreaLinkage(String setRuleWayVal, IFormView view) {
         // 例外规则
		 BasedataEdit exRuleCtrl = view.getControl(RULE);
		 // rule is required for every way except SETRULEWAY_RULE, including a null way.
		 exRuleCtrl.setMustInput(!SETRULEWAY_RULE.equals(setRuleWayVal));
        
    }
	
	 @Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		BasedataEdit basedataEdit = this.getView().getControl(RULE);
		// Both selector fields route to this plugin's beforeF7Select.
		basedataEdit.addBeforeF7SelectListener(this);
		BasedataEdit exProcess = this.getView().getControl(EXPROCESS);
		exProcess.addBeforeF7SelectListener(this);
	}
	
	
	
	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {	
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if (StringUtils.equals(fieldKey, RULE) || StringUtils.equals(fieldKey, EXPROCESS)) {
        	ExCommonViewService.checkBeSdBeforeF7Select(this.getView(), beforeF7SelectEvent);
        } 
	}

}
