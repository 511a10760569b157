/*
 * Anonymizes the personal data of a batch of subjects. anonymize reads the privacy configuration
 * into a map from entity number to field entries, and fills a second map from each entry's pk to
 * its privacy object's rule. For each entity it queries the rows whose person field holds one of
 * the ids, replaces every configured field with the value from the rule's handler class, and keeps
 * the rows that succeeded. All kept rows are saved in one transaction, and the subjects without a
 * failure are then reported as completed. The singleton keeps no state between calls: the maps and
 * the error set live only for one anonymize call.
 */
package kd.wtc.wtp.formplugin.web.privacy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.privacy.rule.IPrivacyRule;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 匿名化实现逻辑
 */
public class WTCAnonymousService {
    private static final Log logger = LogFactory.getLog(WTCAnonymousService.class);

    /**
     * Holder class: the JVM initializes it once, on the first getInstance call, so every caller
     * receives the same instance.
     */
    private static class WTCAnonymousServiceInstance {
        private static final WTCAnonymousService singleton = new WTCAnonymousService();
    }

    public static WTCAnonymousService getInstance() {
        return WTCAnonymousService.WTCAnonymousServiceInstance.singleton;
    }

    /**
     * Description: 获取隐私处理配置
     * entity2ConfigMap:实体:<实体对应的字段列表>
     */
    private Map<String, List<DynamicObject>> getPrivacySaveConfig(String bizAppId,
                                                                  Map<Long, DynamicObject> anonymousRuleMap,
                                                                  String dataSubjectIdType) {
        // Keyed by entity number. One entity may collect entries from several privacy objects,
        // appended in the order they are returned.
        Map<String, List<DynamicObject>> entity2ConfigMap = Maps.newHashMapWithExpectedSize(16);
        DynamicObject[] colls = HRCSMServiceImpl.getInstance().getPrivacyRelation(bizAppId,dataSubjectIdType);
        // With no configuration the map stays empty, so anonymize saves nothing but still reports
        // every id as completed.
        if (colls == null || colls.length == 0) {
            logger.warn("隐私对象没有配置");
            return entity2ConfigMap;
        }
        for (DynamicObject mainDy : colls) {
            DynamicObjectCollection entityentry = mainDy.getDynamicObjectCollection("entityentry");
            // Each privacy object has one rule, shared by all of its entity entries.
            DynamicObject anonymousRule = mainDy.getDynamicObject("anonymousid");
            //一个隐私对象里面可能有多个实体
            for (DynamicObject dynamicObject : entityentry) {
                String entity = dynamicObject.getDynamicObject("entity").getString("number");
                List<DynamicObject> configList = entity2ConfigMap.computeIfAbsent(entity, k -> new ArrayList<>(10));
                //隐私处理规则id:处理规则
                anonymousRuleMap.put((Long) dynamicObject.getPkValue(), anonymousRule);
                configList.add(dynamicObject);
            }
        }
        return entity2ConfigMap;
    }

    /**
     * Description: 进行匿名化处理
     *
     * @param dataSubjectIds   数据主键集合
     * @param bizAppId         业务应用id
     * @param dataSubjectIdType 数据主体id类型
     */
    public void anonymize(List<Long> dataSubjectIds, String bizAppId, String dataSubjectIdType) {
        //隐私规则id:隐私规则
        Map<Long, DynamicObject> anonymousRuleMap = Maps.newHashMapWithExpectedSize(16);
        //获取隐私处理规则
        Map<String, List<DynamicObject>> privacySaveConfig =
                getPrivacySaveConfig(bizAppId, anonymousRuleMap, dataSubjectIdType);
        // Shared across all entities, so a subject that fails on any row of any entity is left out
        // of the completion report.
        Set<Long> errorSubjectIds = Sets.newHashSetWithExpectedSize(16);
        Map<String, DynamicObjectCollection> succeedMap = Maps.newHashMapWithExpectedSize(16);//保存处理成功的数据
        for (Map.Entry<String, List<DynamicObject>> entry : privacySaveConfig.entrySet()) {
            List<DynamicObject> privacySaveConfigList = entry.getValue();
            if (CollectionUtils.isEmpty(privacySaveConfigList)) {
                continue;
            }
            //取第一条配置的人员字段及其id类型
            String personFieldIdType = privacySaveConfigList.get(0).getString("personfieldtype");
            String personField = privacySaveConfigList.get(0).getString("personfield");
            // For these two entity numbers ".id" is appended, so person becomes person.id. The
            // filter, the select list and getLong in doAnonymize then work on the referenced
            // object's id.
            if ("wtp_attfilebase".equals(entry.getKey())) {
                personField = personField + ".id";
            }else if ("wtp_vafilebase".equals(entry.getKey())){
                personField = personField + ".id";
            }
            //当前实体对应的数据
            DynamicObject[] data = getData(dataSubjectIds, entry, personField, personFieldIdType, dataSubjectIdType);
            DynamicObjectCollection dynamicObjects = doAnonymize(data, privacySaveConfigList, personField, anonymousRuleMap,errorSubjectIds);
            // Stored even when empty, in which case updateData saves an empty collection for that
            // entity.
            succeedMap.put(entry.getKey(), dynamicObjects);
        }
        //更新处理成功的数据
        updateData(succeedMap);

        completedCallback(bizAppId, dataSubjectIds, errorSubjectIds, dataSubjectIdType);
    }

