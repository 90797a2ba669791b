/*
 * Queries a report, then opens its chart (showchart, control chartap) or its bill list (showlist,
 * control billlistap) as a child view. The tests check chart categories, series types, colours and
 * values, and the bill numbers behind the counted rows. One test saves an edited scheme through
 * SaveServiceHelper, and the next query's chart follows it. query() takes field/value pairs and
 * ignores whether the query succeeded.
 */
package kd.qmc.qcqs.formplugin.rpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Chart;
import kd.bos.list.BillList;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.report.ReportView;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.qcqs.TestData;
import kd.qmc.qcqs.common.chart.ChartTool;

/**
 * A queried report's chart and bill list, opened from its toolbar.
 */
class ReportChartAndListTest {

    @BeforeEach
    void setUp() {
        TestData.load();
    }

    /**
     * Values are read as alternating field and value, so an odd count indexes past the end.
     */
    private static ReportView query(String formKey, String... values) {
        ReportView report = (ReportView) FormView.open(formKey);
        for (int i = 0; i < values.length; i += 2) {
            report.getModel().setValue(values[i], values[i + 1]);
        }
        report.query();
        return report;
    }

    private static Chart chart(ReportView report) {
        report.clickItem("showchart");
        return report.getChild().getControl("chartap");
    }

    /**
     * Values pass through toString into BigDecimal with trailing zeros stripped, so 75.00 and "75"
     * compare equal with decimals().
     */
    private static List<Object> values(Chart chart, int series) {
        return ((List<?>) chart.getSeries().get(series).get("values")).stream()
                .map(v -> new BigDecimal(v.toString()).stripTrailingZeros()).collect(Collectors.toList());
    }

    private static List<BigDecimal> decimals(String... values) {
        return Arrays.stream(values).map(v -> new BigDecimal(v).stripTrailingZeros()).collect(Collectors.toList());
    }

    @Test
    void qualityChartByYearAndMonth() {
        // The default quality scheme groups by year-month. Series 2 is the rate: a line on the
        // second axis in colour #F6BD16.
        Chart chart = chart(query("qcqs_insquarpt"));
        assertEquals("来料检验合格统计表", chart.getTitle());
        assertEquals(Arrays.asList("2026-1", "2026-2"), chart.getCategories());
        Map<String, Object> rate = chart.getSeries().get(2);
        assertEquals("合格率", rate.get("name"));
        assertEquals("line", rate.get("type"));
        assertEquals("#F6BD16", rate.get("color"));
        assertEquals(true, rate.get("secondAxis"));
        assertEquals(decimals("15", "8"), values(chart, 0));
        assertEquals(decimals("93.33", "75"), values(chart, 2));
    }

    @Test
    void badDealChartBySupplierAndAsPie() {
        // Bad-deal categories are supplier names, with a bar of counts 5 and 1 and the shares
        // 83.33 and 16.67 that the report rows show.
        Chart chart = chart(query("qcqs_insbadealrpt"));
        assertEquals(Arrays.asList("甲供应商", "丙供应商"), chart.getCategories());
        assertEquals("bar", chart.getSeries().get(0).get("type"));
        assertEquals(decimals("5", "1"), values(chart, 0));
        assertEquals(decimals("83.33", "16.67"), values(chart, 1));

        // a scheme of one pie series over the unqualified types
        DynamicObject scheme = new ChartTool(null, "qcqs_insbadealrpt").getSetting("qcqs_insbadealrpt")[0];
        scheme.set("xaxisselect", "1");
        scheme.getDynamicObjectCollection("entryentity").get(0).set("charttype", "C");
        scheme.getDynamicObjectCollection("entryentity").get(1).set("checked", false);
        SaveServiceHelper.save(new DynamicObject[]{scheme});
        Chart pie = chart(query("qcqs_insbadealrpt"));
        assertEquals(1, pie.getSeries().size());
        assertEquals("pie", pie.getSeries().get(0).get("type"));
        assertEquals(2, pie.getCategories().size());
    }

    private static List<String> list(ReportView report) {
        report.clickItem("showlist");
        BillList list = report.getChild().getControl("billlistap");
        return list.getRecords().stream().map(r -> r.getString("billno")).collect(Collectors.toList());
    }

    @Test
    void qualityListShowsTheCountedBills() {
        // The end date is passed in the filters custom param as text with a time part, and reaches
        // the list's QFilter as a java.util.Date.
        ReportView report = query("qcqs_insquarpt", "enddate", "2026-01-31");
        assertEquals(Arrays.asList("IQ001"), list(report));
        List<Map<String, Object>> filters = (List<Map<String, Object>>) report.getChild().getFormShowParameter().getCustomParam("filters");
        assertTrue(filters.stream().anyMatch(f -> "2026-01-31 00:00:00".equals(f.get("value"))));
        BillList billList = report.getChild().getControl("billlistap");
        assertTrue(billList.getFilterParameter().getQFilters().stream().anyMatch(f -> f.getValue() instanceof java.util.Date));
        // Selecting both orgs lists the bills of each.
        assertEquals(Arrays.asList("IQ001", "IQ002", "IQ003"),
                list(query("qcqs_insquarpt", "org", "100001,100002")));
    }

    @Test
    void badDealListsShowTheCountedBills() {
        // The start date leaves BD002. The operation filter leaves MB001 and also appears in the
        // report query; without it, both manufacturing bills are listed.
        assertEquals(Arrays.asList("BD002"), list(query("qcqs_insbadealrpt", "startdate", "2026-02-01")));
        ReportView manu = query("qcqs_manuinsbadealrpt", "oproperationsearch", "200103");
        assertEquals(Arrays.asList("MB001"), list(manu));
        assertTrue(manu.getQueryParam().getFilter().getQFilters().stream()
                .anyMatch(f -> "materialentry.oproperation.id".equals(f.getProperty())));
        assertEquals(Arrays.asList("MB001", "MB002"), list(query("qcqs_manuinsbadealrpt")));
    }
}
