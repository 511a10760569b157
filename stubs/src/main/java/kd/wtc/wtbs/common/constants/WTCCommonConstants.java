// Stand-in for the attendance platform's common constants.
package kd.wtc.wtbs.common.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WTCCommonConstants {
    /** The operations after which a versioned form's lock state may have changed. */
    public static final List<String> opList = Collections.unmodifiableList(Arrays.asList("save", "submit",
            "unsubmit", "audit", "unaudit", "submitandaudit", "confirmchange"));
}
