// Stand-in for the host platform's import logger: the messages of each row, shown to the person.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ImportLogger {
    private Map<Integer, List<ImportLog>> logCache = new TreeMap<>();

    public Map<Integer, List<ImportLog>> getLogCache() {
        return logCache;
    }

    public void setLogCache(Map<Integer, List<ImportLog>> logCache) {
        this.logCache = logCache;
    }

    public ImportLogger log(int rowIndex, String message) {
        logCache.computeIfAbsent(rowIndex, k -> new ArrayList<>()).add(new ImportLog(message));
        return this;
    }

    public static class ImportLog {
        private final String message;

        public ImportLog(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
