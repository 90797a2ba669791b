/*
 * Builds the DataSet for the report list from values a form plugin stored earlier in the query's
 * custom parameters. The row collection, the "mulcount" count mode and the "ll" id list go to
 * InsQuaRptData.dealResult. The result then goes to InsRptCommonQueryUtil.DataSetquerySortDeal
 * together with the report filter's count type, FIELDS and getHideMap. The count-type condition
 * must be the last entry of the report filter list.
 */
package kd.qmc.qcqs.formplugin.rpt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.qmc.qcqs.business.data.InsQuaRptData;
import kd.qmc.qcqs.common.util.InsRptCommonQueryUtil;

public class InsQuaRptQueryPlugin extends AbstractReportListDataPlugin {

    /**
     * Report column keys in the order that the positions in getHideMap refer to, so reordering
     * this array changes which columns those positions select.
     */
    private static final String[] FIELDS = new String[]{ "rptyear", "rptmonth", "rptdate","orgno", "orgname", "supplyorgno", "supplyorgname", "supplierno", "suppliername",
            "matgrono", "matgroname", "materialno", "materialname", "modelnum", "subinspectorno", "subinspectorname", "baseunit", "insqty", "quaqty", "unquaqty"};

    @Override
    public DataSet query(ReportQueryParam param, Object selectedObj) throws Throwable {

        List<QFilter> filters = param.getFilter().getQFilters();
        // 统计方式
        QFilter mulcounttypeQf = filters.get(filters.size() - 1);
        // Only the value of the trailing count-type filter is used, read as a string. An empty
        // filter list makes get(-1) throw.
        String mulcounttype = mulcounttypeQf.getValue().toString();
        // The rows were fetched earlier and are only read back here under "queryDataSet"; this
        // method runs no query of its own.
        DynamicObjectCollection query = (DynamicObjectCollection) getQueryParam().getCustomParam().get("queryDataSet");
        // The casts assume that the form side stored a String under "mulcount" and a List<Long>
        // under "ll".
        DataSet dealResult = InsQuaRptData.dealResult((String) getQueryParam().getCustomParam().get("mulcount"), query, (List<Long>) getQueryParam().getCustomParam().get("ll"));
        return InsRptCommonQueryUtil.DataSetquerySortDeal(param, dealResult, mulcounttype, FIELDS, getHideMap());
    }

    /**
     * 指定 [倍数_字段]
     *
     * @return
     */
    public Map<Integer, Integer[]> getHideMap() {
        // A new map is built on each call. Keys are multipliers and values are positions in
        // FIELDS. For example, 7 gives 11, 12, 13 and 16 (materialno, materialname, modelnum,
        // baseunit), and 8 gives supplierno and suppliername.
        Map<Integer, Integer[]> im = new HashMap<>();
        im.put(1,  new Integer[] {0} );
        im.put(2, new Integer[] {0, 1} );
        im.put(3, new Integer[] {2} );
        im.put(4, new Integer[] {3, 4} );
        im.put(5, new Integer[] {5, 6} );
        im.put(6, new Integer[] {9, 10} );
        im.put(7, new Integer[] {11,12,13,16} );
        im.put(8, new Integer[] {7, 8} );
        im.put(9, new Integer[] {14, 15} );
        return im;
    }
}