    /**
     * Description: 更新数据
     */
    private void updateData(Map<String, DynamicObjectCollection> succeedMap) {
        // One transaction covers the saves of all entities. A Throwable from any of them marks it
        // for rollback and is rethrown as KDBizException carrying its message.
        try (TXHandle txHandle = TX.required()) {
            try {
                for (Map.Entry<String, DynamicObjectCollection> entry : succeedMap.entrySet()) {
                    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entry.getKey());
                    serviceHelper.save(entry.getValue());
                }
            } catch (Throwable throwable) {
                txHandle.markRollback();
                logger.error("updateData error");
                throw new KDBizException(throwable, new ErrorCode("", throwable.getMessage()));
            }
        }
    }

    /**
     * Description: 进行匿名化处理
     *
     * @param data                   需要进行匿名化处理的数据
     * @param privacySaveConfigList 隐私处理配置对象
     * @param personField            人员字段
     * @param anonymousRuleMap       匿名化规则
     * @return 成功数据
     */
    private DynamicObjectCollection doAnonymize(
            DynamicObject[] data, List<DynamicObject> privacySaveConfigList,
            String personField, Map<Long, DynamicObject> anonymousRuleMap,Set<Long> errorSubjectIds) {
        DynamicObjectCollection succeedData = new DynamicObjectCollection();
        for (DynamicObject dynamicObject : data) {
            // Read before the try so the id is known when a field fails. An exception here is not
            // caught and ends the whole anonymize call.
            long dataSubjectId = dynamicObject.getLong(personField);
            try {
                anonymizeColumn(dynamicObject, privacySaveConfigList, anonymousRuleMap);
                succeedData.add(dynamicObject);
            } catch (Exception e) {
                // A row that fails on any field is dropped from the saved data as a whole. Fields
                // handled before the failure were already replaced on the in-memory object.
                errorSubjectIds.add(dataSubjectId);
                logger.warn("doAnonymize error,dataSubjectId={}", e, dataSubjectId);
            }
        }
        return succeedData;
    }

    /**
     * Description: 匿名化处理
     * privacySaveConfigList:当前实体需要隐私处理的字段配置
     */
    private void anonymizeColumn(DynamicObject dynamicObject, List<DynamicObject> privacySaveConfigList,
                                 Map<Long, DynamicObject> anonymousRuleMap) {
        // Fields are replaced in configuration order, each with the result of its own rule.
        for (DynamicObject privacySaveConfig : privacySaveConfigList) {
            //获取需要隐私处理的字段名称
            String privacyField = privacySaveConfig.getString("privacyfield");
            dynamicObject.set(privacyField, handleValue(anonymousRuleMap, privacySaveConfig, dynamicObject));
        }
    }

    /**
     * Description: 处理数据隐私值
     * anonymousRuleMap:隐私配置id:隐私内容（名称，类名）
     * privacySaveConfig:一个实体，对应多个需要隐私处理字段，参数处理
     * dynamicObject：需要隐私处理的数据
     */
    private Object handleValue(Map<Long, DynamicObject> anonymousRuleMap,
                               DynamicObject privacySaveConfig,
                               DynamicObject dynamicObject) {
        // The config's pk finds the rule stored by getPrivacySaveConfig. An absent rule or a null
        // handler throws, and doAnonymize records that as a failed subject.
        DynamicObject anonymousRule = anonymousRuleMap.get(privacySaveConfig.getPkValue());
        //获取匿名化规则对应的算法处理类
        IPrivacyRule handler = getHandler(anonymousRule);
        if (handler == null) {
            logger.warn("handler is null");
            throw new WTCBizException("handler is null");
        }
        //params是算法参数
        return handler.getPrivacyRuleResult(anonymousRule.getString("params"), dynamicObject);
    }

    /**
     * Description: 获取算法执行类
     *
     * @return {@link IPrivacyRule}算法执行类
     */
    private IPrivacyRule getHandler(DynamicObject anonymousRule) {
        // The class named on the rule is instantiated on each call, which means once per field per
        // row.
        String handleClass = anonymousRule.getString("handleclass");
        return TypesContainer.createInstance(handleClass);
    }

    /**
     * Description: 获取当前实体对应需要进行匿名化处理的数据
     * entry:当前实体,隐私配置，entityKey为实体编码，entry.getValue()为实体对应的需要隐私处理的字段
     * personField:需隐私的数据主体id
     */
    private DynamicObject[] getData(List<Long> dataSubjectIds,
                                    Map.Entry<String, List<DynamicObject>> entry,
                                    String personField,
                                    String personFieldIdType,
                                    String dataSubjectIdType) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entry.getKey());
        QFilter[] qFilterArr = new QFilter[1];
        // Matches rows whose person field holds any of the batch ids returned by idTransformation.
        qFilterArr[0] = new QFilter(personField, "in", idTransformation(dataSubjectIds, dataSubjectIdType, personFieldIdType));
        //需要隐私处理的字段
        Set<String> columnSet = entry.getValue().stream().map(e -> e.getString("privacyfield")).collect(Collectors.toSet());
        // The person field comes first so doAnonymize can read the subject id. For example,
        // person.id with fields a and b selects "person.id,a,b", with the order of a and b
        // following the set.
        StringBuilder selectFields = new StringBuilder(personField);
        for (String column : columnSet) {
            selectFields.append(',').append(column);
        }
        return serviceHelper.query(selectFields.toString(), qFilterArr);
    }


    /**
     * Description:数据主体id转换，目前直接返回原id
     *
     * @param dataSubjectIds    被隐私的主体id
     * @param dataSubjectIdType 被隐私的主体id类型
     * @param personFieldIdType 存储个人信息的主体id类型
     * @return 被隐私的主体id
     */
    private List<Long> idTransformation(List<Long> dataSubjectIds, String dataSubjectIdType, String personFieldIdType) {
        // Ids are returned unchanged whatever the two id types are, so the person field must hold
        // the subject ids directly.
        return dataSubjectIds;
    }

    /**
     * Description: 匿名化完成回调
     *
     * @param dataSubjectIds 当前处理的内码
     */
    private void completedCallback(String bizAppId, List<Long> dataSubjectIds, Set<Long> errorSubjectIds, String dataSubjectIdType) {
        List<Long> succeedSubjectIds = dataSubjectIds;
        // For example, ids [1, 2, 3] with errors {2} report [1, 3]. With no errors the original
        // list is passed as is.
        if (!errorSubjectIds.isEmpty()) {
            succeedSubjectIds = dataSubjectIds.stream()
                    .filter(e -> !errorSubjectIds.contains(e))
                    .collect(Collectors.toList());//需要回调的数据中去除报错的数据，只回调成功了的数据
            logger.warn("匿名化失败的主体id={}",errorSubjectIds.toString());
        }
        Object[] result = null;
        try {
            // Ids are sent as strings, with the current time as the completion date.
            result = HRCSMServiceImpl.getInstance().
                    setExecStatueCompletedBatch(bizAppId, dataSubjectIdType, succeedSubjectIds.stream().map(String::valueOf).collect(Collectors.toList()), new Date());
        } catch (RuntimeException e) {
            logger.warn("completedCallback error,dataSubjectIds = {}", dataSubjectIds, e);
        }
        // Only logs: a null or empty result counts as failure, and a length different from the
        // number of ids sent counts as partial success.
        if (result == null || result.length == 0) {
            logger.error("completedCallback failed!");
        } else if (result.length != succeedSubjectIds.size()) {
            logger.error("setExecStatueCompleted partial success");
        }
    }
}
