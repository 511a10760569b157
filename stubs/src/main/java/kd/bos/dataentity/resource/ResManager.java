// Stand-in for the host platform's resource manager: returns the given text, formatted with its args.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {
    /** A text that is itself a pattern, formatted with the arguments as loadKDString does. */
    public static String loadResFormat(String text, String resId, String bundle, Object... args) {
        return loadKDString(text, resId, bundle, args);
    }

    public static String loadKDString(String text, String resId, String bundle, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        if (text.contains("{0}")) {
            return MessageFormat.format(text.replace("'", "''"), args);
        }
        return String.format(text, args);
    }

    /** A text already loaded, looked up again under another id: the text itself. */
    public static String LoadKDString(String text, String resId) {
        return text;
    }
}
