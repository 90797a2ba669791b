// Stand-in for the host platform: the in-memory store of records behind the data services. It holds
// every data/*.json resource and the files loaded at start: {"<entity>": [record, ...]}, a record being
// nested JSON whose references are objects (one holding only "id" is joined to the stored record).
package kd.bos.orm.query;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.FieldProp;
import kd.bos.util.JSONUtils;

public class Store {
    private static final String DATE = "\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?";
    private static Map<String, List<DynamicObject>> tables;
    private static final Map<Object, DynamicObject> BY_ID = new HashMap<>();
    private static long nextId = 1900000000000000000L;

    /** Empties the store and loads the app's data/*.json resources again. */
    public static synchronized void reset() {
        tables = new LinkedHashMap<>();
        BY_ID.clear();
        URL url = Store.class.getResource("/data");
        if (url == null) {
            return;
        }
        try (Stream<Path> files = Files.list(Paths.get(url.toURI()))) {
            for (Path p : files.sorted().collect(Collectors.toList())) {
                load(p);
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds the records of one data file. */
    @SuppressWarnings("unchecked")
    public static synchronized void load(Path file) throws IOException {
        if (tables == null) {
            reset();
        }
        try (InputStream in = Files.newInputStream(file)) {
            Map<String, List<Map<String, Object>>> json = JSONUtils.MAPPER.readValue(in, Map.class);
            json.forEach((entity, records) -> {
                DynamicObjectType type = DynamicObjectType.of(entity);
                for (Map<String, Object> r : records) {
                    DynamicObject o = toObject(r, type);
                    table(entity).add(o);
                    BY_ID.put(o.getPkValue(), o);
                }
            });
            BY_ID.values().forEach(Store::join);
        }
    }

    static synchronized List<DynamicObject> table(String entity) {
        if (tables == null) {
            reset();
        }
        return tables.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject toObject(Map<String, Object> json, DynamicObjectType type) {
        DynamicObject o = new DynamicObject(type);
        json.forEach((k, v) -> {
            FieldProp f = type == null ? null : type.getField(k);
            boolean locale = f != null && "localetext".equals(f.getType());
            if (v instanceof Map && !locale) {
                String ref = f == null ? null : f.getEntity();
                v = toObject((Map<String, Object>) v, ref == null ? null : DynamicObjectType.of(ref));
            } else if (v instanceof Map || locale && v instanceof String) {
                LocaleString ls = new LocaleString();
                if (v instanceof Map) {
                    ls.putAll((Map<String, String>) v);
                } else {
                    ls.put("zh_CN", (String) v);
                }
                v = ls;
            } else if (v instanceof List) {
                DynamicObjectType et = type == null ? null : type.getEntryType(k);
                DynamicObjectCollection c = new DynamicObjectCollection(et);
                ((List<Map<String, Object>>) v).forEach(m -> c.add(toObject(m, et)));
                v = c;
            } else if (v instanceof String && ((String) v).matches(DATE)) {
                v = toDate((String) v);
            }
            o.set(k, v);
        });
        return o;
    }

    /** Replaces nested objects that hold only an id by the stored record with that id. */
    private static void join(DynamicObject o) {
        for (Map.Entry<String, Object> e : o.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObject) {
                DynamicObject d = (DynamicObject) v;
                if (d.getValues().size() == 1 && BY_ID.containsKey(d.getPkValue())) {
                    e.setValue(BY_ID.get(d.getPkValue()));
                } else {
                    join(d);
                }
            } else if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).forEach(Store::join);
            }
        }
    }

    public static Date toDate(String s) {
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException(s, e);
        }
    }

    /** The stored record of an entity with that id, or null. */
    public static DynamicObject byId(String entity, Object id) {
        for (DynamicObject o : table(entity)) {
            if (same(o.getPkValue(), id)) {
                return o;
            }
        }
        return null;
    }

