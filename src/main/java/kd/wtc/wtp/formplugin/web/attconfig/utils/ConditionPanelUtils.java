/*
 * Manages a variable list of condition rows on a form. Each row is a "wtp_conditionrow" sub-page
 * shown inside a flex panel that is added at runtime to the "conditionpanel" container.
 * addConditionRow creates the panel, opens the sub-page in it and records sub-page id to panel key
 * in AttConfigPageCache. The delete methods remove panels by those recorded keys and drop the
 * entries. The two query methods walk the recorded sub-page ids and read the existatt and
 * nocountatt values from each sub-page's model.
 */
package kd.wtc.wtp.formplugin.web.attconfig.utils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;

/**
 * 新增条件面板
 */
public class ConditionPanelUtils {
    public static final String KEY_DYNAMICPANEL = "dynamicpanel";
    public static final String KEY_CONDITIONPANEL = "conditionpanel";
    public static final String KEY_CONDENTITY = "condentity";
    public static final String KEY_EXISTATT = "existatt";
    public static final String KEY_NOCOUNTATT = "nocountatt";
    public static final String OP_DELETECON = "deletecon";

    private ConditionPanelUtils() {
    }

    /**
     * 新增条件
     *
     * @param view         表单视图
     * @param customParams 自定义参数
     */
    public static void addConditionRow(IFormView view, Map<String, Object> customParams) {
        // The key suffix comes from the cached counter, giving "dynamicpanel0" and then
        // "dynamicpanel1". Deletes never lower the counter, so a key is not handed out twice on
        // the same page.
        String dpKey = KEY_DYNAMICPANEL + AttConfigPageCache.getAndAddNum(view);
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(dpKey);
        Margin margin = new Margin();
        margin.setBottom("8px");
        Style style = new Style();
        style.setMargin(margin);
        flexPanelAp.setStyle(style);
        Container container = (Container) view.getControl(KEY_CONDITIONPANEL);
        // The panel must exist in the container before showForm, because the sub-page is opened
        // with dpKey as its target container.
        container.addControls(Collections.singletonList(flexPanelAp.createControl()));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_conditionrow");
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(dpKey);
        // The sub-page takes the parent form's status, so it is editable or read-only along with
        // the parent.
        parameter.setStatus(view.getFormShowParameter().getStatus());
        parameter.setCustomParams(customParams);
        view.showForm(parameter);
        // The sub-page's page id is available only after showForm; deleteCondition later uses this
        // mapping to find the panel.
        AttConfigPageCache.put(view, parameter.getPageId(), dpKey);
    }

    /**
     * 删除条件
     *
     * @param view 表单视图
     */
    public static void deleteCondition(IFormView view) {
        Container container = (Container) view.getControl(KEY_CONDITIONPANEL);
        // The return data is taken as the page id of the sub-page to remove, and it is looked up
        // among the ids recorded by addConditionRow.
        String pageId = view.getReturnData().toString();
        String key = AttConfigPageCache.getContainerKey(view, pageId);
        container.deleteControls(new String[]{key});
        AttConfigPageCache.removePageId(view, pageId);
    }

    /**
     * 删除所有条件
     *
     * @param view 表单视图
     */
    public static void deleteAllConditions(IFormView view) {
        Container container = (Container) view.getControl(KEY_CONDITIONPANEL);
        // All recorded panel keys are deleted in one call before the map is cleared; the key
        // counter keeps its value.
        container.deleteControls(AttConfigPageCache.get(view).getConditionMap().values().toArray(new String[0]));
        AttConfigPageCache.clearConditionMap(view);
    }

    /**
     * @param view 表单视图
     * @return 所有被选择了的条件id
     */
    public static List<Long> getChosenConditionIds(IFormView view) {
        // Each sub-page contributes up to two ids, and fields left unselected are null and
        // dropped. For example, one row with only existatt chosen yields one id. Equal ids from
        // different rows are all kept.
        return AttConfigPageCache.get(view).getConditionMap().keySet().stream()
                .flatMap(pageId -> {
                    DynamicObject dataEntity = view.getView(pageId).getModel().getDataEntity();
                    DynamicObject dy1 = dataEntity.getDynamicObject(KEY_EXISTATT);
                    DynamicObject dy2 = dataEntity.getDynamicObject(KEY_NOCOUNTATT);
                    return Stream.of(dy1, dy2);
                })
                // 只获取被选择了的
                .filter(Objects::nonNull)
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toList());
    }

    /**
     * @param view 表单视图
     * @return 是否有条件不满足必填项
     */
    public static boolean isAnyConditionEmpty(IFormView view) {
        // Returns true as soon as one sub-page lacks either value; with no recorded sub-pages it
        // returns false.
        return AttConfigPageCache.get(view).getConditionMap().keySet().stream()
                .anyMatch(pageId -> {
                    DynamicObject dataEntity = view.getView(pageId).getModel().getDataEntity();
                    return dataEntity.getDynamicObject(KEY_EXISTATT) == null
                            || dataEntity.getDynamicObject(KEY_NOCOUNTATT) == null;
                });
    }
}
