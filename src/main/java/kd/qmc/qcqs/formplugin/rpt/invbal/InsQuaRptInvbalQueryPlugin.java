/*
 * Builds the report DataSet from what InsQuaInvbalRptPlugin.queryData stored: rows under
 * "queryDataSet", count type under "mulcount" and org ids under "ll" go through
 * InsQuaInvbalRptData.dealResult. The result then goes to
 * InsRptCommonQueryUtil.DataSetquerySortDeal with the report filter's count type, FIELDS and
 * getHideMap.
 */
package kd.qmc.qcqs.formplugin.rpt.invbal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.qmc.qcqs.business.data.InsQuaInvbalRptData;
import kd.qmc.qcqs.common.util.InsRptCommonQueryUtil;

/**
 * 检验合格结果报表查询插件
 **/
public class InsQuaRptInvbalQueryPlugin extends AbstractReportListDataPlugin {

    /**
     * Same order as the form plugin's FIELDS. getHideMap positions index into it, so key 8 gives
     * positions 7 and 8, warehouseno and warehousename.
     */
    private static final String[] FIELDS = new String[]{ "rptyear", "rptmonth", "rptdate","orgno", "orgname", "supplyorgno", "supplyorgname", "warehouseno", "warehousename",
            "matgrono", "matgroname", "materialno", "materialname", "modelnum", "subinspectorno", "subinspectorname", "baseunit", "insqty", "quaqty", "unquaqty"};

    @Override
    public DataSet query(ReportQueryParam param, Object selectedObj) throws Throwable {
        List<QFilter> filters = param.getFilter().getQFilters();
        // 统计方式
        QFilter mulcounttypeQf = filters.get(filters.size() - 1);
        // This count type comes from the last filter of the report query param and goes to the
        // sort step. "mulcount" is the value the form plugin read from its own filter list, and it
        // goes to dealResult.
        String mulcounttype = mulcounttypeQf.getValue().toString();
        DynamicObjectCollection query = (DynamicObjectCollection) getQueryParam().getCustomParam().get("queryDataSet");
        DataSet dealResult = InsQuaInvbalRptData.dealResult((String) getQueryParam().getCustomParam().get("mulcount"),
                query, (List<Long>) getQueryParam().getCustomParam().get("ll"));
        return InsRptCommonQueryUtil.DataSetquerySortDeal(param, dealResult, mulcounttype, FIELDS, getHideMap());
    }

    /**
     * 指定 [倍数-字段]
     *
     * @return
     */
    public Map<Integer, Integer[]> getHideMap() {

        // Built fresh on each call. Key 3 selects rptdate only, and key 2 selects both rptyear and
        // rptmonth.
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
