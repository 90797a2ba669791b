package kd.qmc.qcqs.business.data;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.qmc.qcqs.common.util.InsRptCommonQueryUtil;

/**
 * Qualified-rate statistics of incoming inspections. Also holds the grouping the other
 * inspection and bad-deal variants share.
 */
public class InsQuaRptData {
    static final String E = "matintoentity.";

    public static DataSet dealResult(String mulcounttype, DynamicObjectCollection query, List<Long> orgIds) {
        return deal(mulcounttype, query, orgIds, dims("supplier"));
    }

    /** Count type to its {column, query path} pairs; code 8 is the variant's partner (supplier...). */
    static Map<Integer, String[][]> dims(String partner) {
        Map<Integer, String[][]> d = new TreeMap<>();
        d.put(1, new String[][]{{"rptyear", "inspeenddate"}});
        d.put(2, new String[][]{{"rptyear", "inspeenddate"}, {"rptmonth", "inspeenddate"}});
        d.put(3, new String[][]{{"rptdate", "inspeenddate"}});
        d.put(4, ref("org", "org"));
        d.put(5, ref("supplyorg", E + "supplyorg"));
        d.put(6, ref("matgro", E + "materialid.group"));
        d.put(7, ref("material", E + "materialid", "modelnum", E + "materialid.modelnum", "baseunit", E + "unitfield.name"));
        d.put(8, ref(partner, E + partner));
        d.put(9, ref("subinspector", E + "subinspector"));
        return d;
    }

    /** Rows of the given orgs grouped by the chosen codes, with quantities and qualified rate. */
    static DataSet deal(String mulcounttype, List<DynamicObject> query, List<Long> orgIds, Map<Integer, String[][]> dims) {
        List<DynamicObject> rows = query.stream().filter(r -> orgIds.contains(r.getLong("org"))).collect(Collectors.toList());
        String[][] sums = {{"insqty", E + "materialqty"}, {"quaqty", E + "qualiqty"}, {"unquaqty", E + "unqualiqty"}};
        List<String> cols = columns(dims, sums, "quarate");
        List<Object[]> out = group(rows, cols, keys(dims, mulcounttype), sums);
        int ins = cols.indexOf("insqty");
        out.forEach(r -> r[ins + 3] = rate((BigDecimal) r[ins + 1], (BigDecimal) r[ins]));
        return new DataSet(cols, out);
    }

    /** {column, path} pairs of a referenced record: number, name, id (nov), then extra pairs. */
    static String[][] ref(String col, String path, String... more) {
        String[][] r = new String[3 + more.length / 2][];
        r[0] = new String[]{col + "no", path + ".number"};
        r[1] = new String[]{col + "name", path + ".name"};
        r[2] = new String[]{col + "nov", path};
        for (int i = 0; i < more.length; i += 2) {
            r[3 + i / 2] = new String[]{more[i], more[i + 1]};
        }
        return r;
    }

    /** Every dimension column, then the sum columns, then the computed one. */
    static List<String> columns(Map<Integer, String[][]> dims, String[][] sums, String computed) {
        Set<String> cols = new LinkedHashSet<>();
        dims.values().forEach(d -> Arrays.stream(d).forEach(p -> cols.add(p[0])));
        Arrays.stream(sums).forEach(p -> cols.add(p[0]));
        cols.add(computed);
        return new ArrayList<>(cols);
    }

    /** The pairs of the codes chosen in a combo value like ",1,4,". */
    static String[][] keys(Map<Integer, String[][]> dims, String codes) {
        return InsRptCommonQueryUtil.codes(codes).stream().flatMap(c -> Arrays.stream(dims.get(c))).toArray(String[][]::new);
    }

    /** One output row per distinct key, key columns filled, sum columns summed; others null. */
    static List<Object[]> group(List<DynamicObject> rows, List<String> cols, String[][] keys, String[][] sums) {
        Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            List<Object> key = new ArrayList<>();
            for (String[] k : keys) {
                key.add(cell(row, k[0], k[1]));
            }
            Object[] g = groups.computeIfAbsent(key, x -> {
                Object[] n = new Object[cols.size()];
                for (int i = 0; i < keys.length; i++) {
                    n[cols.indexOf(keys[i][0])] = x.get(i);
                }
                for (String[] s : sums) {
                    n[cols.indexOf(s[0])] = BigDecimal.ZERO;
                }
                return n;
            });
            for (String[] s : sums) {
                int i = cols.indexOf(s[0]);
                g[i] = ((BigDecimal) g[i]).add(row.getBigDecimal(s[1]));
            }
        }
        return new ArrayList<>(groups.values());
    }

    /** part / whole × 100, 2 places; 0 when whole is 0. */
    static BigDecimal rate(BigDecimal part, BigDecimal whole) {
        return whole.signum() == 0 ? BigDecimal.ZERO : part.multiply(BigDecimal.valueOf(100)).divide(whole, 2, RoundingMode.HALF_UP);
    }

    /** A record gives its id; the date gives the year, month or day the column asks for. */
    private static Object cell(DynamicObject row, String col, String path) {
        Object v = value(row, path);
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getLong("id");
        }
        if (v instanceof Date) {
            String s = new SimpleDateFormat("rptyear".equals(col) ? "yyyy" : "rptmonth".equals(col) ? "M" : "yyyy-MM-dd").format(v);
            return "rptdate".equals(col) ? s : Integer.valueOf(s);
        }
        return v;
    }

    /** The row's value at a selected path, else read on from the record at a shorter one. */
    private static Object value(DynamicObject row, String path) {
        if (row.getValues().containsKey(path)) {
            return row.get(path);
        }
        int i = path.lastIndexOf('.');
        Object rec = i < 0 ? null : value(row, path.substring(0, i));
        return rec instanceof DynamicObject ? ((DynamicObject) rec).get(path.substring(i + 1)) : null;
    }
}
