/*
 * Base for the qualified-rate reports, where several count types can be chosen together as a combo
 * value such as ",1,4,". verifyQuery builds bill filters that end with org and then count type.
 * afterCreateColumn hides the columns of count types not chosen, and getListFilters drops the
 * count type when the bill list opens. getChartFastData regroups the last query's rows by a
 * scheme's codes and joins their columns into each category label. Column positions come from
 * getHideMap/getHideFields and from getXname, with XIM used when getXim returns null.
 */
package kd.qmc.qcqs.business.rpt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.CreateColumnEvent;
import kd.qmc.qcqs.common.chart.ChartFastData;
import kd.qmc.qcqs.common.chart.ChartTool;
import kd.qmc.qcqs.common.util.InsRptCommonQueryUtil;

/**
 * 检验合格统计报表公共插件
 */
public abstract class InsQuaRptCommonPlugin extends InsRptCommonPlugin {
    /**
     * 统计方式对应 getXname() 中的横坐标列，getXim() 为空时使用
     */
    private static final Map<Integer, Integer[]> XIM = new HashMap<>();

    static {
        // Values are positions in getXname(); code 2, for example, charts by positions 0 and 1,
        // and codes 4 to 9 each name two positions.
        XIM.put(1, new Integer[]{0});
        XIM.put(2, new Integer[]{0, 1});
        XIM.put(3, new Integer[]{2});
        XIM.put(4, new Integer[]{15, 4});
        XIM.put(5, new Integer[]{16, 6});
        XIM.put(6, new Integer[]{18, 10});
        XIM.put(7, new Integer[]{19, 12});
        XIM.put(8, new Integer[]{17, 8});
        XIM.put(9, new Integer[]{20, 14});
    }

    /**
     * 过滤条件最后两项为组织与统计方式，queryData 取走的是副本，数据插件仍可读到统计方式
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // Org is left out here and appended below, so the list ends with org and then the count
        // type; getListFilters relies on that order.
        List<QFilter> filters = getBillFilters("inspeenddate", null);
        filters.add(new QFilter("org", "in", getIds("org")));
        filters.add(new QFilter("mulcounttype", "=", getModel().getValue("mulcounttype")));
        queryParam.getFilter().setQFilters(filters);
        // A copy goes to queryData, so changes it makes to its list leave the param's list intact;
        // showList later reads the param's list with the count type still last.
        return queryData(new ArrayList<>(filters), queryParam);
    }

    /**
     * 隐藏统计方式对应的列，所选统计方式的列除外
     */
    @Override
    public void afterCreateColumn(CreateColumnEvent event) {
        // Starts from the fields of every code in the hide map and removes those of the chosen
        // codes. A field shared by a chosen and an unchosen code therefore stays visible.
        Set<String> hidden = getFields(getHideMap().keySet());
        hidden.removeAll(getFields(InsRptCommonQueryUtil.codes((String) getModel().getValue("mulcounttype"))));
        for (AbstractReportColumn column : event.getColumns()) {
            ReportColumn rptColumn = (ReportColumn) column;
            if (hidden.contains(rptColumn.getFieldKey())) {
                rptColumn.setHide(true);
            }
        }
        super.afterCreateColumn(event);
    }

    /**
     * Maps codes to field names through getHideMap positions into getHideFields. Every code passed
     * must be a key of getHideMap, or the inner loop gets null.
     */
    private Set<String> getFields(Iterable<Integer> codes) {
        Set<String> fields = new LinkedHashSet<>();
        for (Integer code : codes) {
            for (Integer i : getHideMap().get(code)) {
                fields.add(getHideFields()[i]);
            }
        }
        return fields;
    }

    /**
     * 联查列表不带统计方式
     */
    @Override
    protected List<QFilter> getListFilters(List<QFilter> filters) {
        // Drops only the last filter, which verifyQuery always adds as the count type.
        return filters.subList(0, filters.size() - 1);
    }

    /**
     * 横坐标为方案所选统计方式的列（不含 id 列），以“-”连接
     */
    @Override
    protected ChartFastData getChartFastData(ChartTool chartTool, DynamicObject scheme, DynamicObjectCollection rows, List<Long> orgIds) {
        String codes = scheme.getString("mulxaxisselect");
        // A subclass returning a map from getXim replaces XIM entirely; there is no merging.
        Map<Integer, Integer[]> xim = getXim() == null ? XIM : getXim();
        Set<String> columns = new LinkedHashSet<>();
        for (Integer code : InsRptCommonQueryUtil.codes(codes)) {
            for (Integer i : xim.get(code)) {
                // Columns ending in "nov" hold record ids, so they are skipped and labels show
                // only numbers, names and dates.
                if (!getXname()[i].endsWith("nov")) {
                    columns.add(getXname()[i]);
                }
            }
        }
        // Example: a row with "A1" and "Bolt" in the two chosen columns gets the category
        // "A1-Bolt"; a null value appears as "null".
        return chartTool.getChartFastData(scheme, dealResult(codes, rows, orgIds), row -> {
            List<String> parts = new ArrayList<>();
            columns.forEach(c -> parts.add(String.valueOf(row.get(c))));
            return String.join("-", parts);
        });
    }
}
