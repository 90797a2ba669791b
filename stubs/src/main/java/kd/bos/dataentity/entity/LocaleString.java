// Stand-in for the host platform: a text per language, written to JSON as its language map.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(Lang.get().name(), value);
    }

    @Override
    public String getLocaleValue() {
        String v = get(Lang.get().name());
        return v != null ? v : get("zh_CN");
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
