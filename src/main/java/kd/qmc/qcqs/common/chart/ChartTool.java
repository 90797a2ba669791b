/*
 * Loads a report's chart schemes, turns one scheme plus a result DataSet into ChartFastData, and
 * draws that data on the chartap control. getChartFastData walks the result once for the
 * categories and once for each checked series. Each pass must yield the rows in the same order for
 * values to match categories. The constructor does not keep formKey, so callers pass it to
 * getSetting each time.
 */
package kd.qmc.qcqs.common.chart;

import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Chart;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 分析图：读取报表的分析图方案，生成并绘制分析图数据
 */
public class ChartTool {
    private static final String CHART = "chartap";
    private final IFormView view;

    /**
     * 分析图所在页面与报表标识；方案按 getSetting 的参数读取
     */
    public ChartTool(IFormView view, String formKey) {
        this.view = view;
    }

    public static ChartTool initChart(IFormView view, String formKey) {
        return new ChartTool(view, formKey);
    }

    /**
     * 报表的分析图方案，按顺序号排列
     */
    public DynamicObject[] getSetting(String formKey) {
        // Schemes are matched by the report's form number in rptflag and ordered by seqindex.
        return BusinessDataServiceHelper.load("qcqs_charsettingschem", "id,number,name,seqindex,checkbox,rptflag,xaxisselect,mulxaxisselect,entryentity",
                new QFilter[]{new QFilter("rptflag.number", "=", formKey)}, "seqindex");
    }

    /**
     * 按方案生成分析图数据：每个勾选的分录一个系列，取值为结果中以系列编码命名的列
     */
    public ChartFastData getChartFastData(DynamicObject scheme, DataSet result, Function<Row, String> category) {
        ChartFastData data = new ChartFastData();
        data.title = scheme.getString("name");
        // Categories are filled first; series values below follow the same row order.
        for (Row row : result) {
            data.categories.add(category.apply(row));
        }
        for (DynamicObject entry : scheme.getDynamicObjectCollection("entryentity")) {
            // Unchecked entries get no series at all.
            if (!entry.getBoolean("checked")) {
                continue;
            }
            DynamicObject seriesName = entry.getDynamicObject("seriesnames");
            ChartFastData.Series series = new ChartFastData.Series();
            series.name = seriesName.getString("name");
            series.charttype = entry.getString("charttype");
            series.color = entry.getString("color");
            series.datalabel = entry.getBoolean("datalabel");
            series.secondyaxis = entry.getBoolean("secondyaxis");
            for (Row row : result) {
                // Each value is read from the result column named by the series' number; a series
                // numbered "quarate", for example, reads each row's quarate column.
                series.values.add(row.get(seriesName.getString("number")));
            }
            data.series.add(series);
        }
        return data;
    }

    /**
     * 绘制到分析图控件：A 柱状图，B 折线图，C 饼图
     */
    public void drawChart(ChartFastData data) {
        Chart chart = view.getControl(CHART);
        chart.setTitle(data.title);
        chart.setCategories(data.categories);
        for (ChartFastData.Series s : data.series) {
            // Any chart type other than B or C, null included, is drawn as a bar.
            String type = "C".equals(s.charttype) ? "pie" : "B".equals(s.charttype) ? "line" : "bar";
            chart.addSeries(s.name, type, s.color, s.datalabel, s.secondyaxis, s.values);
        }
    }
}
