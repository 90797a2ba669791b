// Stand-in for the host platform: a control's design-time metadata.
package kd.bos.metadata.form;

import java.util.Map;

public class ControlAp<T> {
    private final Map<String, Object> def;

    ControlAp(Map<String, Object> def) {
        this.def = def;
    }

    public String getKey() {
        return (String) def.get("key");
    }

    public String getBackColor() {
        return (String) def.get("backcolor");
    }

    public String getWidth() {
        return (String) def.get("width");
    }
}
