package kd.qmc.qcqs.common.util;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;

public class InsRptCommonQueryUtil {
    /** ds ordered by the fields of the chosen codes (hideMap positions in fields), in code order. */
    public static DataSet DataSetquerySortDeal(ReportQueryParam param, DataSet ds, String mulcounttype, String[] fields,
            Map<Integer, Integer[]> hideMap) {
        Set<String> order = new LinkedHashSet<>();
        for (Integer code : codes(mulcounttype)) {
            for (Integer p : hideMap.get(code)) {
                order.add(fields[p]);
            }
        }
        return ds.orderBy(order.toArray(new String[0]));
    }

    /** The codes of a combo value like ",1,4," (or "3"), ascending. */
    public static Set<Integer> codes(String mulcounttype) {
        Set<Integer> codes = new TreeSet<>();
        for (String c : mulcounttype.split(",")) {
            if (!c.isEmpty()) {
                codes.add(Integer.valueOf(c));
            }
        }
        return codes;
    }
}
