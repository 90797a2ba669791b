// Stand-in for the sibling app's utilities: the chart x-axis choices of each report.
package kd.qmc.qcbd.common.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChartSettingUtil {
    private static final List<String> QUA = Arrays.asList("年", "月", "日", "质检组织", "申请组织", "物料分类", "物料", null, "质检员");
    private static final List<String> BAD = Arrays.asList("不良问题分类", "不良处理方式", null, "物料");

    /** Report form id to its x-axis code to label map, in combo order. */
    public Map<String, Map<String, String>> getXAXISSELECTMAP() {
        Map<String, Map<String, String>> map = new HashMap<>();
        map.put("qcqs_insquarpt", items(QUA, "供应商"));
        map.put("qcqs_invbalinsquarpt", items(QUA, "仓库"));
        map.put("qcqs_saleinsquarpt", items(QUA, "客户"));
        map.put("qcqs_manuinsquarpt", items(QUA, "工作中心", "生产车间", "工序", "生产部门"));
        map.put("qcqs_insbadealrpt", items(BAD, "供应商"));
        map.put("qcqs_invbalinsbadealrpt", items(BAD, "仓库"));
        map.put("qcqs_saleinsbadealrpt", items(BAD, "客户"));
        map.put("qcqs_manuinsbadealrpt", items(BAD, "工作中心", "生产车间", "工序", "生产部门"));
        return map;
    }

    /** Codes from 1; the null label is the report's own dimension, then its extra ones. */
    private static Map<String, String> items(List<String> names, String own, String... extra) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String n : names) {
            m.put(String.valueOf(m.size() + 1), n == null ? own : n);
        }
        for (String n : extra) {
            m.put(String.valueOf(m.size() + 1), n);
        }
        return m;
    }
}
