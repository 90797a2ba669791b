/*
 * Data holder for one chart, serialized to JSON for the chart view: a title, category labels, and
 * series whose values line up one per category.
 */
package kd.qmc.qcqs.common.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析图数据，以 JSON 传给分析图页面
 */
public class ChartFastData {
    public String title;
    public List<String> categories = new ArrayList<>();
    public List<Series> series = new ArrayList<>();

    /**
     * 一个系列：名称、图表类型（A 柱状 B 折线 C 饼图）、颜色、标签、次坐标轴与取值
     */
    public static class Series {
        public String name;
        public String charttype;
        public String color;
        public boolean datalabel;
        public boolean secondyaxis;
        /**
         * Entry i belongs to categories entry i, because ChartTool fills both from passes over the
         * same result.
         */
        public List<Object> values = new ArrayList<>();
    }
}
