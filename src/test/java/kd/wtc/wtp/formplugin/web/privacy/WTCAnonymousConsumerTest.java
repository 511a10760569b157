/*
 * Tests the privacy anonymisation consumer against the in-memory host. Each test seeds the store
 * from a JSON file, builds a message map and passes it to onMessage together with a recording
 * acker. It then checks which acknowledgement was sent and what the stored records hold
 * afterwards. The acker appends to a list that the test fields share, and the assertions read that
 * list only after onMessage has returned.
 */
package kd.wtc.wtp.formplugin.web.privacy;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.host.MemoryStore;
import kd.bos.mq.MessageAcker;
import kd.wtc.wtp.formplugin.HostTestSupport;

public class WTCAnonymousConsumerTest {

    /**
     * Records each acker call in the order it happens, as "ack <id>" or "deny <id>", so a test can
     * assert that exactly one outcome was sent.
     */
    private final List<String> acks = new ArrayList<>();

    private final MessageAcker acker = new MessageAcker() {
        @Override
        public void ack(String messageId) {
            acks.add("ack " + messageId);
        }

        @Override
        public void deny(String messageId) {
            acks.add("deny " + messageId);
        }
    };

    @Before
    public void setUp() {
        HostTestSupport.seedFile("seed-privacy.json");
    }

    /**
     * Builds the message the consumer reads; passing null leaves "dataSubjectIds" present but
     * null, which the deny test relies on.
     */
    private static Map<String, Object> message(List<Long> ids) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("bizAppId", "wtp");
        msg.put("dataSubjectIdType", "person");
        msg.put("dataSubjectIds", ids);
        return msg;
    }

    @Test
    public void idsAreAnonymizedInBatchesAndTheMessageAcked() {
        List<Long> ids = new ArrayList<>();
        // Produces the ids 2001 through 3500, 1500 ids in all.
        for (long id = 2001; id < 3501; id++) {
            ids.add(id);
        }
        new WTCAnonymousConsumer().onMessage(message(ids), "m1", false, acker);
        assertEquals(Collections.singletonList("ack m1"), acks);
        // Stored records 1801 and 1802 have their name and phone replaced, 1802 keeps its number
        // "F02", and 1803 keeps its original name.
        assertEquals("匿名", MemoryStore.load("wtp_attfilebase", 1801L).getString("name"));
        assertEquals("匿名", MemoryStore.load("wtp_attfilebase", 1802L).getString("phone"));
        assertEquals("F02", MemoryStore.load("wtp_attfilebase", 1802L).getString("number"));
        assertEquals("王五", MemoryStore.load("wtp_attfilebase", 1803L).getString("name"));
        // 3100 fails in the entity whose rule has no handler: it is not reported done
        assertEquals(1499, MemoryStore.query("hrcs_privacyexec", Collections.emptyList(), null).size());
        // The execution log is filtered with the id as the string "3100"; 1500 ids minus that one
        // failure gives the 1499 rows counted above.
        assertEquals(0, MemoryStore.query("hrcs_privacyexec",
                Collections.singletonList(new kd.bos.orm.query.QFilter("datasubjectid", "=", "3100")), null).size());
    }

    @Test
    public void aMessageWithoutIdsIsDenied() {
        // A message whose id list is null must be denied instead of acked.
        new WTCAnonymousConsumer().onMessage(message(null), "m2", false, acker);
        assertEquals(Collections.singletonList("deny m2"), acks);
    }
}
