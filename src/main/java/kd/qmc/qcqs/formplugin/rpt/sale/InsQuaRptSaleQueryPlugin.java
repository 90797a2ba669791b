/*
 * Builds the sales inspection-quality report DataSet. It takes the rows, count type and org ids
 * that InsQuaSaleRptPlugin.queryData stored in the custom param and turns them into a DataSet
 * through InsQuaSaleRptData.dealResult. It then passes the result, FIELDS and the index map from
 * getHideMap to InsRptCommonQueryUtil.DataSetquerySortDeal.
 */
package kd.qmc.qcqs.formplugin.rpt.sale;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.qmc.qcqs.business.data.InsQuaSaleRptData;
import kd.qmc.qcqs.common.util.InsRptCommonQueryUtil;

/**
 * 质量检验数据查询插件
 *
 */
public class InsQuaRptSaleQueryPlugin extends AbstractReportListDataPlugin {
    /**
     * Order matters, because getHideMap values are positions in this array.
     */
    private static final String[] FIELDS = new String[]{"rptyear", "rptmonth", "rptdate",
            "orgno", "orgname",
            "supplyorgno", "supplyorgname",
            "customerno", "customername",
            "matgrono", "matgroname",
            "materialno", "materialname", "modelnum",
            "subinspectorno", "subinspectorname",
            "baseunit",
            "insqty", "quaqty", "unquaqty"};

    @Override
    public DataSet query(ReportQueryParam param, Object selectedObj) throws Throwable {
        List<QFilter> filters = param.getFilter().getQFilters();
        // The last QFilter supplies the count type for the sort step, so the filter list must be
        // non-empty. The dealResult call uses the custom-param mulcount instead.
        QFilter mulcounttypeQf = filters.get(filters.size() - 1);
        String mulcounttype = mulcounttypeQf.getValue().toString();
        DynamicObjectCollection query = (DynamicObjectCollection) getQueryParam().getCustomParam().get("queryDataSet");
        DataSet dealResult = InsQuaSaleRptData.dealResult((String) getQueryParam().getCustomParam().get("mulcount"),
                query, (List<Long>) getQueryParam().getCustomParam().get("ll"));
        return InsRptCommonQueryUtil.DataSetquerySortDeal(param, dealResult, mulcounttype, FIELDS, getHideMap());
    }


    /**
     * Maps a key to indexes in FIELDS; key 7, for example, selects indexes 11, 12, 13 and 16,
     * which are materialno, materialname, modelnum and baseunit.
     */
    public Map<Integer, Integer[]> getHideMap() {
        Map<Integer, Integer[]> im = new HashMap<>();
        im.put(1, new Integer[]{0});
        im.put(2, new Integer[]{0, 1});
        im.put(3, new Integer[]{2});
        im.put(4, new Integer[]{3, 4});
        im.put(5, new Integer[]{5, 6});
        im.put(6, new Integer[]{9, 10});
        im.put(7, new Integer[]{11, 12, 13, 16});
        im.put(8, new Integer[]{7, 8});
        im.put(9, new Integer[]{14, 15});
        return im;
    }
}
