// Stand-in for the host platform: the type of a record, backed by its metadata file when there is one.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.entity.property.FieldProp;
import kd.bos.metadata.form.FormMetadata;

public class DynamicObjectType {
    public static final String ENTRY = "entryentity";
    private final String name;
    private final FormMetadata meta;
    private final boolean entry;

    public DynamicObjectType(String name, FormMetadata meta, boolean entry) {
        this.name = name;
        this.meta = meta;
        this.entry = entry;
    }

    /** The type of an entity or form id; a loose type where no metadata file exists. */
    public static DynamicObjectType of(String entity) {
        return new DynamicObjectType(entity, FormMetadata.exists(entity) ? FormMetadata.load(entity) : null, false);
    }

    public String getName() {
        return name;
    }

    public FieldProp getField(String field) {
        FieldProp f = meta == null ? null : meta.getField(field);
        return f != null && f.isEntry() == entry ? f : null;
    }

    public DynamicObjectType getEntryType(String entryName) {
        return !entry && meta != null && ENTRY.equals(entryName) && meta.hasEntry() ? new DynamicObjectType(name, meta, true) : null;
    }
}
