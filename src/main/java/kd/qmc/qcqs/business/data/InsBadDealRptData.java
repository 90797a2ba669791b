package kd.qmc.qcqs.business.data;

import static kd.qmc.qcqs.business.data.InsQuaRptData.ref;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Unqualified quantity of incoming bad-deal bills per count type, with each group's share. */
public class InsBadDealRptData {
    static final String M = "materialentry.";

    public static DataSet dealResult(String counttype, DynamicObjectCollection query) {
        return deal(counttype, query, dims("supplier"));
    }

    /** Count type to its {column, query path} pairs; code 3 is the variant's partner (supplier...). */
    static Map<Integer, String[][]> dims(String partner) {
        Map<Integer, String[][]> d = new TreeMap<>();
        d.put(1, ref("unquaprob", M + "unqualitype"));
        d.put(2, ref("handmethed", M + "newhandmode"));
        d.put(3, ref(partner, M + partner));
        d.put(4, ref("material", M + "materielid", "modelnum", M + "materielid.modelnum", "baseunit", M + "unit.name"));
        return d;
    }

    /** Rows grouped by the one code, summed, with proportion of the total, ordered by the code's number. */
    static DataSet deal(String counttype, DynamicObjectCollection query, Map<Integer, String[][]> dims) {
        String[][] sums = {{"unqualiqty", M + "unqualiqty"}};
        List<String> cols = InsQuaRptData.columns(dims, sums, "proportion");
        String[][] keys = InsQuaRptData.keys(dims, counttype);
        List<Object[]> out = InsQuaRptData.group(query, cols, keys, sums);
        int q = cols.size() - 2;
        BigDecimal total = out.stream().map(r -> (BigDecimal) r[q]).reduce(BigDecimal.ZERO, BigDecimal::add);
        out.forEach(r -> r[q + 1] = InsQuaRptData.rate((BigDecimal) r[q], total));
        return new DataSet(cols, out).orderBy(new String[]{keys[0][0]});
    }
}
