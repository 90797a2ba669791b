// Stand-in for the host platform: one field of a form or entity as its metadata file gives it.
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FieldProp implements IDataEntityProperty {
    private final String name;
    private final Map<String, Object> def;

    public FieldProp(String name, Map<String, Object> def) {
        this.name = name;
        this.def = def;
    }

    @Override
    public String getName() {
        return name;
    }

    /** text, localetext, integer, long, decimal, boolean, date, combo, mulcombo, basedata or mulbasedata. */
    public String getType() {
        return (String) def.getOrDefault("type", "text");
    }

    public boolean isEntry() {
        return Boolean.TRUE.equals(def.get("entry"));
    }

    public String getEntity() {
        return (String) def.get("entity");
    }

    public Object getDefault() {
        return def.get("default");
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getItems() {
        return (Map<String, String>) def.get("items");
    }
}
