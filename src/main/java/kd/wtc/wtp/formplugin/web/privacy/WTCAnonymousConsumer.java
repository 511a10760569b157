/*
 * Consumes anonymization request messages. The payload map supplies the subject ids, their id type
 * and a business app id, and the ids are handed to WTCAnonymousService in chunks. The message is
 * acked only if every chunk finishes without an exception.
 */
package kd.wtc.wtp.formplugin.web.privacy;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class WTCAnonymousConsumer implements MessageConsumer {
    private static final Log logger = LogFactory.getLog(WTCAnonymousConsumer.class);

    /**
     * Upper bound on ids per anonymize call, so Lists.partition cuts 2500 ids into chunks of 1000,
     * 1000 and 500.
     */
    private static final int partition_Size = 1000;

    @Override
    public void onMessage(Object object, String messageId, boolean retryFlag, MessageAcker messageAcker) {

        try {
            logger.info("匿名化处理开始:消息内容{}消息id{}", object, messageId);
            Map<String, Object> msg = (Map<String,Object>) object;
            //获取脱敏id集合
            List<Long> dataSubjectIds = (List<Long>) msg.get("dataSubjectIds");
            //数据主体id类型
            String dataSubjectIdType = (String) msg.get("dataSubjectIdType");
            String bizAppId = (String) msg.get("bizAppId");
            List<List<Long>> partition = Lists.partition(dataSubjectIds, partition_Size);
            for (List<Long> ids : partition) {
                WTCAnonymousService.getInstance().anonymize(ids,bizAppId,dataSubjectIdType);

            }
            // This line runs only after all chunks finish. Any exception skips it and denies the
            // message, including a failed cast or a rollback in a later chunk, while the chunks
            // already processed stay done.
            messageAcker.ack(messageId);
        } catch (Exception exp) {
            logger.warn("consumer except:", exp);
            messageAcker.deny(messageId);
        }
    }


}
