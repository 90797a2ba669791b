/*
 * Helpers around chart schemes. They compare changed field values, reduce a scheme to a detail
 * JSON of its x-axis selections and entry rows, and build a report title from form metadata.
 * objectToString sends a DynamicObject through JSON into a map, so dynToJson handles both forms.
 */
package kd.qmc.qcqs.common.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;

/**
 * 分析图工具：方案详情与 JSON 互转
 */
public class ChartUtil {

    /**
     * 新值不为空且与旧值不同
     */
    public static boolean valueCheck(Object newValue, Object oldValue) {
        // Example: ("A", null) gives true, while ("A", "A") and (null, "B") give false.
        return newValue != null && !newValue.equals(oldValue);
    }

    /**
     * 方案（map 形式）转为详情 JSON：横坐标与分录，系列只留 id
     */
    @SuppressWarnings("unchecked")
    public static String dynToJson(Map<String, Object> scheme) {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("xaxisselect", scheme.get("xaxisselect"));
        detail.put("mulxaxisselect", scheme.get("mulxaxisselect"));
        List<Map<String, Object>> entries = new ArrayList<>();
        // entryentity must be present and be a list of maps, one per entry row.
        for (Map<String, Object> row : (List<Map<String, Object>>) scheme.get("entryentity")) {
            Map<String, Object> entry = new LinkedHashMap<>();
            for (String key : new String[]{"seq", "seriesnames", "charttype", "color", "datalabel", "secondyaxis", "checked"}) {
                Object value = row.get(key);
                // Referenced records such as seriesnames arrive as maps and are reduced to their
                // id; other values are kept as they are.
                entry.put(key, value instanceof Map ? ((Map<String, Object>) value).get("id") : value);
            }
            entries.add(entry);
        }
        detail.put("entryentity", entries);
        return SerializationUtils.toJsonString(detail);
    }

    /**
     * 方案对象转为详情 JSON，空对象返回 null
     */
    @SuppressWarnings("unchecked")
    public static String objectToString(DynamicObject scheme) {
        if (scheme == null) {
            return null;
        }
        return dynToJson(SerializationUtils.fromJsonString(SerializationUtils.toJsonString(scheme), Map.class));
    }

    /**
     * 报表名称加后缀
     */
    public static String getRptName(String formKey, String suffix) {
        // Reads the runtime form metadata by form number. Example: a form named "X" with suffix
        // "-chart" gives "X-chart".
        FormMetadata meta = (FormMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(formKey, MetaCategory.Form), MetaCategory.Form);
        return meta.getName() + suffix;
    }
}
