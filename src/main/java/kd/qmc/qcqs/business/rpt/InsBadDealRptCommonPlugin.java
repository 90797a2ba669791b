/*
 * Base for the bad-deal summary reports. verifyQuery builds the bill filters from the form and
 * passes them to the subclass's queryData. getChartFastData regroups the last query's rows by a
 * scheme's single x-axis code through the two-argument dealResult. Each category is labelled with
 * the name column that code maps to: code 3 takes it from getChartFieldName, the other codes from
 * NAMES.
 */
package kd.qmc.qcqs.business.rpt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.qmc.qcqs.common.chart.ChartFastData;
import kd.qmc.qcqs.common.chart.ChartTool;

/**
 * 不合格品汇总报表公共插件
 */
public abstract class InsBadDealRptCommonPlugin extends InsRptCommonPlugin {
    /**
     * 统计对象对应的名称列，3 由 getChartFieldName() 给出
     */
    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        NAMES.put("1", "unquaprobname");
        NAMES.put("2", "handmethedname");
        NAMES.put("4", "materialname");
        NAMES.put("5", "productionworkshopname");
        NAMES.put("6", "oproperationname");
        NAMES.put("7", "oprworkshopname");
    }

    /**
     * 组织条件在第 2 项，统计对象在最后；queryData 取走统计对象后，其余即单据的过滤条件
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // getIds never returns null, so the org filter is always added here, even when no org is
        // chosen.
        List<QFilter> filters = getBillFilters("bizdate", getIds("org"));
        filters.add(new QFilter("counttype", "=", getModel().getValue("counttype")));
        queryParam.getFilter().setQFilters(filters);
        // The same list object, not a copy, goes to both the query param and queryData, so
        // whatever queryData removes from it is also gone from the param's filters.
        return queryData(filters, queryParam);
    }

    @Override
    protected ChartFastData getChartFastData(ChartTool chartTool, DynamicObject scheme, DynamicObjectCollection rows, List<Long> orgIds) {
        String code = scheme.getString("xaxisselect");
        // Example: code 4 labels each category with the row's materialname, while code 3 uses the
        // column the subclass names.
        String name = "3".equals(code) ? getChartFieldName() : NAMES.get(code);
        // The scheme's single code is passed as the count type, so the rows are regrouped by that
        // one code before charting.
        return chartTool.getChartFastData(scheme, dealResult(code, rows), row -> String.valueOf(row.get(name)));
    }

    public abstract String getChartField();

    public abstract String getChartFieldName();
}
