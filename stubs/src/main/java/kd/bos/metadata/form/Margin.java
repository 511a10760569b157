// Stand-in for the host platform's margin of a designed control.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Margin {
    private final Map<String, Object> sides = new LinkedHashMap<>();

    public void setLeft(String left) {
        sides.put("left", left);
    }

    public void setRight(String right) {
        sides.put("right", right);
    }

    Map<String, Object> toMap() {
        return new LinkedHashMap<>(sides);
    }
}
