// Stand-in for the host platform: the data model of an open form. Header fields and the entry
// entryentity; an entry field read without a row reads the current row (last added or edited).
package kd.bos.mvc.form;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.Store;

public class FormDataModel implements IDataModel {
    private final FormView view;
    private final FormMetadata meta;
    private final DynamicObject data;
    private int currentRow = -1;

    FormDataModel(FormView view, FormMetadata meta) {
        this.view = view;
        this.meta = meta;
        this.data = new DynamicObject(new DynamicObjectType(meta.getId(), meta, false));
        meta.getFields().values().stream().filter(f -> !f.isEntry()).forEach(f -> data.set(f.getName(), convert(f, f.getDefault())));
        for (int i = 0; i < meta.getRows(); i++) {
            addRow();
        }
    }

    private FieldProp field(String name) {
        FieldProp f = meta.getField(name);
        return f != null ? f : new FieldProp(name, new HashMap<>());
    }

    @Override
    public Object getValue(String name) {
        return field(name).isEntry() ? getValue(name, currentRow) : data.get(name);
    }

    @Override
    public Object getValue(String name, int row) {
        if (!field(name).isEntry()) {
            return data.get(name);
        }
        // Entry fields are always read from the entry entryentity in this stub, so only one entry
        // can be modelled; the platform's data model reads a field from whichever entry holds it.
        DynamicObjectCollection rows = getEntryEntity(DynamicObjectType.ENTRY);
        return row < 0 || row >= rows.size() ? null : rows.get(row).get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, field(name).isEntry() ? currentRow : -1);
    }

    /** Sets a value; when it changes, every plug-in gets propertyChanged. */
    @Override
    public void setValue(String name, Object value, int row) {
        FieldProp f = field(name);
        DynamicObject target = f.isEntry() ? getEntryEntity(DynamicObjectType.ENTRY).get(row) : data;
        Object old = target.get(name);
        Object now = meta.getField(name) == null ? value : convert(f, value);
        target.set(name, now);
        if (f.isEntry()) {
            currentRow = row;
        }
        if (!same(old, now)) {
            view.firePropertyChanged(new PropertyChangedArgs(f, new ChangeData[]{new ChangeData(row, old, now)}));
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObjectCollection && b instanceof DynamicObjectCollection) {
            return ids((DynamicObjectCollection) a).equals(ids((DynamicObjectCollection) b));
        }
        return Store.same(a, b);
    }

    private static List<Long> ids(DynamicObjectCollection rows) {
        return rows.stream().map(r -> r.getLong("fbasedataid_id")).collect(Collectors.toList());
    }

    /** A value as the field's type holds it. */
    private Object convert(FieldProp f, Object v) {
        switch (f.getType()) {
            case "decimal":
                return v == null || "".equals(v) ? BigDecimal.ZERO : new BigDecimal(v.toString());
            case "integer":
                return v == null || "".equals(v) ? 0 : Integer.valueOf(new BigDecimal(v.toString()).intValue());
            case "long":
                return v == null || "".equals(v) ? 0L : Long.valueOf(v.toString());
            case "boolean":
                return v != null && ("true".equals(v.toString()) || "1".equals(v.toString()));
            case "date":
                return v == null || v instanceof Date ? v : Store.toDate(v.toString());
            case "mulcombo":
                String s = v == null ? "" : v.toString();
                return s.isEmpty() || s.startsWith(",") ? s : "," + s + ",";
            case "basedata":
                return v == null || v instanceof DynamicObject ? v : Store.byId(f.getEntity(), v);
            case "mulbasedata":
                return toMulBasedata(f, v);
            case "localetext":
                return v;
            default:
                return v == null ? "" : v.toString();
        }
    }

    /** Rows with fbasedataid_id (the id) and fbasedataid (the record), from ids, records or their arrays. */
    private static DynamicObjectCollection toMulBasedata(FieldProp f, Object v) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        Collection<?> items = v == null ? null : v instanceof Collection ? (Collection<?>) v
                : v instanceof Object[] ? Arrays.asList((Object[]) v)
                : Arrays.asList(v.toString().split(","));
        if (items != null) {
            for (Object item : items) {
                Object id = item;
                if (item instanceof DynamicObject) {
                    DynamicObject d = (DynamicObject) item;
                    id = d.getValues().containsKey("fbasedataid_id") ? d.get("fbasedataid_id") : d.getPkValue();
                }
                DynamicObject row = new DynamicObject(null);
                row.set("fbasedataid_id", Long.valueOf(id.toString().trim()));
                row.set("fbasedataid", Store.byId(f.getEntity(), id));
                rows.add(row);
            }
        }
        return rows;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return data.getDynamicObjectCollection(entryName);
    }

    private int addRow() {
        DynamicObjectCollection rows = getEntryEntity(DynamicObjectType.ENTRY);
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        meta.getFields().values().stream().filter(FieldProp::isEntry).forEach(f -> row.set(f.getName(), convert(f, f.getDefault())));
        rows.add(row);
        row.set("seq", rows.size());
        currentRow = rows.size() - 1;
        return currentRow;
    }

    /** Adds an entry row with the fields' defaults; plug-ins get afterAddRow. */
    @Override
    public int createNewEntryRow(String entryName) {
        // The new row always goes into entryentity, and entryName only reaches the afterAddRow
        // event; the platform's data model adds the row to the entry that entryName names.
        int i = addRow();
        view.fireAfterAddRow(new AfterAddRowEventArgs(new FieldProp(entryName, new HashMap<>()),
                new RowDataEntity[]{new RowDataEntity(i)}));
        return i;
    }

    /** Deletes entry rows and numbers the rest again. */
    void deleteRows(int[] rowIndexs) {
        DynamicObjectCollection rows = getEntryEntity(DynamicObjectType.ENTRY);
        int[] sorted = rowIndexs.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            rows.remove(sorted[i]);
        }
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
        currentRow = rows.size() - 1;
    }

    /** Nothing here shows unsaved changes, so the flag is not kept. */
    @Override
    public void setDataChanged(boolean changed) {
    }

}