    /** Copies of the records of an entity that pass all filters, in store order. */
    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject o : table(entity)) {
            if (rows(o, entryOf(o, filters, Collections.emptyList())).stream().anyMatch(ctx -> test(o, ctx, filters))) {
                out.add(copy(o));
            }
        }
        return out;
    }

    /** One flat row per entry row (when a path names an entry) or per record, keyed by path or alias. */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        List<String[]> specs = new ArrayList<>();
        for (String f : fields.split(",")) {
            String[] pa = f.trim().split("(?i)\\s+as\\s+");
            specs.add(new String[]{pa[0].trim(), pa[pa.length - 1].trim()});
        }
        List<String> paths = specs.stream().map(s -> s[0]).collect(Collectors.toList());
        DynamicObjectCollection out = new DynamicObjectCollection();
        for (DynamicObject o : table(entity)) {
            for (Map<String, DynamicObject> ctx : rows(o, entryOf(o, filters, paths))) {
                if (test(o, ctx, filters)) {
                    DynamicObject row = new DynamicObject(null);
                    specs.forEach(s -> row.set(s[1], resolve(o, ctx, s[0])));
                    out.add(row);
                }
            }
        }
        sort(out, orderBy);
        return out;
    }

    /** Orders records by "a, b desc": a leads; sorting stably from the last key keeps that order. */
    public static void sort(List<DynamicObject> records, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        String[] keys = orderBy.split(",");
        for (int i = keys.length - 1; i >= 0; i--) {
            String[] key = keys[i].trim().split("\\s+");
            int sign = key.length > 1 && "desc".equalsIgnoreCase(key[1]) ? -1 : 1;
            records.sort((a, b) -> sign * compare(a.get(key[0]), b.get(key[0])));
        }
    }

    private static String entryOf(DynamicObject o, QFilter[] filters, List<String> paths) {
        List<String> all = new ArrayList<>(paths);
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    all.addAll(f.properties());
                }
            }
        }
        for (String p : all) {
            String seg = p.split("\\.")[0];
            if (o.getValues().get(seg) instanceof DynamicObjectCollection) {
                return seg;
            }
        }
        return null;
    }

    private static List<Map<String, DynamicObject>> rows(DynamicObject o, String entry) {
        List<Map<String, DynamicObject>> rows = new ArrayList<>();
        if (entry == null) {
            rows.add(Collections.emptyMap());
        } else {
            for (DynamicObject r : (DynamicObjectCollection) o.getValues().get(entry)) {
                rows.add(Collections.singletonMap(entry, r));
            }
        }
        return rows;
    }

    private static boolean test(DynamicObject o, Map<String, DynamicObject> ctx, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(p -> resolve(o, ctx, p))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The value at a dotted path; an entry segment takes the row of the context. */
    private static Object resolve(DynamicObject o, Map<String, DynamicObject> ctx, String path) {
        Object cur = o;
        for (String seg : path.split("\\.")) {
            if (!(cur instanceof DynamicObject)) {
                return null;
            }
            cur = ((DynamicObject) cur).getValues().get(seg);
            if (cur instanceof DynamicObjectCollection) {
                cur = ctx.get(seg);
            }
        }
        return cur;
    }

    /** Saves a record: references set by id are resolved through the entity's metadata; a new record gets an id. */
    public static synchronized DynamicObject save(DynamicObject o) {
        String entity = o.getDynamicObjectType().getName();
        resolveRefs(o);
        if (o.getPkValue() == null || same(o.getPkValue(), 0L)) {
            o.set("id", nextId++);
        }
        DynamicObject stored = copy(o);
        List<DynamicObject> t = table(entity);
        t.removeIf(r -> same(r.getPkValue(), o.getPkValue()));
        t.add(stored);
        BY_ID.put(stored.getPkValue(), stored);
        return o;
    }

    private static void resolveRefs(DynamicObject o) {
        for (Map.Entry<String, Object> e : o.getValues().entrySet()) {
            FieldProp f = o.getDynamicObjectType() == null ? null : o.getDynamicObjectType().getField(e.getKey());
            Object v = e.getValue();
            if (f != null && "basedata".equals(f.getType()) && v != null && !(v instanceof DynamicObject)) {
                DynamicObject ref = byId(f.getEntity(), v instanceof String ? Long.valueOf((String) v) : v);
                e.setValue(ref != null ? ref : v);
            } else if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).forEach(Store::resolveRefs);
            }
        }
    }

    public static synchronized void delete(String entity, Object[] ids) {
        for (Object id : ids) {
            table(entity).removeIf(r -> same(r.getPkValue(), id));
        }
    }

    /** A deep copy; referenced records are shared. */
    public static DynamicObject copy(DynamicObject o) {
        DynamicObject c = new DynamicObject(o.getDynamicObjectType());
        o.getValues().forEach((k, v) -> {
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) v).getDynamicObjectType());
                ((DynamicObjectCollection) v).forEach(r -> rows.add(copy(r)));
                v = rows;
            } else if (v instanceof LocaleString) {
                LocaleString ls = new LocaleString();
                ls.putAll((LocaleString) v);
                v = ls;
            }
            c.set(k, v);
        });
        return c;
    }

    /** Equality across number types, references (by id) and dates given as text. */
    public static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number || b instanceof Number || a instanceof Date || b instanceof Date) {
            try {
                return compare(a, b) == 0;
            } catch (RuntimeException e) {
                return false;
            }
        }
        return Objects.equals(a.toString(), b.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            return toTime(a).compareTo(toTime(b));
        }
        if (a instanceof Number || b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Long toTime(Object v) {
        return v instanceof Date ? ((Date) v).getTime() : toDate(v.toString()).getTime();
    }
}
