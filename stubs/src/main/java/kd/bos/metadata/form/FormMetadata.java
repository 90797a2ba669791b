// Stand-in for the host platform: a form's or entity's metadata, read from metadata/<id>.json.
package kd.bos.metadata.form;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.property.FieldProp;
import kd.bos.util.JSONUtils;

public class FormMetadata {
    private static final Map<String, FormMetadata> CACHE = new HashMap<>();
    private final Map<String, Object> json;
    private final Map<String, FieldProp> fields = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    private FormMetadata(Map<String, Object> json) {
        this.json = json;
        Map<String, Map<String, Object>> f = (Map<String, Map<String, Object>>) json.getOrDefault("fields", Collections.emptyMap());
        f.forEach((k, v) -> fields.put(k, new FieldProp(k, v)));
    }

    private static InputStream open(String id) {
        return FormMetadata.class.getResourceAsStream("/metadata/" + id + ".json");
    }

    public static boolean exists(String id) {
        return CACHE.containsKey(id) || FormMetadata.class.getResource("/metadata/" + id + ".json") != null;
    }

    @SuppressWarnings("unchecked")
    public static synchronized FormMetadata load(String id) {
        return CACHE.computeIfAbsent(id, k -> {
            try (InputStream in = open(k)) {
                if (in == null) {
                    throw new IllegalArgumentException("no metadata for " + k);
                }
                return new FormMetadata(JSONUtils.MAPPER.readValue(in, Map.class));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public String getId() {
        return (String) json.get("id");
    }

    public String getName() {
        return (String) json.get("name");
    }

    /** form, report, list or entity. */
    public String getType() {
        return (String) json.getOrDefault("type", "form");
    }

    @SuppressWarnings("unchecked")
    public List<String> getPlugins() {
        return (List<String>) json.getOrDefault("plugins", Collections.emptyList());
    }

    public String getDataPlugin() {
        return (String) json.get("dataPlugin");
    }

    /** The bill entity a list form shows. */
    public String getEntity() {
        return (String) json.get("entity");
    }

    /** Entry rows a new form starts with. */
    public int getRows() {
        return ((Number) json.getOrDefault("rows", 0)).intValue();
    }

    public Map<String, FieldProp> getFields() {
        return fields;
    }

    public FieldProp getField(String name) {
        return fields.get(name);
    }

    public boolean hasEntry() {
        return fields.values().stream().anyMatch(FieldProp::isEntry);
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getControls() {
        return (List<Map<String, Object>>) json.getOrDefault("controls", Collections.emptyList());
    }

    @SuppressWarnings("unchecked")
    public List<String> getColumns() {
        return (List<String>) json.getOrDefault("columns", Collections.emptyList());
    }

    /** Every control of the form, nested ones included. */
    public List<ControlAp<?>> getItems() {
        List<ControlAp<?>> items = new ArrayList<>();
        addItems(getControls(), items);
        return items;
    }

    @SuppressWarnings("unchecked")
    private static void addItems(List<?> controls, List<ControlAp<?>> items) {
        for (Object c : controls) {
            if (c instanceof Map) {
                Map<String, Object> m = (Map<String, Object>) c;
                items.add(new ControlAp<>(m));
                addItems((List<?>) m.getOrDefault("items", Collections.emptyList()), items);
            }
        }
    }
}
